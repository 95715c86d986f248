/*
 * Shows the weekly eye-use report screen: two rows of seven bars, one for use time per day and one
 * for the open count per day, plus a week-over-week summary line. onCreate wires the header and
 * starts a config request. onResume rebuilds every bar from the data manager's records each time
 * the screen comes back to the front. The summary text comes from AlarmScheduler, the same helper
 * that builds the notification, so the screen and the notification show the same comparison.
 */
package com.android.eyeshield.sunday_alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.BaseActivity;
import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.config.ConfigChecker;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.DateHelper;
import com.android.eyeshield.util.MiscUtils;
import com.android.eyeshield.view.EyeDataView;
import com.valbevio.eyeshield.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用眼时常页面
 */
public class UseTimeActivity extends BaseActivity {



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_time);

        // Top padding equal to the status bar height keeps the header from sitting under the
        // status bar.
        findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(getResources().getText(R.string.week_use_report));

        findViewById(R.id.share_use_time_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Starts the config request with useTimeHandler as the target for its messages.
        ConfigChecker.requestConfig(this, useTimeHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate means a return to this screen picks up records
        // added while it was hidden.
        refreshUseTimeViews();
    }

    private void refreshUseTimeViews() {
        TextView useReportText = findViewById(R.id.use_report_text);
        LinearLayout eyeTimeLayout = findViewById(R.id.eye_time_layout);
        LinearLayout eyeOpenTimeLayout = findViewById(R.id.eye_open_time_layout);
        TextView dateUseTimeText = findViewById(R.id.date_use_time_text);
        TextView dateOpenTimeText = findViewById(R.id.date_open_time_text);
        // Both rows are emptied first; without this, each resume would append another seven bars.
        eyeTimeLayout.removeAllViews();
        eyeOpenTimeLayout.removeAllViews();
        List<EyeTimeModel> times = EyeApplication.getInstance().getDataManager().findAll();
        List<EyeTimeModel> dateTimes = new ArrayList<>(7);
        int maxDuration = 0;
        int maxOpenTimes = 0;
        // Index 0 is today and index 6 is six days ago, so dateTimes runs newest to oldest. If
        // several records share a date, the last one wins. A day with no record gets a zero model,
        // so there are always seven entries.
        for (int i = 0; i < 7; i++) {
            String date = DateHelper.getDateAfterDays(-i);
            EyeTimeModel timeTemp = null;
            for (EyeTimeModel time : times) {
                if (date.equals(time.getDate())) {
                    timeTemp = time;
                }
            }
            if (timeTemp == null) {
                timeTemp = new EyeTimeModel();
                timeTemp.setDate(date);
                timeTemp.setTime(0);
                timeTemp.setOpenTimes(0);
            }
            // The largest value of each kind becomes the full-height scale for its row. For
            // example, times of 30, 60 and 120 make 120 the top of the use-time row.
            if (timeTemp.getTime() > maxDuration)
                maxDuration = timeTemp.getTime();
            if (timeTemp.getOpenTimes() > maxOpenTimes)
                maxOpenTimes = timeTemp.getOpenTimes();
            dateTimes.add(timeTemp);
        }


        // Screen width minus five padding_10 steps is shared by seven bars. With a 1080 px screen
        // and 30 px padding that is 930 px, or 132 px per bar after integer division. The float
        // dimension is cast to int before the multiply.
        int viewWidth = AppUtils.getScreenWidth(this) - (int) getResources().getDimension(R.dimen.padding_10) * 5;
        EyeTimeModel model;
        int themeDateTextIconColor = 0xFF888888;
        if (AppUtils.isDarkTheme(this))
            themeDateTextIconColor = getResources().getColor(R.color.theme_dark_sub_text_color);
        // Walking from index 6 down to 0 adds the oldest day first, so bars read left to right up
        // to today. The today label is set at index 0.
        for (int i = dateTimes.size() - 1; i >= 0; i--) {
            if (i == 0) {
                dateUseTimeText.setText(getResources().getString(R.string.today_use_time) + " " + MiscUtils.formatDuration(this, Math.abs(dateTimes.get(i).getTime())));
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewWidth / 7, 500);
            EyeDataView eyeDataView = new EyeDataView(this);
            eyeDataView.setThemeTextColor(themeDateTextIconColor);
            eyeDataView.setLayoutParams(param);
            eyeTimeLayout.addView(eyeDataView);
            model = dateTimes.get(i);
            eyeDataView.setData(maxDuration, model.getTime(), true, model.getDate());
        }
        // Same layout for the open-count row, scaled by maxOpenTimes and with the flag false
        // instead of true.
        for (int i = dateTimes.size() - 1; i >= 0; i--) {
            if (i == 0) {
                dateOpenTimeText.setText(getResources().getString(R.string.today_open_time) + " " + dateTimes.get(i).getOpenTimes() + " " + getResources().getString(R.string.open_times));
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewWidth / 7, 500);
            EyeDataView eyeDataView = new EyeDataView(this);
            eyeDataView.setThemeTextColor(themeDateTextIconColor);
            eyeDataView.setLayoutParams(param);
            eyeOpenTimeLayout.addView(eyeDataView);
            model = dateTimes.get(i);
            eyeDataView.setData(maxOpenTimes, model.getOpenTimes(), false, model.getDate());
        }
        // This must come after the loops above, because splitUseTimeLists removes matched records
        // from times, the same list read there.
        Object[] useTimes = AlarmScheduler.splitUseTimeLists(times);
        List<EyeTimeModel> thisWeekTimes = (List<EyeTimeModel>) useTimes[0];
        List<EyeTimeModel> lastWeekTimes = (List<EyeTimeModel>) useTimes[1];
        String report = AlarmScheduler.buildUseReportText(this, thisWeekTimes, lastWeekTimes);
        // null means last week summed to zero, so there is nothing to compare and the summary line
        // is hidden.
        if (report != null) {
            int sum = AlarmScheduler.sumUseTime(thisWeekTimes);
            report += getResources().getString(R.string.week_use_report_arg);
            // Integer division gives the daily average over seven days; for example, a week sum of
            // 700 shows as 100 per day.
            report += MiscUtils.formatDuration(this, Math.abs(sum / 7));
            useReportText.setText(report);
            useReportText.setVisibility(View.VISIBLE);
        } else {
            useReportText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main looper; every message falls to the default branch and is ignored.
     */
    private Handler useTimeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
