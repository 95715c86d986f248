/*
 * Robolectric test of the weekly usage alarm. It stores an hour of use for today and for the same
 * weekday a week earlier, then registers the eye service so the scheduler arms its alarm. It
 * checks the alarm time, fires the alarm by hand, and then checks the posted report, the saved
 * report date and the re-armed alarm.
 */
package com.android.eyeshield.sunday_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.eyeshield.AppHost;
import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.DateHelper;
import com.valbevio.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sundayAlarmPostsReportThatOpensTheScreenAndArmsNextWeek() throws Exception {
        for (int daysAgo : new int[]{0, 7}) {
            // daysAgo 0 is today and 7 is the same weekday last week. 3600 seconds is one hour,
            // which the report shows as 60.0 min.
            EyeTimeModel model = AlarmScheduler.createUseTimeModel(DateHelper.getDateAfterDays(-daysAgo));
            model.setTime(3600);
            EyeApplication.getInstance().getDataManager().insert(model.toContentValues());
        }
        // The scheduler keeps the AlarmManager of the first app it met; each test has a new app.
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AppHost.registerEyeService();

        // The first alarm must fall on a Sunday at 11:05 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.SUNDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(11, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, when.get(Calendar.MINUTE));

        // Sending the alarm's PendingIntent delivers its broadcast, and idling the main looper
        // lets the receiver run and post notification 111.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification report = shadowOf(manager).getNotification(111);
        Intent opens = shadowOf(report.contentIntent).getSavedIntent();
        assertEquals(UseTimeActivity.class.getName(), opens.getComponent().getClassName());
        // Both weeks hold 3600 seconds, so the change is zero and the text uses the about-the-same
        // wording.
        assertEquals("This week you used the phone for 60.0 min, about the same as last week,",
                report.extras.getString(Notification.EXTRA_TEXT));
        // The day the report went out is saved in the format formatToday gives.
        assertEquals(AlarmScheduler.formatToday(), AppUtils.get(app, "notify_date_use_date", ""));
        long nextWeek = shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs();
        // The re-armed alarm is more than six days off, so it targets the next Sunday, not the one
        // just fired.
        assertTrue(nextWeek - System.currentTimeMillis() > 6 * 24 * 3600 * 1000L);
    }
}
