package com.android.eyeshield.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Returns the bitmap scaled to the given size in pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
