/*
 * Calls onThrottledClick only when more than intervalMillis has passed since the last accepted
 * click, and drops the clicks in between. The first click always passes because lastClickTime
 * starts at 0. With 2000 ms, clicks at t and t+2000 give one call, while a click at t+2001 passes.
 */
package com.android.eyeshield.common;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private int intervalMillis = 2000;

    public ThrottledClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - lastClickTime > intervalMillis) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View v);
}
