/*
 * Hosts the main eye-protection screen: it starts and binds EyeService, then mirrors the service's
 * overlay state in a main switch, two opacity seek bars, five colour-mode buttons and a
 * health-reminder switch. Nothing can act until onServiceConnected stores eyeService, so every
 * listener checks it for null first. When the service connects it pushes the navigation-bar height
 * and reads back the saved alpha values and mode before any listener is attached. User actions
 * call the service, then re-read its state through syncProtectState and updateModeButtons, and
 * persist on/off flags through AppUtils. A banner ad is loaded through uiHandler once the view is
 * built.
 */
package com.android.eyeshield.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.EyeService;
import com.android.eyeshield.popup.EyeDialog;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.NotificationHelper;
import com.android.eyeshield.sunday_alarm.UseTimeActivity;
import com.android.eyeshield.view.ImageWithText;
import com.android.eyeshield.view.SwitchButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valbevio.eyeshield.R;

public class EyeFragment extends Fragment {

    private View rootView;
    private SwitchButton mainSwitch, notifySwitch;
    private ImageWithText blueButton, outButton, sleepButton, nightButton, gameButton;
    private SeekBar lightSeekBar, eyeLightSeekBar;
    private TextView lightProgressText,eyeProgressText;

    /**
     * navigationBarHeight stays 0 when the device reports no navigation bar. currentColor holds
     * the packed colour int of the selected mode, not a resource id, so updateModeButtons compares
     * it against the resolved colour values.
     */
    private int navigationBarHeight = 0, currentColor;
    private EyeDialog dialog;
    /**
     * Null until onServiceConnected runs; callbacks that fire before binding completes simply
     * return.
     */
    private EyeService eyeService;
    private AdView adView;

    /**
     * Runs on the main looper so ad loading and view changes happen on the UI thread; onCreateView
     * sends message 8 once adView has been looked up.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    if (getActivity() == null) {
                        return;
                    }
                    break;
                case 7:
                    break;
                case 8:
                    if (getActivity() == null) return;
                    // adView was set in onCreateView before message 8 was sent, so it is non-null
                    // here; the getActivity check skips the load if the fragment has already
                    // detached.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.i("EyeFragment", "---onAdFailedToLoad---" + errorCode);
                            // Failure and closing both collapse the whole banner area, so an empty
                            // ad slot never takes up layout space; only a successful load shows
                            // it.
                            rootView.findViewById(R.id.banner_area).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.i("EyeFragment", "---onAdClosed---");
                            rootView.findViewById(R.id.banner_area).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.i("EyeFragment", "---onAdLoaded---");
                            rootView.findViewById(R.id.banner_area).setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast works only because the binder comes from a bindService call on EyeService
            // in this same process.
            EyeService.EyeBinder binder = (EyeService.EyeBinder) service;
            eyeService = binder.getService();
            // The bottom height must reach the service before showDarkness so the darkness overlay
            // is laid out above the navigation bar from the start; the height was computed in
            // onCreateView, and the connection callback arrives later on the main thread, so it is
            // already set.
            eyeService.initToday();

            /** 设置eyService透明遮罩底部高度 */
            eyeService.setBottomHeight(navigationBarHeight);
            eyeService.showDarkness();

            /** 同步遮罩透明度 */
            lightSeekBar.setProgress((int) (100f * eyeService.getDarknessAlpha()));
            updateProgressText(lightProgressText,lightSeekBar);

            /** 同步护眼颜色透明度 */
            eyeLightSeekBar.setProgress((int) (100f * eyeService.getEyeAlpha() / 0.80f));
            updateProgressText(eyeProgressText,eyeLightSeekBar);
            currentColor = eyeService.getMode();
            // getMode returns -1 when no colour is active, so the last saved mode is used instead;
            // this keeps the switch and buttons from enabling an undefined colour.
            if (currentColor == -1) {
                currentColor = eyeService.getSavedMode();
            }

            // Restores protection if the persisted flag says it was on but the service overlay is
            // off, e.g. after the service was recreated; if the service is already on, its live
            // mode wins over the saved one.
            if (AppUtils.isEyeProtectOpen(getActivity())) {
                if (!eyeService.isEyeOn()) {
                    boolean opened = eyeService.enableEye(currentColor);
                    if (opened) {
                        updateModeButtons(false);
                    }
                } else {
                    currentColor = eyeService.getMode();
                    updateModeButtons(false);
                }
            }

            //2. 同步护眼保护开关状态
            syncProtectState();
            // Attached only after syncProtectState has set the switch from the service, so the
            // listener works against a known service state.
            bindSwitchListener();

            //同步健康提醒开关状态
            syncNotifyState();
        }
    };


    /**
     * 开关按钮监听
     */
    private void bindSwitchListener() {
        mainSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The listener toggles by the service's actual state rather than isChecked, so a
                // tap always flips the overlay even if the switch drifted out of sync.
                if (eyeService == null) {
                    return;
                }
                if (eyeService.isEyeOn()) {
                    eyeService.disableEye();
                    updateModeButtons(true);
                    AppUtils.putString(getActivity(), "IS_OPEN_EYE_PROTECT", "off");
                } else {
                    // Opens the overlay settings screen if permission is missing, but does not
                    // wait for it; enableEye is tried at once and may return false.
                    requestOverlayPermission();
                    boolean opened = eyeService.enableEye(currentColor);
                    if (opened) {
                        updateModeButtons(false);
                        AppUtils.putString(getActivity(), "IS_OPEN_EYE_PROTECT", "on");
                    } else {
                        // On failure the switch is reset from the service state, so it does not
                        // stay in the on position while no overlay is showing.
                        syncProtectState();
                    }
                }
            }
        });
    }

    /**
     * Integer percentage of the bar's range: with max 100 and progress 37 it shows 37%; with max
     * 200 it would show 18%. max must be non-zero or the division throws.
     */
    private void updateProgressText(TextView textView,SeekBar seekBar){
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        int re = progress*100/max;
        textView.setText(String .valueOf(re)+"%");

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //开启护眼后台保护服务
        if (getActivity() == null) return null;
        Intent initIntent = new Intent(getActivity(), EyeService.class);
        getActivity().startService(initIntent);
        rootView = inflater.inflate(R.layout.fragment_eye_layout, container, false);
        mainSwitch = rootView.findViewById(R.id.switch_button);
        mainSwitch.setOnColor(getActivity().getResources().getColor(R.color.switch_ball_y_f));
        notifySwitch = rootView.findViewById(R.id.switch_button_notify);
        lightProgressText = rootView.findViewById(R.id.system_light_progress_text);
        eyeProgressText = rootView.findViewById(R.id.eye_progress_text);
        //根布局添加状态栏高
        rootView.findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        // Default mode until the service connects and reports its own mode.
        currentColor = getResources().getColor(R.color.ff_out);

        //手机使用报告
        rootView.findViewById(R.id.phone_use_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UseTimeActivity.class);
                startActivity(intent);
            }
        });

        /** 遮罩透明度 */
        lightSeekBar = rootView.findViewById(R.id.change_light);
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (eyeService != null) {
                    // Saving happens only when the drag ends, so intermediate values during a drag
                    // change the overlay live but are persisted once.
                    eyeService.saveDarknessAlpha(eyeService.getDarknessAlpha());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes such as the setProgress call in onServiceConnected,
                // which would otherwise push the value straight back to the service.
                if (!fromUser) {
                    return;
                }
                if (eyeService == null) {
                    return;
                }

                // Progress 42 gives alpha 0.42.
                eyeService.setDarknessViewAlpha(progress / 100.0f);
                updateProgressText(lightProgressText,lightSeekBar);

            }
        });

        if (getActivity() == null) return null;
        Intent intent = new Intent(getActivity(), EyeService.class);
        // BIND_AUTO_CREATE creates the service if needed; the result arrives asynchronously in
        // serviceConnection.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Left at 0 on devices without a navigation bar.
        if (AppUtils.hasNavigationBar(getActivity())) {
            navigationBarHeight = AppUtils.getNavigationBarHeight(getActivity());
        }

        initModeButtons();
        showVendorDialog();

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        adView = rootView.findViewById(R.id.adView);
        // Triggers the banner load on the handler after adView is assigned; the ads SDK is
        // initialised on the previous line first.
        uiHandler.sendEmptyMessage(8);

        return rootView;
    }

    /**
     * Wires the five colour-mode buttons and the eye-alpha seek bar; every mode button follows the
     * same pattern with a different colour resource.
     */
    private void initModeButtons() {

        blueButton = rootView.findViewById(R.id.ff_eye_blue);
        blueButton.setContent(R.mipmap.ff_blue_n, getResources().getString(R.string.ff_blue));
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for overlay permission if missing, then tries enableEye straight away;
                // currentColor and the highlighted button change only if the service reports
                // success, so a refused overlay leaves the previous mode selected.
                requestOverlayPermission();
                if (eyeService != null) {
                    boolean opened = eyeService.enableEye(getResources().getColor(R.color.ff_blue));
                    if (opened) {
                        currentColor = getResources().getColor(R.color.ff_blue);
                        syncProtectState();
                        updateModeButtons(false);
                    }
                }
            }
        });

        outButton = rootView.findViewById(R.id.ff_eye_out);
        outButton.setContent(R.mipmap.ff_out_n, getResources().getString(R.string.ff_out));
        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestOverlayPermission();
                if (eyeService != null) {
                    boolean opened = eyeService.enableEye(getResources().getColor(R.color.ff_out));
                    if (opened) {
                        currentColor = getResources().getColor(R.color.ff_out);
                        syncProtectState();
                        updateModeButtons(false);
                    }
                }
            }
        });

        sleepButton = rootView.findViewById(R.id.ff_eye_sleep);
        sleepButton.setContent(R.mipmap.ff_sleep_n, getResources().getString(R.string.ff_sleep));
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestOverlayPermission();
                if (eyeService != null) {
                    boolean opened = eyeService.enableEye(getResources().getColor(R.color.ff_sleep));
                    if (opened) {
                        currentColor = getResources().getColor(R.color.ff_sleep);
                        syncProtectState();
                        updateModeButtons(false);
                    }
                }
            }
        });

        nightButton = rootView.findViewById(R.id.ff_eye_night);
        nightButton.setContent(R.mipmap.ff_night_n, getResources().getString(R.string.ff_night));
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission();
                if (eyeService != null) {
                    boolean opened = eyeService.enableEye(getResources().getColor(R.color.ff_night));
                    if (opened) {
                        currentColor = getResources().getColor(R.color.ff_night);
                        syncProtectState();
                        updateModeButtons(false);
                    }
                }
            }
        });

        gameButton = rootView.findViewById(R.id.ff_eye_game);
        gameButton.setContent(R.mipmap.ff_game_n, getResources().getString(R.string.ff_game_mode));
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission();
                if (eyeService != null) {
                    boolean opened = eyeService.enableEye(getResources().getColor(R.color.ff_game));
                    if (opened) {
                        currentColor = getResources().getColor(R.color.ff_game);
                        syncProtectState();
                        updateModeButtons(false);
                    }
                }
            }
        });

        /** 透明度信号处理 */
        eyeLightSeekBar = rootView.findViewById(R.id.change_eye_light);
        // Controls the strength of the coloured eye-protection overlay, as opposed to
        // lightSeekBar, which controls the darkness overlay.
        eyeLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (eyeService != null) {
                    eyeService.saveEyeAlpha(eyeService.getEyeAlpha());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar is the first point where the overlay will be needed, so
                // permission is requested before any value is applied.
                requestOverlayPermission();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (eyeService != null) {
                    // Maps progress 0–100 onto 20–100 percent, so the overlay never drops below
                    // about 0.2 alpha: progress 0 gives about 0.20, 50 gives about 0.60, 100 gives
                    // about 1.0.
                    float percent = 19.999998f + progress * 80.0f / 100;
                    eyeService.setEyeViewAlpha(percent / 100.0f);
                    updateProgressText(eyeProgressText, eyeLightSeekBar);
                }
            }
        });
    }

    //请求悬浮窗权限,setViewAlpha
    private static final int REQUEST_OVERLAY_PERMISSION = 10;

    /**
     * Only on API 23 and above, and only when the app cannot yet draw overlays; older versions
     * grant the permission at install, so the call does nothing there.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    private void showVendorDialog() {
        // For two specific manufacturers on older SDK levels (below 27 and below 23 respectively),
        // a one-time guidance dialog is shown when AppUtils says it is still needed; manufacturer
        // names are lower-cased before comparison.
        if (Build.MANUFACTURER.toLowerCase().equals("vivo") && Build.VERSION.SDK_INT < 27) {
            final boolean shouldShow = AppUtils.shouldShowVendorDialog(getActivity());
            if (shouldShow) {
                // The 300 ms delay on a main-thread Handler lets the fragment's view finish
                // attaching before the dialog appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new EyeDialog(getActivity());
                        dialog.show(R.style.dialog_anim_center);
                    }
                }, 300);
            }
        } else if (Build.MANUFACTURER.toLowerCase().equals("xiaomi") && Build.VERSION.SDK_INT < 23) {

            final boolean shouldShow = AppUtils.shouldShowVendorDialog(getActivity());
            if (shouldShow) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new EyeDialog(getActivity());
                        dialog.show(R.style.dialog_anim_center);
                    }
                }, 300);
            }

        }
    }

    /**
     * Read by EyeMainActivity.onBackPressed to swallow the back key while the dialog is open.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Re-reads the reminder flag each time the screen returns, e.g. after the user comes back from
     * the notification settings; before the service connects the sync returns early and
     * onServiceConnected performs it instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        //3. 同步健康提醒开关状态
        syncNotifyState();
    }

    /**
     * Picks one of two string resources for the reminder status label.
     */
    private void updateNotifyText(boolean open) {
        TextView checkState = rootView.findViewById(R.id.check_notify_state);
        if (open) {
            checkState.setText(getActivity().getResources().getString(R.string.open_notify));
        } else {
            checkState.setText(getActivity().getResources().getString(R.string.close_notify));
        }
    }

    /**
     * 设置健康提醒开关监听
     */
    private void setNotifySwitchListener() {
        notifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                //判断本地是否开启了相关权限，没有开启提示
                boolean notificationEnabled = NotificationHelper.isNotificationEnabled(getActivity());
                // A missing notification permission only triggers a hint and opens the settings
                // screen; the toggle below still runs.
                if (!notificationEnabled) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_notify), Toast.LENGTH_SHORT).show();
                    NotificationHelper.openNotificationSettings(getActivity());
                }
                if (getActivity() == null || eyeService == null) {
                    return;
                }
                // As with the main switch, the toggle follows the service's isActive state, not
                // isChecked, and the persisted flag and label are updated to match.
                if (!eyeService.isActive()) {
                    eyeService.onSettingsChanged();
                    AppUtils.putString(getActivity(), "IS_OPEN_NOTIFY", "on");
                    updateNotifyText(true);
                } else {
                    eyeService.deactivate();
                    AppUtils.putString(getActivity(), "IS_OPEN_NOTIFY", "off");
                    updateNotifyText(false);
                }
            }
        });
    }

    /**
     * 同步健康提醒开关状态
     */
    private void syncNotifyState() {
        // The persisted flag drives the service: open re-activates reminders through
        // onSettingsChanged, closed deactivates them, then the switch and label are set to match.
        if (eyeService == null) return;
        boolean open = AppUtils.isNotifyOpen(getActivity());
        if (open) {
            eyeService.onSettingsChanged();
            notifySwitch.setCurStatus(SwitchButton.State.OPEN);
        } else {
            eyeService.deactivate();
            notifySwitch.setCurStatus(SwitchButton.State.CLOSE);
        }
        updateNotifyText(open);
        // The listener is attached after setCurStatus, so the initial state is in place before
        // user toggles are handled.
        setNotifySwitchListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding throws if the service was never bound or the activity is gone; the exception
        // is only logged, so destruction continues.
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步开关马上发布护眼保护按钮的状态
     */
    private void syncProtectState() {
        // Sets the main switch to the service's real overlay state; does nothing before the
        // service is connected.
        if (eyeService == null) {
            return;
        }
        if (eyeService.isEyeOn()) {
            mainSwitch.setCurStatus(SwitchButton.State.OPEN);
        } else {
            mainSwitch.setCurStatus(SwitchButton.State.CLOSE);
        }
    }

    /**
     * off = true shows every mode unselected and blanks the description. Otherwise exactly the
     * button whose colour equals currentColor is highlighted and its description shown; if no
     * colour matches, the icons and text are left unchanged. If two colour resources resolved to
     * the same value, the first branch in this chain would win.
     */
    private void updateModeButtons(boolean off) {
        if (off) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);
            //关闭护眼模式，修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(" ");
            return;
        }

        if (currentColor == getResources().getColor(R.color.ff_blue)) {
            blueButton.setImageView(R.mipmap.ff_blue_p);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);
            //修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(getResources().getString(R.string.ff_blue_intr));

        } else if (currentColor == getResources().getColor(R.color.ff_out)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_p);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);
            //修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(getResources().getString(R.string.ff_out_intr));

        } else if (currentColor == getResources().getColor(R.color.ff_sleep)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_p);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);
            //修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(getResources().getString(R.string.ff_sleep_intr));

        } else if (currentColor == getResources().getColor(R.color.ff_night)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_p);
            gameButton.setImageView(R.mipmap.ff_game_n);
            //修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(getResources().getString(R.string.ff_night_intr));

        } else if (currentColor == getResources().getColor(R.color.ff_game)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_p);
            //修改描述
            TextView modeBrief = rootView.findViewById(R.id.eye_hield_mode_intr);
            modeBrief.setText(getResources().getString(R.string.ff_game_intr));

        }

    }
}
