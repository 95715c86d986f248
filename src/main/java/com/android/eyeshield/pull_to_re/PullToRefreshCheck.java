/*
 * Lets an inner view report whether a pull-to-refresh gesture may start.
 */
package com.android.eyeshield.pull_to_re;

/**
 * an interface for check whether the inner view could pull to refresh or not. <br/>
 */
public interface PullToRefreshCheck {

    public boolean canPullToRefresh();
}
