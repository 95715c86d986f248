/*
 * Receives the broadcast fired by the weekly report alarm and hands its context to AlarmScheduler,
 * which builds, posts and reschedules the use report.
 */
package com.android.eyeshield.sunday_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AlarmReceiver", "--onReceive--");
        AlarmScheduler.showUseReportNotification(context);
    }
}
