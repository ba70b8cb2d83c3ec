package com.dalnedor.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date utility functions
 */
@SuppressWarnings("unused")
public class Dates {

    public static String getStringFromCalendar(Calendar cal, String format, boolean isDefaultTimezone) {
        String res = "";
        if (cal != null) {
            // Always appends the zone pattern, so the output ends with a GMT offset.
            format += " ZZZZ";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // With false, the calendar's own zone is used instead of the device zone.
            if (!isDefaultTimezone)
                sdf.setTimeZone(cal.getTimeZone());
            res = sdf.format(cal.getTime());
        }
        return res;
    }

    /**
     * Format a date as string
     * @param d Date
     * @param format Data format
     * @return Date as String
     */
    public static String getStringFromDate(Date d, String format) {
        if(d != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(d);
        }
        return "";
    }

    /**
     * Get a string date with the set format
     * @param date Date as long initialized with some type of date
     * @param format Date format
     * @return Date as string
     */
    public static String getStringFromDate (long date, String format) {
        // Zero or negative timestamps give "", so the epoch itself is never formatted.
        if(date > 0) {
            Date dt = new Date(date);
            return getStringFromDate(dt, format);
        }
        return "";
    }
}
