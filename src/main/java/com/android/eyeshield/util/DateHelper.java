/*
 * Formats the local date a given number of days from now as year/month/day, with month and day
 * padded to two digits, so a month of 3 is written as "03".
 */
package com.android.eyeshield.util;

import java.util.Calendar;

public class DateHelper {

    public static String getDateAfterDays(int days) {
        String date = "";
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, hence the +1; negative days move the date into the past.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        date = Integer.toString(year);
        if (month < 10) {
            date += "/0" + month;
        } else {
            date += ("/" + month);
        }
        if (day < 10) {
            date += "/0" + day;
        } else {
            date += ("/" + day);
        }
        return date;
    }
}
