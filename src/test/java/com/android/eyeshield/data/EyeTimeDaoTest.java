/*
 * Robolectric tests of the date-keyed usage table reached through the application's data manager.
 * One test inserts two days, finds a row by date, rewrites it by id, reads it back and checks
 * count, earliest row and full list. The other checks what each call gives on an empty table.
 */
package com.android.eyeshield.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.eyeshield.EyeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeTimeDaoTest {

    /**
     * Builds a row that is not yet stored; tests turn it into content values before inserting or
     * updating.
     */
    private static EyeTimeModel model(String date, int openTimes, int time) {
        EyeTimeModel model = new EyeTimeModel();
        model.setDate(date);
        model.setOpenTimes(openTimes);
        model.setTime(time);
        return model;
    }

    @Test
    public void rowsAreStoredFoundAndUpdatedByDate() {
        EyeTimeDao dao = EyeApplication.getInstance().getDataManager();
        // The id that insert returns must match the id of the row later found by its date.
        long later = dao.insert(model("2026/12/18", 1, 30).toContentValues());
        dao.insert(model("2026/12/17", 4, 600).toContentValues());

        EyeTimeModel today = dao.findByDate("2026/12/18");
        assertEquals(later, today.getId());
        today.setOpenTimes(2);
        today.setTime(90);
        assertEquals(1, dao.updateById(today.toContentValues(), today.getId()));

        EyeTimeModel reread = dao.findByDate("2026/12/18");
        assertEquals(2, reread.getOpenTimes());
        assertEquals(90, reread.getTime());
        assertEquals(2, dao.count());
        // The earlier date comes back although it was inserted second, so the earliest row is
        // picked by date, not by insertion order.
        assertEquals("2026/12/17", dao.findEarliest().getDate());
        assertEquals(2, dao.findAll().size());
    }

    @Test
    public void emptyTableHasNoRows() {
        EyeTimeDao dao = EyeApplication.getInstance().getDataManager();
        assertEquals(0, dao.count());
        assertNull(dao.findEarliest());
        assertNull(dao.findByDate("2026/12/18"));
        // Updating an id that matches no row reports zero rows changed instead of failing.
        assertEquals(0, dao.updateById(model("2026/12/18", 1, 1).toContentValues(), 5));
    }
}
