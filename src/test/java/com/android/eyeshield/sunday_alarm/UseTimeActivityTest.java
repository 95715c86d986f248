/*
 * Robolectric tests of the usage report screen and the helpers behind its text. The screen shows a
 * chart of the last seven days from stored rows, today's totals, and a line comparing this week
 * with last week that is hidden when last week has no data. Rows come from the scheduler's model
 * factory, dated relative to today, and are stored before the screen starts. Other tests call
 * buildUseReportText and formatDuration directly to pin the wording thresholds and the unit
 * choice.
 */
package com.android.eyeshield.sunday_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.AppHost;
import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.fragment.EyeMainActivity;
import com.android.eyeshield.util.DateHelper;
import com.android.eyeshield.util.MiscUtils;
import com.valbevio.eyeshield.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UseTimeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test runs with no active network connection.
     */
    @Before
    public void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * daysAgo counts back from today, so 0 is today and 7 is the same weekday a week earlier.
     */
    private static EyeTimeModel day(int daysAgo, int seconds, int opens) {
        EyeTimeModel model = AlarmScheduler.createUseTimeModel(DateHelper.getDateAfterDays(-daysAgo));
        model.setTime(seconds);
        model.setOpenTimes(opens);
        return model;
    }

    @Test
    public void reportScreenDrawsSevenDaysAndTheWeekLine() {
        // Today's 1800 s and the 600 s from six days back fall in this week, 2400 s or 40.0 min.
        // The 1000 s from eight days back is last week. (2400 - 1000) / 1000 gives the 140.00%
        // rise.
        for (EyeTimeModel model : Arrays.asList(day(0, 1800, 5), day(6, 600, 2), day(8, 1000, 4))) {
            EyeApplication.getInstance().getDataManager().insert(model.toContentValues());
        }
        EyeMainActivity main = AppHost.startMain(null);
        main.findViewById(R.id.phone_use_report).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        UseTimeActivity activity = Robolectric.buildActivity(UseTimeActivity.class, intent).setup().get();

        LinearLayout bars = activity.findViewById(R.id.eye_time_layout);
        assertEquals(7, bars.getChildCount());
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.eye_open_time_layout)).getChildCount());
        // Bars run from oldest to newest: the first is labelled six days ago and the last today,
        // each label being the date without its first five characters.
        assertEquals(DateHelper.getDateAfterDays(-6).substring(5), ReflectionHelpers.getField(bars.getChildAt(0), "label"));
        assertEquals(DateHelper.getDateAfterDays(0).substring(5), ReflectionHelpers.getField(bars.getChildAt(6), "label"));
        // Today's 1800 seconds show as 30.0 minutes, and its 5 opens show as 5.
        assertEquals(app.getString(R.string.today_use_time) + " 30.0 " + app.getString(R.string.minute),
                ((TextView) activity.findViewById(R.id.date_use_time_text)).getText().toString());
        assertEquals(app.getString(R.string.today_open_time) + " 5 " + app.getString(R.string.open_times),
                ((TextView) activity.findViewById(R.id.date_open_time_text)).getText().toString());
        TextView report = activity.findViewById(R.id.use_report_text);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals("This week you used the phone for 40.0 min, up on last week by 140.00%, a daily average of 5.0 min",
                report.getText().toString());
    }

    @Test
    public void weekLineIsHiddenWithoutLastWeek() {
        EyeApplication.getInstance().getDataManager().insert(day(1, 600, 2).toContentValues());
        // Yesterday's row alone leaves last week empty, so the comparison line is hidden.
        UseTimeActivity activity = Robolectric.buildActivity(UseTimeActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.use_report_text).getVisibility());
    }

    @Test
    public void weekWordingFollowsItsThresholds() {
        // Against last week's 1000 s, 1100 s is +10.00% with the up wording and 900 s is -10.00%
        // with the down wording. 1019 s, a 1.9% rise, still takes the stay wording with no
        // percentage.
        List<EyeTimeModel> lastWeek = new ArrayList<>(Arrays.asList(day(7, 1000, 1)));
        String up = AlarmScheduler.buildUseReportText(app, Arrays.asList(day(0, 1100, 1)), lastWeek);
        String down = AlarmScheduler.buildUseReportText(app, Arrays.asList(day(0, 900, 1)), lastWeek);
        String stay = AlarmScheduler.buildUseReportText(app, Arrays.asList(day(0, 1019, 1)), lastWeek);
        assertTrue(up.endsWith(app.getString(R.string.week_use_report_up) + "10.00%,"));
        assertTrue(down.endsWith(app.getString(R.string.week_use_report_down) + "-10.00%,"));
        assertTrue(stay.endsWith(app.getString(R.string.week_use_report_stay) + ","));
        // When last week totals zero seconds, no text is built and null comes back.
        assertNull(AlarmScheduler.buildUseReportText(app, lastWeek, Arrays.asList(day(8, 0, 0))));
    }

    @Test
    public void durationsOverAnHourShowHoursAndUnderShowMinutes() {
        // 5400 s gives 1.5 hours, while 3660 s gives 1 hour with no decimal place. 119 s gives 1.0
        // minute, not 2.0, so minutes are cut down rather than rounded.
        assertEquals("1.5 " + app.getString(R.string.hour), MiscUtils.formatDuration(app, 5400));
        assertEquals("1 " + app.getString(R.string.hour), MiscUtils.formatDuration(app, 3660));
        assertEquals("1.0 " + app.getString(R.string.minute), MiscUtils.formatDuration(app, 119));
    }
}
