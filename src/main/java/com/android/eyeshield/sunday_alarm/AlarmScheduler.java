/*
 * Plans and delivers a weekly eye-use report. scheduleUseDataAlarm sets a wakeup alarm for Sunday
 * 11:05, AlarmReceiver calls showUseReportNotification when it fires, and that method posts the
 * report and sets the next alarm seven days on. The report compares the sum of the last seven days
 * with the seven days before, built by splitUseTimeLists and buildUseReportText, which
 * UseTimeActivity also uses. A stored last-notify date keeps scheduleUseDataAlarm from arming
 * again on a day a report was already shown. Both alarm paths use broadcast request code 1001 with
 * FLAG_CANCEL_CURRENT, so a newer alarm intent cancels the older one.
 */
package com.android.eyeshield.sunday_alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.DateHelper;
import com.android.eyeshield.util.MiscUtils;
import com.valbevio.eyeshield.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Schedules the weekly use report alarm and shows the use report notification.
 */
public class AlarmScheduler {

    /**
     * Created lazily under the class lock in getInstance; it keeps the AlarmManager taken from the
     * context passed on that first call.
     */
    private static AlarmScheduler instance;
    private AlarmManager alarmManager;

    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    private AlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleUseDataAlarm(Context context) {
        // Today's date in formatToday's pattern is compared with the stored last-notify date. The
        // fallback string never matches that pattern, so with no stored date the alarm is always
        // armed.
        String today = formatToday();
        String lastNotifyDate = (String)AppUtils.get(context, "notify_date_use_date", "yyyymmdd");
        if (lastNotifyDate.equals(today)) {
            Log.i("NotifyUseData", "already notify use date");
            return;
        }
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 1001, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        long alarmTime = getNextAlarmTimeMillis(context);
        Log.i("NotifyUseData", "alarm time:" + alarmTime);
        // 0 means today is Sunday past 11:05 and getNextAlarmTimeMillis has already shown the
        // report, which also armed next week's alarm, so nothing more is set here.
        if (alarmTime == 0) {
            return;
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, resultPendingIntent);
    }

    /**
     * Returns the time of the next Sunday 11:05, or 0 after showing the report
     * right away when that time has already passed today.
     */
    public static long getNextAlarmTimeMillis(Context context) {
        Calendar calendar = Calendar.getInstance();
        Log.i("NotifyUseData", "current time:" + calendar.getTimeInMillis());
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so 8 - currentDay is the number of
        // days to the coming Sunday: Monday (2) adds 6 and Saturday (7) adds 1.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (currentDay != Calendar.SUNDAY) {
            int addDay = 8 - currentDay;
            calendar.add(Calendar.DATE, addDay);
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 5);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
        Log.i("NotifyUseData", "getSundayTimeInMiles sunday");
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // At or after 11:05 on a Sunday this week's slot has passed, so the report is shown at
        // once instead of being scheduled.
        if (hour > 11 || hour == 11 && minute >= 5) {
            AlarmScheduler.showUseReportNotification(context);
            return 0;
        }
        // Before 11:05 on a Sunday, the alarm goes off later the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Plain int sum of getTime over the list; an empty list gives 0.
     */
    public static int sumUseTime(List<EyeTimeModel> models) {
        int sum = 0;
        for (EyeTimeModel model : models) {
            sum += model.getTime();
        }
        return sum;
    }

    public static String buildUseReportText(Context context, List<EyeTimeModel> thisWeekList, List<EyeTimeModel> lastWeekList ) {
        int thisWeekSum = sumUseTime(thisWeekList);
        int lastWeekSum = sumUseTime(lastWeekList);
        // With no use last week there is no ratio to compute, so null is returned and callers skip
        // the report.
        if (lastWeekSum > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            // The ratio sets the wording. 1100 over 1000 gives 1.1, above 1.02, and prints the up
            // text with 10.00%. 900 over 1000 gives 0.9, below 0.98, and prints the down text with
            // -10.00%. Anything from 0.98 to 1.02 uses the stay text with no number.
            float factor = thisWeekSum / (float) lastWeekSum;
            double up = 1.02;
            double down = 0.98;
            String postfix = "";
            if (factor > up) {
                postfix += context.getResources().getString(R.string.week_use_report_up) + df.format((factor - 1) * 100) + "%,";
            } else if (factor < down) {
                postfix += context.getResources().getString(R.string.week_use_report_down) + df.format((factor - 1) * 100) + "%,";
            } else {
                postfix += context.getResources().getString(R.string.week_use_report_stay) + ",";
            }
            // The result is the week label, this week's total formatted as a duration, then the
            // comparison text ending in a comma, which UseTimeActivity follows with the daily
            // average.
            return context.getResources().getString(R.string.week_use_report_week) + MiscUtils.formatDuration(context, Math.abs(thisWeekSum)) + "," + postfix;
        }
        return null;
    }

    public static void showUseReportNotification(Context context) {
        List<EyeTimeModel> thisWeekList;
        List<EyeTimeModel> lastWeekList;
        String content;
        List<EyeTimeModel> models = EyeApplication.getInstance().getDataManager().findAll();
        Object[] useTimes = splitUseTimeLists(models);
        thisWeekList = (List<EyeTimeModel>)useTimes[0];
        lastWeekList = (List<EyeTimeModel>)useTimes[1];
        content = buildUseReportText(context, thisWeekList, lastWeekList);
        // With no comparison, nothing is posted, and neither the notify date nor the follow-up
        // alarm is set.
        if (content == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context.getApplicationContext());
        Intent resultIntent = new Intent(context, UseTimeActivity.class);
        resultIntent.putExtra("start_form_service", true);
        // NEW_TASK lets the activity start from a context outside an activity; SINGLE_TOP reuses
        // UseTimeActivity when it is already on top instead of stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentTitle(context.getResources().getString(R.string.week_use_report))
                .setContentText(content)
                .setContentIntent(resultPendingIntent)
                .setTicker(context.getResources().getString(R.string.week_use_report))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setVibrate(new long[]{0});

        mBuilder.setSound(null);
        // From Android O a notification needs a channel; this id matches the channel created just
        // below, before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("use_data");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("use_data", "useData", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        // A fixed id of 111 means each week's report replaces the previous one if it is still
        // shown.
        manager.notify(111, mBuilder.build());
        // Recording today stops scheduleUseDataAlarm from arming another alarm for the rest of the
        // day.
        AppUtils.put(context, "notify_date_use_date", formatToday());
        Calendar calendar = Calendar.getInstance();
        // The next alarm is seven days from now at 11:05, which is the following Sunday when this
        // runs on a Sunday.
        calendar.add(Calendar.DATE, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Splits the records into this week's and last week's lists, removing the
     * matched records from the given list.
     */
    public static Object[] splitUseTimeLists(List<EyeTimeModel> origin) {
        List<EyeTimeModel> thisWeekList;
        List<EyeTimeModel> lastWeekList;
        thisWeekList = new ArrayList<>(7);
        lastWeekList = new ArrayList<>(7);
        // Days 0 to 6 back make up this week, today first.
        for (int i = 0; i < 7; i++) {
            String date = DateHelper.getDateAfterDays(-i);
            EyeTimeModel timeTemp = null;
            // Every record with this date is removed and the last one matched is kept, so a
            // duplicate date leaves origin entirely but only one copy lands in the list.
            for (Iterator<EyeTimeModel> it = origin.iterator(); it.hasNext();) {
                EyeTimeModel time = it.next();
                if (date.equals(time.getDate())) {
                    it.remove();
                    timeTemp = time;
                }
            }
            // Missing days get a zero model, so both lists always hold exactly seven entries.
            if (timeTemp == null) {
                timeTemp = createUseTimeModel(date);
            }
            thisWeekList.add(timeTemp);
        }

        // Days 7 to 13 back make up last week; records older than that stay in origin.
        for (int i = 7; i < 14; i++) {
            String date = DateHelper.getDateAfterDays(-i);
            EyeTimeModel timeTemp = null;
            for (Iterator<EyeTimeModel> it = origin.iterator(); it.hasNext();) {
                EyeTimeModel time = it.next();
                if (date.equals(time.getDate())) {
                    it.remove();
                    timeTemp = time;
                }
            }
            if (timeTemp == null) {
                timeTemp = createUseTimeModel(date);
            }
            lastWeekList.add(timeTemp);
        }

        // The two lists are returned untyped in an Object array; callers cast index 0 to this week
        // and index 1 to last week.
        return new Object[]{thisWeekList, lastWeekList};
    }

    public static EyeTimeModel createUseTimeModel(String date) {
        EyeTimeModel timeTemp = new EyeTimeModel();
        timeTemp.setDate(date);
        timeTemp.setTime(0);
        timeTemp.setOpenTimes(0);
        return timeTemp;
    }

    public static String formatToday() {
        // The same string is stored as the notify date and compared in scheduleUseDataAlarm, so
        // both sides must keep this pattern.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
    }
}
