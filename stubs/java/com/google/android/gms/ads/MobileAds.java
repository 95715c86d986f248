/*
 * Stand-in for the ad SDK's entry point (the SDK is not served): initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
