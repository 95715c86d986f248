/*
 * Small static helpers: a duration formatter that picks hours or minutes with localized unit
 * names, a test for four ASCII whitespace characters, and a wrapper over System.arraycopy.
 */
package com.android.eyeshield.util;

import android.content.Context;
import android.os.Build;

import com.valbevio.eyeshield.R;

import java.text.DecimalFormat;

public class MiscUtils {

    /**
     * duration is in seconds: 5400 gives "1.5" plus the hour string, 3700 gives "1" because its
     * fraction 0.03 is under 0.1, and 3600 or less gives whole minutes printed as a float, so 600
     * becomes "10.0".
     */
    public static String formatDuration(Context context, long duration) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        StringBuffer sbDuration = new StringBuffer();
        if (duration > 3600) {
            float hour = (int) (duration / 3600);
            float hourFraction = (duration % 3600) / 3600.0f;
            float hours = hour + hourFraction;
            if (hourFraction >= 0.1) {
                sbDuration.append(decimalFormat.format(hours));
                sbDuration.append(" " + context.getResources().getString(R.string.hour));
            } else {
                sbDuration.append(String.valueOf((int) (hour)));
                sbDuration.append(" " + context.getResources().getString(R.string.hour));
            }
        } else {
            int min = (int) (duration / 60);
            sbDuration.append(String.valueOf((float) min));
            sbDuration.append(" " + context.getResources().getString(R.string.minute));
        }
        return sbDuration.toString();
    }

    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public static void arrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
        if (Build.VERSION.SDK_INT >= 21) {
            System.arraycopy(src, srcPos, dest, destPos, length);
        } else {
            System.arraycopy(src, srcPos, dest, destPos, length);
        }
    }
}
