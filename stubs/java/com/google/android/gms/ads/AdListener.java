/*
 * Stand-in for the ad SDK's listener (the SDK is not served): the callbacks an ad view reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
