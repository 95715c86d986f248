/*
 * Checks the usage counts kept in reaction to screen broadcasts, reading them back through the
 * application's EyeTimeDao. Starting the main screen counts one open for today. Each screen-on
 * broadcast adds an open, and the screen-off after it adds the seconds elapsed in between; those
 * are measured on the wall clock, so the helper really sleeps. The second test seeds fourteen past
 * days and expects today's row to take the place of the oldest, so the count stays at fourteen.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.eyeshield.data.EyeTimeDao;
import com.android.eyeshield.data.EyeTimeModel;
import com.android.eyeshield.util.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeServiceUsageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application singleton so the test reads the same store the app writes to.
     */
    private final EyeTimeDao dao = EyeApplication.getInstance().getDataManager();

    /**
     * Sends the broadcast and runs the main looper so registered receivers handle it, then blocks
     * the thread for the given real milliseconds.
     */
    private void screen(String action, long thenMillis) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // the service measures screen-on time by the wall clock
        Thread.sleep(thenMillis);
    }

    @Test
    public void screenOnCountsOpensAndScreenOffAddsSeconds() throws InterruptedException {
        AppHost.startMain(null);
        String today = DateHelper.getDateAfterDays(0);
        assertEquals(1, dao.findByDate(today).getOpenTimes());

        screen(Intent.ACTION_SCREEN_OFF, 0);
        // 1100 ms between screen-on and screen-off is expected to be stored as 1 second.
        screen(Intent.ACTION_SCREEN_ON, 1100);
        screen(Intent.ACTION_SCREEN_OFF, 0);

        EyeTimeModel row = dao.findByDate(today);
        // Two opens: one from starting the main screen and one from this screen-on. The screen-off
        // sent before it adds no open.
        assertEquals(2, row.getOpenTimes());
        assertEquals(1, row.getTime());
    }

    @Test
    public void fifteenthDayReusesTheEarliestRow() throws InterruptedException {
        // Days -1 through -14 fill fourteen rows before the app starts.
        for (int i = 1; i <= 14; i++) {
            EyeTimeModel old = new EyeTimeModel();
            old.setDate(DateHelper.getDateAfterDays(-i));
            old.setOpenTimes(3);
            old.setTime(100);
            dao.insert(old.toContentValues());
        }
        AppHost.startMain(null);
        screen(Intent.ACTION_SCREEN_ON, 0);

        // Still fourteen rows: the day -14 row is gone, and today holds 2 opens, one from start
        // and one from the screen-on.
        assertEquals(14, dao.count());
        assertNull(dao.findByDate(DateHelper.getDateAfterDays(-14)));
        assertEquals(2, dao.findByDate(DateHelper.getDateAfterDays(0)).getOpenTimes());
    }
}
