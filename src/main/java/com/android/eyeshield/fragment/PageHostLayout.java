/*
 * A ViewPager whose swiping stays off until setScanScroll(true) is called: while the flag is
 * clear, both touch handlers return false, so touches pass through. Pages then change only through
 * setCurrentItem, which always jumps to the page without animation, whatever smoothScroll asks
 * for.
 */
package com.android.eyeshield.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PageHostLayout extends ViewPager {

    private boolean scanScrollEnabled = false;

    public PageHostLayout(Context context) {
        super(context);
    }

    public PageHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean enabled) {
        scanScrollEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScrollEnabled && super.onInterceptTouchEvent(ev);
    }

}
