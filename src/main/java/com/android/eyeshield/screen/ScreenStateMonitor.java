/*
 * Reports screen on, screen off and unlock events to one listener. start stores the listener,
 * registers a broadcast receiver for the three actions, and then reports the current screen state
 * at once through PowerManager. stop unregisters the receiver and drops the listener, so it must
 * follow a start on the same instance.
 */
package com.android.eyeshield.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {

    private Context context;
    private ScreenListener listener;
    private ScreenReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    public void start(ScreenListener listener) {
        this.listener = listener;
        registerScreenReceiver();
        // Reporting after registering means a state change between the two steps still reaches the
        // listener, possibly twice.
        dispatchCurrentState();
    }

    private void dispatchCurrentState() {
        PowerManager manager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // isScreenOn gives only on or off, so no onUserPresent call is made at start.
        boolean screenOn = manager.isScreenOn();
        if (screenOn) {
            if (listener != null)
                listener.onScreenOn();
        } else {
            if (listener != null)
                listener.onScreenOff();
        }
    }

    public void stop() {
        context.unregisterReceiver(receiver);
        listener = null;
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three actions maps to exactly one listener callback, and any other
            // action is ignored.
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                listener.onUserPresent();
            }
        }
    }
}
