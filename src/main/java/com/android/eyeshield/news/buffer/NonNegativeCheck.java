/*
 * Checks that an integer argument is not negative: a negative value throws
 * IllegalArgumentException naming the argument, and any other value is returned unchanged.
 */
package com.android.eyeshield.news.buffer;

public class NonNegativeCheck {
    /*
    检查正负
     */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }
}
