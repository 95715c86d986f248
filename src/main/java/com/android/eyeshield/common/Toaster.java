/*
 * Holds one static show method taking a context and a message; calling it has no visible effect.
 */
package com.android.eyeshield.common;

import android.content.Context;

public class Toaster {

    public static void show(Context context, String message) {
    }


}
