/*
 * Hosts three fragments in a PageHostLayout pager: the eye-protection screen, the sight test and
 * the discovery page. Three bottom buttons switch pages and restyle the tab icons and labels. It
 * registers itself with EyeApplication on creation and unregisters on destroy. Back presses are
 * held back while the eye screen's vendor dialog is open.
 */
package com.android.eyeshield.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.eyeshield.BaseActivity;
import com.android.eyeshield.EyeApplication;
import com.valbevio.eyeshield.R;

import java.util.ArrayList;
import java.util.List;

public class EyeMainActivity extends BaseActivity {

    private EyeFragment eyeFragment;
    private SelfEyeTestFragment selfEyeTestFragment;
    private DiscoveryFragment discoveryFragment;

    //底部切换按钮
    private ImageView eyeButtonImage, newButtonImage, sightTestImage;
    private TextView eyeButtonText, newButtonText, sightTestText;
    private PageHostLayout viewPager;
    private boolean startFromService;
    /**
     * Set on pause; not read anywhere in this class.
     */
    private boolean paused = true;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.i("EyeTest", "---onSaveInstanceState---");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("EyeTest", "---onRestoreInstanceState---");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent so later getIntent calls see the new extras;
        // startFromService is re-read from the "start_form_service" extra.
        setIntent(intent);
        if (getIntent() != null) {
            startFromService = getIntent().getBooleanExtra("start_form_service", false);
        }
        Log.i("EyeTest", "---onNewIntent---" + startFromService);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the application's activity list includes this
        // activity even if later setup fails.
        EyeApplication.getInstance().addActivity(this);

        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            startFromService = getIntent().getBooleanExtra("start_form_service", false);
            Log.i("EyeTest", "---onCreate---" + startFromService);
        }
        setContentView(R.layout.activity_main__fragment);
        viewPager = findViewById(R.id.view_pager);


        // Page indices are 0 = eye, 1 = sight test, 2 = discovery, matching the order fragments
        // are added to the adapter below, not the order of the buttons.
        findViewById(R.id.eye_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                updateEyeTab();

            }
        });
        findViewById(R.id.new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(2);
                updateNewsTab();

            }
        });
        findViewById(R.id.sight_test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                updateSightTestTab();
            }
        });
        // 底部切换
        eyeButtonImage = findViewById(R.id.eye_btn_image);
        eyeButtonText = findViewById(R.id.eye_btn_text);
        newButtonImage = findViewById(R.id.new_btn_image);
        newButtonText = findViewById(R.id.new_btn_text);
        sightTestImage = findViewById(R.id.sight_test_image);
        sightTestText = findViewById(R.id.sight_test_text);

        // The first tab is styled as selected before the adapter is set, matching the pager's
        // initial page 0.
        updateEyeTab();

        eyeFragment = new EyeFragment();
        selfEyeTestFragment = new SelfEyeTestFragment();
        discoveryFragment = new DiscoveryFragment();
        List<Fragment> data = new ArrayList<Fragment>();
        data.add(eyeFragment);
        data.add(selfEyeTestFragment);
        data.add(discoveryFragment);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),
                data);
        // A limit of 3 keeps all pages alive, so EyeFragment is not destroyed when switching tabs
        // and its service binding persists.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setScanScroll(false);
        viewPager.setAdapter(adapter);
        // Same permission check as EyeFragment.requestOverlayPermission, using request code 10,
        // made once at start-up so the overlay can be shown without waiting for a button press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 10);
        }
    }

    private void updateEyeTab() {

        setTabStyle(R.mipmap.dark_eye_btn_icon_f, eyeButtonImage, getResources().getColor(R.color.bottom_tab_text_f), eyeButtonText);
        setTabStyle(R.mipmap.dark_news_btn_icon_n, newButtonImage, getResources().getColor(R.color.bottom_tab_text_n), newButtonText);
        setTabStyle(R.mipmap.dark_sight_test_icon_n, sightTestImage, getResources().getColor(R.color.bottom_tab_text_n), sightTestText);

    }

    private void updateNewsTab() {
        setTabStyle(R.mipmap.dark_eye_btn_icon_n, eyeButtonImage, getResources().getColor(R.color.bottom_tab_text_n), eyeButtonText);
        setTabStyle(R.mipmap.dark_news_btn_icon_f, newButtonImage, getResources().getColor(R.color.bottom_tab_text_f), newButtonText);
        setTabStyle(R.mipmap.dark_sight_test_icon_n, sightTestImage, getResources().getColor(R.color.bottom_tab_text_n), sightTestText);

    }

    private void updateSightTestTab() {

        setTabStyle(R.mipmap.dark_eye_btn_icon_n, eyeButtonImage, getResources().getColor(R.color.bottom_tab_text_n), eyeButtonText);
        setTabStyle(R.mipmap.dark_news_btn_icon_n, newButtonImage, getResources().getColor(R.color.bottom_tab_text_n), newButtonText);
        setTabStyle(R.mipmap.dark_sight_test_icon_f, sightTestImage, getResources().getColor(R.color.bottom_tab_text_f), sightTestText);

    }

    /**
     * The icon is applied as the view's background rather than its image source, so the drawable
     * is stretched to the view's bounds.
     */
    private void setTabStyle(int imageSrcId, ImageView view, int color, TextView textView) {
        view.setBackgroundResource(imageSrcId);
        textView.setTextColor(color);
    }

    @Override
    public void onBackPressed() {
        // On the eye page, an open vendor dialog consumes the back key; on any other page back
        // behaves normally.
        if (viewPager.getCurrentItem() == 0 && eyeFragment.isDialogShowing()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, the reverse of onCreate's order; the fields are
        // then cleared and a garbage collection requested.
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
        eyeFragment = null;
        discoveryFragment = null;
        selfEyeTestFragment = null;
        viewPager = null;
        eyeButtonImage = null;
        newButtonImage = null;
        sightTestImage = null;
        eyeButtonText = null;
        newButtonText = null;
        sightTestText = null;
        System.gc();
    }
}
