package com.dalnedor.android.namirialfea;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for the signature dictionary of a signed PDF (the /M entry).
 */
public class ServiceClassResolver {

    /**
     * A PDF date string in the default time zone (PDF 32000-1, 7.9.4), e.g.
     * "D:20240131154500+01'00'"; UTC gives "D:20240131144500Z".
     */
    public static String formatDateWithZone(Date date) {
        TimeZone timeZone = TimeZone.getDefault();

        SimpleDateFormat dateFormat = new SimpleDateFormat("'D:'yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(timeZone);

        // The offset at that instant includes daylight saving; integer division drops any seconds.
        int offsetMinutes = timeZone.getOffset(date.getTime()) / 60000;
        if (offsetMinutes == 0) {
            return dateFormat.format(date) + "Z";
        }
        // The sign is kept apart from the magnitude: -330 minutes gives "-05'30'".
        char sign = offsetMinutes > 0 ? '+' : '-';
        offsetMinutes = Math.abs(offsetMinutes);
        return dateFormat.format(date) + String.format(Locale.US, "%c%02d'%02d'", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
