/*
 * Runs a splash screen that shows a logo and ad area, then either opens the main screen or just
 * closes. In onCreate it sets window flags, sizes the ad area and, when the network is up and ads
 * are enabled, asks ConfigChecker for the remote config. ConfigChecker answers through the shared
 * LogoHandler: codes 6 and 7 hide the countdown and schedule the exit, and code 5 leaves the
 * screen waiting. When the network is down or ads are off, the exit is scheduled at once.
 * openMainAndFinish is the single exit path, and the back key is ignored until it runs.
 */
package com.android.eyeshield;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.eyeshield.config.ConfigChecker;
import com.android.eyeshield.fragment.EyeMainActivity;
import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

import java.lang.ref.WeakReference;

public class StartLogoActivity extends BaseActivity {

    /**
     * Delay in milliseconds that scheduleFinish waits before calling openMainAndFinish.
     */
    private int delayMillis = 1000;
    /**
     * Receives ConfigChecker's result codes, the countdown ticks and the delayed exit runnable, so
     * every step reaches the activity through one handler.
     */
    private final LogoHandler logoHandler = new LogoHandler(this);

    private RelativeLayout logoAdLayout;
    private TextView skipText;
    private LinearLayout skipLayout;
    /**
     * When true, onResume goes straight to openMainAndFinish.
     */
    private boolean pendingFinish = false;
    /**
     * Read from the "show_ad" intent extra, which defaults to false; when true, openMainAndFinish
     * only finishes this activity and starts nothing.
     */
    private boolean showAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        // Flags and the no-title feature are set before super.onCreate and setContentView, because
        // requestFeature fails once content has been added.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        // Lets the splash appear over the lock screen and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        if (getIntent() != null)
            showAd = getIntent().getBooleanExtra("show_ad", false);
        logoAdLayout = findViewById(R.id.logo_ad);
        skipLayout = findViewById(R.id.skip_layout);
        skipText = findViewById(R.id.skip);

        // The ad area gets six sevenths of the screen height in int arithmetic, for example 1920 *
        // 6 / 7 = 1645.
        short height = AppUtils.getScreenHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoAdLayout.getLayoutParams();
        params.height = height * 6 / 7;
        logoAdLayout.setLayoutParams(params);

        // ConfigChecker repeats this check itself and sends no message when it fails, so the else
        // branch is the only exit path when offline or ads are off.
        if (AppUtils.isNetworkAvailable(StartLogoActivity.this) && AppUtils.isAdsEnabled(this)) {
            ConfigChecker.requestConfig(this, logoHandler);
        } else {
            scheduleFinish();
        }
    }

    private void openMainAndFinish() {
        // Skipping startActivity when showAd is set returns the user to whatever was under the
        // splash.
        if (!showAd) {
            Intent intent = new Intent(this, EyeMainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyeApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingFinish) {
            openMainAndFinish();
        }
    }

    private void scheduleFinish() {
        logoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainAndFinish();
            }
        }, delayMillis);
    }

    /**
     * Left empty so the back key cannot close the splash before its own exit runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Static, holding only a weak reference, so pending messages do not keep a destroyed activity
     * alive; once the reference is cleared, messages are dropped.
     */
    private static class LogoHandler extends Handler {

        private final WeakReference<StartLogoActivity> activityRef;

        private LogoHandler(StartLogoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartLogoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 1: countdown tick, 5: config asks for an ad, 6/7: no ad or the check failed
            if (msg.what == 1) {
                // The countdown value lives only in the skip text, so the text must be a plain
                // integer or parseInt throws NumberFormatException.
                String title = activity.skipText.getText().toString();
                int count = Integer.parseInt(title);
                // Stops at zero but keeps rescheduling: "3" becomes "2", then "1", then "0", and
                // then stays "0" while ticks continue every second.
                if (count > 0) {
                    count--;
                    activity.skipText.setText(String.valueOf(count));
                }
                activity.logoHandler.sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 5) {
            } else if (msg.what == 6 || msg.what == 7) {
                // Hides the countdown, then exits after delayMillis.
                activity.skipText.setVisibility(View.INVISIBLE);
                activity.scheduleFinish();
            }
        }

    }
}
