/*
 * Collects single bytes in a backing array whose first len entries hold the data. append grows the
 * array by copying it into a larger one, toByteArray copies those len bytes out, and clear only
 * resets len, so the capacity is reused.
 */
package com.android.eyeshield.news.buffer;

import com.android.eyeshield.util.MiscUtils;

/**
 * Byte buffer that grows as bytes are appended.
 */
public class ByteArrayBuffer {
    private byte[] buffer;
    private int len;

    public ByteArrayBuffer(int capacity) {
        buffer = new byte[NonNegativeCheck.checkNonNegative(capacity, "Buffer capacity")];
    }

    public void append(int b) {
        int newLen = len + 1;
        // Doubling alone keeps a capacity of 0 at 0, so the max with newLen grows it to 1, then 2,
        // then 4.
        if (newLen > buffer.length) {
            // 容量翻倍
            byte[] newBuffer = new byte[Math.max(buffer.length << 1, newLen)];
            MiscUtils.arrayCopy(buffer, 0, newBuffer, 0, len);
            buffer = newBuffer;
        }
        buffer[len] = (byte) b;
        len = newLen;
    }

    public int length() {
        return len;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[len];
        MiscUtils.arrayCopy(buffer, 0, b, 0, len);
        return b;
    }

    public void clear() {
        len = 0;
    }
}
