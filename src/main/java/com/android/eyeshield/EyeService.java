/*
 * Keeps two full-screen overlay windows above other apps and counts how long the screen stays on
 * each day. One overlay is a tinted filter whose colour changes are faded, and the other is a
 * darkness layer. Bound clients reach the instance through EyeBinder, and colours and alphas
 * persist through AppUtils. A java.util.Timer adds 30 seconds to the day's EyeTimeModel every 30
 * seconds, and ScreenStateMonitor callbacks restart it on screen-on and stop it on screen-off.
 * Nothing is recorded until initToday sets currentModel, which the timer thread and the callbacks
 * both update. While active is set, an ongoing notification toggles the filter by broadcast.
 */
package com.android.eyeshield;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.android.eyeshield.data.EyeTimeDao;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.screen.ScreenStateMonitor;
import com.android.eyeshield.sunday_alarm.AlarmScheduler;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.DateHelper;
import com.valbevio.eyeshield.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 护眼服务
 *
 */
public class EyeService extends Service {
    private WindowManager windowManager;
    private EyehieldView eyeView;
    private EyehieldView darknessView;
    /**
     * True between onSettingsChanged and deactivate; refreshState posts nothing while it is false.
     */
    private boolean active = false;
    /**
     * Preference keys for AppUtils; colorKey holds the colour int that enableEye receives as its
     * mode.
     */
    private final String colorKey = "STORAGE_MODE_COLOR";
    private final String alphaKey = "STORAGE_EYE_ALPH";
    private final String darknessKey = "STORAGE_STORAGE_DARKNESS_ALPH";

    /**
     * fadeToColor refuses a new colour while either animator runs. darknessAnimator drives
     * eyeView's alpha in the second half of a fade, not darknessView's.
     */
    private ValueAnimator eyeAnimator;
    private ValueAnimator darknessAnimator;
    /**
     * These flags record whether eyeView and darknessView are attached, so neither view is added
     * or removed twice.
     */
    private boolean eyeOn = false;
    private boolean darknessShown = false;
    /**
     * Last colour passed to enableEye, or -1 before the first call; the notification button then
     * falls back to the saved colour.
     */
    private int mode = -1;

    private final String buttonAction = "com.android.eyeshield.EyeService.action_button";
    // 通知栏开关
    private final int notifyId = 110;
    private final String notifyChannel = "eye_notify";
    public ButtonBroadcastReceiver buttonReceiver;
    /**
     * Persisted under "bottom_height"; in portrait four times this value is added to the overlay
     * height.
     */
    private int bottomHeight = 0;

    // 屏幕监听器
    private ScreenStateMonitor screenMonitor;
    private Timer timer;
    private EyeTimeModel currentModel;
    /**
     * Fetched from the application singleton when the service object is built; it also serves as
     * the lock for the timer thread's writes.
     */
    private final EyeTimeDao timeStore = EyeApplication.getInstance().getDataManager();
    /**
     * Stays 0 until the first screen-on, and onScreenOff gives no partial-time credit while it is
     * 0.
     */
    private long lastScreenOnTime = 0;

    private ScreenStateMonitor.ScreenListener screenListener = new ScreenStateMonitor.ScreenListener() {
        @Override
        public void onScreenOn() {
            // onScreenOff measures the visible time from this moment.
            lastScreenOnTime = System.currentTimeMillis();
            resetTimer();
            startTicker();
            // 亮屏启动定时，并记录使用次数加1
            if (currentModel != null) {
                // Rolls over to today's record first, so after midnight the open count lands on
                // the new day rather than yesterday.
                refreshCurrentModel();
                synchronized (timeStore) {
                    // A record whose id is -100 is never written back.
                    if (currentModel.getId() != -100) {
                        currentModel.setOpenTimes(currentModel.getOpenTimes() + 1);
                        timeStore.updateById(currentModel.toContentValues(), currentModel.getId());
                        Log.i("EyeService", "亮屏开始计时：" + currentModel);
                    }
                }
            }
            resetTimer();
            startTicker();
        }

        @Override
        public void onScreenOff() {
            Log.i("EyeService", "灭屏停止计时");
            if (lastScreenOnTime != 0) {
                long holdTime = System.currentTimeMillis() - lastScreenOnTime;

                // The ticker's first run comes 30 s after screen-on, so a shorter span would
                // otherwise be lost. For example, 25,400 ms on adds 25 seconds.
                if (holdTime < 30 * 1000) { // 亮屏不足30秒，补记这段时间
                    Log.i("EyeService", "灭屏间隔不足记录时间间隔");
                    // 当model全局数据为空时丢弃该数据
                    if (currentModel == null) {
                        return;
                    }
                    // 当前id为-100时不记录
                    if (currentModel.getId() != -100) {
                        currentModel.setTime(currentModel.getTime() + (int) (holdTime / 1000));
                        timeStore.updateById(currentModel.toContentValues(), currentModel.getId());
                    }
                } else {
                    // Spans of 30 s or more were counted by the ticker in whole 30-second steps,
                    // and the rest is dropped. For example, 75 s on records 60.
                    Log.i("EyeService", "灭屏间隔超过记录时间间隔");
                }
            }
            // The cancelled Timer cannot be reused; the next screen-on builds a new one through
            // resetTimer.
            stopTicker();
        }

        @Override
        public void onUserPresent() {
        }
    };

    /**
     * 重建定时器
     */
    private void resetTimer() {
        // Scheduling on a cancelled Timer throws IllegalStateException, so each start needs a
        // fresh Timer. Cancelling the old one first keeps two tickers from counting the same
        // period.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
    }

    /**
     * 开始定时，每30s增加model中时间
     */
    private void startTicker() {
        // Runs on the Timer's own thread, so it takes the timeStore lock. Each run adds a full 30
        // s. For example, a screen kept on for 95 s gets runs at 30, 60 and 90 s, for 90 seconds.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (currentModel != null) {
                    refreshCurrentModel();
                    synchronized (timeStore) {
                        // 当前id为-100时不记录
                        if (currentModel.getId() != -100) {
                            currentModel.setTime(currentModel.getTime() + 30);
                            timeStore.updateById(currentModel.toContentValues(),
                                    currentModel.getId());
                            notifyTimeChanged(currentModel);
                        }
                    }
                }
            }
        };
        if (timer != null) {
            // Fixed-delay schedule with a 30 s initial delay and a 30 s period; it does nothing if
            // the timer is null.
            timer.schedule(task, 30 * 1000, 30 * 1000);// 30s
        }

    }

    /**
     * 停止定时
     */
    private void stopTicker() {
        // Keeps the cancelled reference; resetTimer replaces it.
        if (timer != null) {
            timer.cancel();
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only views added afterwards use the new value, because createLayoutParams reads it when a
     * view is added.
     */
    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
        AppUtils.put(this, "bottom_height", bottomHeight);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new EyeBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Restores the persisted value before any overlay is sized.
        this.bottomHeight = (Integer) AppUtils.get(this, "bottom_height", 0);
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(buttonAction);
        registerReceiver(buttonReceiver, filter);
        // 注册屏幕监听
        screenMonitor = new ScreenStateMonitor(this);
        // The receiver and screen monitor registered here are released in onDestroy. The ticker
        // starts at once but records nothing until currentModel is set.
        screenMonitor.start(screenListener);
        // 定时刷新数据,每30s
        resetTimer();
        startTicker();

        AlarmScheduler.getInstance(this).scheduleUseDataAlarm(this);
    }

    /**
     * 刷新当前目标
     */
    private void refreshCurrentModel() {
        // 日期跨天时切换到当天的数据
        if (currentModel != null) {
            // Today's date string is compared with the record's date, so any change of day
            // triggers the switch.
            String nextDate = DateHelper.getDateAfterDays(0);
            if (!currentModel.getDate().equals(nextDate)) {
                Log.i("EyeService", "日期已改变");
                synchronized (timeStore) {
                    currentModel = timeStore.findByDate(nextDate);
                    if (currentModel == null) {
                        Log.i("EyeService", "新的日期已过12点");
                        // At most 14 day records are kept. Below that, a new row is inserted, and
                        // the id returned by insert is stored so later updateById calls hit that
                        // row.
                        if (timeStore.count() < 14) {
                            Log.i("EyeService", "没有当前日期数据，新建");
                            currentModel = new EyeTimeModel();
                            currentModel.setDate(nextDate);
                            currentModel.setOpenTimes(1);
                            currentModel.setTime(0);
                            int newId = (int) timeStore.insert(currentModel.toContentValues());
                            currentModel.setId(newId);
                        } else {
                            // 超过14个
                            Log.i("EyeService", "已超过14个，寻找最早的日期的数据填充当前日期");
                            // At 14 rows, the earliest row is reused for today. It keeps its id,
                            // so the next updateById overwrites that row with openTimes 1 and time
                            // 1; nothing is written here. If findEarliest returns null,
                            // currentModel stays null.
                            EyeTimeModel earliest = timeStore.findEarliest();
                            if (earliest != null) {
                                // 覆盖当前
                                currentModel = earliest;
                                currentModel.setDate(DateHelper.getDateAfterDays(0));
                                currentModel.setOpenTimes(1);
                                currentModel.setTime(1);
                            }
                        }
                    }
                }
            }
        }
    }

    // 初始化今天的数据到本地
    public void initToday() {

        // Returns early only when today's record is already loaded. Unlike refreshCurrentModel,
        // this also runs while currentModel is null.
        if (currentModel != null && currentModel.getDate() != null
                && currentModel.getDate().equals(DateHelper.getDateAfterDays(0))) {
            Log.i("EyeService", "该日期已初始化，无需初始化");
            return;
        }
        synchronized (timeStore) {
            String nextDate = DateHelper.getDateAfterDays(0);
            // 首先获取当前记录的日期是否在数据库
            currentModel = timeStore.findByDate(nextDate);
            // An existing row for today is kept with its stored counts.
            if (currentModel != null) {
                Log.i("EyeService", "该日期已存在，记录该日期:" + currentModel.toString());
                return;
            } else {
                // Same 14-row rule as the rollover: insert a new row, or re-date the earliest one
                // in memory.
                if (timeStore.count() < 14) {
                    Log.i("EyeService", "没有当前日期数据，新建");
                    currentModel = new EyeTimeModel();
                    currentModel.setDate(nextDate);
                    currentModel.setOpenTimes(1);
                    currentModel.setTime(0);
                    int newId = (int) timeStore.insert(currentModel.toContentValues());
                    currentModel.setId(newId);
                } else {
                    // 超过14个
                    Log.i("EyeService", "已超过7个，寻找最早的日期的数据填充当前日期");
                    EyeTimeModel earliest = timeStore.findEarliest();
                    if (earliest != null) {
                        // 覆盖当前
                        currentModel = earliest;
                        currentModel.setDate(DateHelper.getDateAfterDays(0));
                        currentModel.setOpenTimes(1);
                        currentModel.setTime(1);
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deactivate runs first and clears active, so the refreshState inside disableEye posts no
        // new notification after the cancel.
        deactivate();
        disableEye();
        if (darknessShown) {
            windowManager.removeView(darknessView);
            darknessShown = false;
        }
        unregisterReceiver(buttonReceiver);
        // screenMonitor.stop releases the screen listener registered in onCreate.
        screenMonitor.stop();
        // 停止定时
        stopTicker();
    }

    public float getEyeAlpha() {
        if (eyeView != null) {
            // enableEye sets the view 0.19999999 above the saved alpha, and subtracting it gives
            // the saved scale back. For example, a view alpha of about 0.6 returns about 0.4.
            return eyeView.getAlpha() - 0.19999999F;
        }

        return getSavedEyeAlpha();
    }

    public float getDarknessAlpha() {
        if (darknessView != null) {
            // The darkness view has no offset, so its alpha is returned as is.
            return darknessView.getAlpha();
        }

        return getSavedDarknessAlpha();
    }

    public void deactivate() {
        // Cancels the notification by notifyId.
        active = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    public boolean isActive() {
        return active;
    }

    public void setEyeViewAlpha(float alpha) {
        if (eyeView != null) {
            // Sets the raw view alpha with no offset added, unlike enableEye.
            eyeView.setAlpha(alpha);
        }

    }

    public void setDarknessViewAlpha(float alpha) {
        if (darknessView != null) {
            darknessView.setAlpha(alpha);
        }
    }

    private boolean fadeToColor(final int color) {
        // While either fade runs, false is returned and nothing changes.
        if (eyeAnimator != null && eyeAnimator.isRunning()) {
            return false;
        }

        if (darknessAnimator != null && darknessAnimator.isRunning()) {
            return false;
        }

        final float currentAlpha = eyeView.getAlpha();
        // mode为-1时直接淡入到当前透明度
        if (eyeView != null && mode == -1) {
            eyeAnimator = ValueAnimator.ofFloat(0.19999999F, currentAlpha);
            eyeAnimator.setDuration(500);
            eyeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float)animation.getAnimatedValue();
                    eyeView.setAlpha(value);
                }
            });
            eyeAnimator.start();

            eyeView.setBackgroundColor(color);
        } else {
            if (eyeView != null) {
                // Otherwise a two-step fade runs: 500 ms down to 0, then 500 ms back up to
                // currentAlpha. The colour is swapped between the two steps, while the view is
                // invisible. For about 1 s, fadeToColor refuses further calls.
                eyeAnimator = ValueAnimator.ofFloat(currentAlpha, 0);
                eyeAnimator.setDuration(500);
                eyeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float)animation.getAnimatedValue();
                        eyeView.setAlpha(value);
                    }
                });
                eyeAnimator.start();
                eyeAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The second half is stored in darknessAnimator so that the running check
                        // covers both halves.
                        darknessAnimator = ValueAnimator.ofFloat(0, currentAlpha);
                        darknessAnimator.setDuration(500);
                        darknessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float)animation.getAnimatedValue();
                                eyeView.setAlpha(value);
                            }
                        });
                        darknessAnimator.start();

                        eyeView.setBackgroundColor(color);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });

            }
        }
        return true;
    }

    public boolean isEyeOn() {
        return eyeOn;
    }

    public void showDarkness() {
        try {
            // darknessShown stops a second darkness view from being added. The alpha comes from
            // the saved value, which defaults to 0.
            if (darknessShown) {
                return;
            }

            darknessView = new EyehieldView(getApplicationContext());
            darknessView.setAlpha(getSavedDarknessAlpha());
            darknessView.setBackgroundColor(getResources().getColor(R.color.ff_screen_darkness));
            windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(darknessView, createLayoutParams());
            darknessShown = true;
        } catch (Exception e) {
            // On an exception darknessShown stays false, so a later call tries again.
            e.printStackTrace();
        }
    }

    public boolean enableEye(int mode) {
        try {
            // The colour is stored and persisted before anything else, even if adding the view
            // then fails.
            this.mode = mode;
            setMode(this.mode);

            // Already on: only fades to the new colour, without adding a view.
            if (eyeOn) {
                return fadeToColor(this.mode);
            }

            eyeView = new EyehieldView(getApplicationContext());
            // The starting alpha is the saved one (0.6 before anything is saved), and fadeToColor
            // uses it as the target alpha.
            eyeView.setAlpha(getSavedEyeAlpha() + 0.19999999F);
            // The fade starts before the view is attached; the result says whether it started.
            boolean result = fadeToColor(this.mode);
            // 加入全局view，使其可以在所有应用上显示
            windowManager.addView(eyeView, createLayoutParams());
            eyeOn = true;

            EyeApplication.getInstance().setEyeOn(true);

            refreshState();
            return result;
        } catch (Exception e) {
            // On failure eyeOn stays false and false is returned.
            e.printStackTrace();
            return false;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // From Android O, apps drawing over others must use TYPE_APPLICATION_OVERLAY; older
        // releases use TYPE_SYSTEM_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes focus or touches, so input reaches the apps beneath. The layout
        // flags let it extend past the normal screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.alpha = 1.0f;
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();

        // 获取屏幕可用总区域
        display.getRealSize(point);

        // Both sides use the longer screen dimension. For example, a 1080x2340 portrait screen
        // with bottomHeight 126 gives 2340x2844, and 2340x1080 landscape gives 2340x2340.
        layoutParams.width = point.x > point.y ? point.x : point.y;
        layoutParams.height = point.x > point.y ? point.x
                : point.y + bottomHeight * 4;
        return layoutParams;
    }

    public void disableEye() {
        if (windowManager != null && eyeOn) {
            eyeOn = false;
            EyeApplication.getInstance().setEyeOn(false);
            // A fade still running belongs to the view taken away; stopped here, it neither
            // blocks the next enableEye nor colours the next view.
            if (eyeAnimator != null) {
                eyeAnimator.removeAllListeners();
                eyeAnimator.cancel();
            }
            if (darknessAnimator != null) {
                darknessAnimator.cancel();
            }
            windowManager.removeView(eyeView);
            refreshState();
        }

    }

    public void setMode(int mode) {
        // Persists the colour int; the mode field itself is set by enableEye.
        AppUtils.put(this, colorKey, mode);
    }

    public int getSavedMode() {
        // Falls back to the ff_blue colour resource when nothing is saved.
        return (Integer) AppUtils.get(this, colorKey, getResources().getColor(R.color.ff_blue));
    }

    public void saveEyeAlpha(float alpha) {
        AppUtils.put(this, alphaKey, alpha);
    }

    public float getSavedEyeAlpha() {
        // Defaults to 0.4, which enableEye turns into a view alpha of about 0.6.
        return (Float) AppUtils.get(this, alphaKey, 0.4F);
    }

    public void saveDarknessAlpha(float alpha) {
        AppUtils.put(this, darknessKey, alpha);
    }

    public float getSavedDarknessAlpha() {
        return (Float) AppUtils.get(this, darknessKey, 0.0F);
    }

    private void notifyTimeChanged(EyeTimeModel currentModel){
    }

    /**
     * While active, posts the ongoing notification again with the overlay's state; its button
     * sends buttonAction with ButtonId 3.
     */
    private void refreshState(){
        if (!active) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_layout);
        // The button label follows eyeOn, so it always offers the opposite action.
        views.setTextViewText(R.id.close_open, getResources().getString(eyeOn ? R.string.close : R.string.open_eye));
        Intent buttonIntent = new Intent(buttonAction);
        buttonIntent.setPackage(getPackageName());
        buttonIntent.putExtra("ButtonId", 3);
        views.setOnClickPendingIntent(R.id.close_open,
                PendingIntent.getBroadcast(this, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.notify_icon)
                .setContent(views)
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no duplicate, so doing it on every
            // post is harmless.
            manager.createNotificationChannel(new NotificationChannel(notifyChannel,
                    getResources().getString(R.string.notify_title), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(notifyChannel);
        }
        manager.notify(notifyId, builder.build());
    }

    /**
     * 开启通知栏开关
     */
    public void onSettingsChanged() {
        // Sets active before posting, since refreshState returns early while active is false.
        active = true;
        refreshState();
    }

    // 按钮广播接收器
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(buttonAction)) {
                // A missing extra reads as 0 and falls to the default case, so only ButtonId 3
                // acts.
                int buttonId = intent.getIntExtra("ButtonId", 0);

                switch (buttonId) {
                    case 3:
                        Log.i("EyeServices","-----open close by notify-----");
                        if (eyeOn) {
                            disableEye();
                        } else {
                            // Before the first enableEye since creation, mode is -1, so the saved
                            // colour is used.
                            enableEye(getMode() == -1 ? getSavedMode() : getMode());
                        }
                        refreshState();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class EyeBinder extends Binder {
        public EyeService getService() {
            // Hands bound clients this running instance, so they call the service's methods
            // directly.
            return EyeService.this;
        }
    }
}
