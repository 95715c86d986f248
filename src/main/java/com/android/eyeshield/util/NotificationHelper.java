package com.android.eyeshield.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationHelper {

    /**
     * True when the user has not blocked this app's notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
