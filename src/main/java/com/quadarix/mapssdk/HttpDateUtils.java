package com.quadarix.mapssdk;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains helper methods for generating and parsing HTTP dates.
 */
final class HttpDateUtils
{
    final static String TAG = HttpDateUtils.class.getSimpleName();

    //  Expected time formats
    private static SimpleDateFormat[] formats;

    static {
        // Tried in order and the first successful parse wins, so stricter formats must stay ahead
        // of looser ones such as the date-only pattern.
        formats = new SimpleDateFormat[]{
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US),
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzzz", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzz", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSSz", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US)
        };

        TimeZone TZ_GMT = TimeZone.getTimeZone("GMT");

        for (SimpleDateFormat format : formats)
        {
            // Strings without a zone are read as GMT.
            format.setTimeZone(TZ_GMT);
        }
    }

    /**
     * Index into formats; it is never read here.
     */
    private static final int defaultFormatIndex = 2;

    /**
     * Tries all formats from the formats array to parse a time string in to a Date object.
     * If it fails with all formats it returns null.
     *
     * @param dateStr A string with an HTTP date
     * @return A Date instance on success. null on failure.
     */
    private static Date parseDate(String dateStr)
    {
        if (dateStr == null)
        {
            return null;
        }

        dateStr = dateStr.trim();

        // Replace a trailing "Z" with "GMT"
        if (dateStr.endsWith("Z")) {
            // SimpleDateFormat cannot read "Z" as UTC, so it is rewritten to a named zone:
            // "2020-01-01T10:00:00Z" becomes "2020-01-01T10:00:00GMT".
            dateStr = (dateStr.substring(0, dateStr.length() - 1) + "GMT");
        }

        /* Handle missing leading 0 in dateString */
        if (dateStr.length() > 10) {
            String stringOffset1;
            String stringOffset2;
            int startIndex;
            int endIndex;

            // Looks at the last five characters for a sign followed by a one-digit hour and ":" in
            // third place, e.g. "+1:00", and pads it to "+01:00".
            startIndex = dateStr.length() - 4;
            endIndex = dateStr.length() - 5;
            stringOffset1 = dateStr.substring(endIndex);
            int k = stringOffset1.indexOf("+");
            int l = stringOffset1.indexOf("-");
            int j = stringOffset1.indexOf(":");
            if( (k == 0 || l == 0) && j == 2){
                stringOffset2 = dateStr.substring(endIndex, startIndex);
                dateStr = dateStr.substring(0, endIndex) + stringOffset2 + "0" + dateStr.substring(startIndex);
            }

            // Remove the ":" that some RFC 822 time zones have
            stringOffset1 = dateStr.substring(dateStr.length() - 6);
            if(stringOffset1.indexOf("-") == 0 || stringOffset1.indexOf("+") == 0){
                int offset = stringOffset1.indexOf(":");
                if(offset == 3)
                {
                    String timeZoneName = dateStr.substring(dateStr.length() - 9, dateStr.length() - 6);
                    if ("GMT".equals(timeZoneName)) {
                        dbglog.Log(TAG, "General time zone with offset, no change");
                    }
                    else
                    {
                        stringOffset1 = stringOffset1.substring(0, 3) + stringOffset1.substring(4);
                        dateStr = dateStr.substring(0, dateStr.length() - 6) + stringOffset1;
                    }
                }
            }
        }

        // Parse errors of any format are swallowed; only when every format fails is null returned.
        synchronized (formats)
        {
            for (int i = 0; i < formats.length; ++i)
            {
                try
                {
                    return formats[i].parse(dateStr);
                }
                catch (NumberFormatException | ParseException | ArrayIndexOutOfBoundsException ignored) {} // The format was wrong. Try the next one
            }
        }

        return null; // The time We're trying to parse is not formated correctly
    }

    /**
     * Creates a HTTP formated date string for the HTTP if modified since header.
     *
     * @param time, Long representing the seconds since epoch.
     * @return A HTTP formatted date string.
     */
    static String formatHttpDate(long time) {

        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

        TimeZone tz = TimeZone.getTimeZone("GMT");
        formatter.setTimeZone(tz);

        // Input is in seconds, so it is multiplied by 1000; e.g. 1 becomes 1000 ms.
        String formatted = formatter.format(time * 1000);

        // " GMT" is appended by hand because the pattern omits the zone.
        return formatted + " GMT";
    }

    /**
     * Expects HTTP formatted date.
     * @param dateString A date string to parse
     * @return a long representing the time since epoch
     */
    static long parseToMillis(String dateString) {
        Date date = HttpDateUtils.parseDate(dateString);
        if (date != null) {
            return date.getTime();
        }
        // Zero doubles as "unparseable", so it cannot be told apart from the epoch itself.
        return 0;
    }

    // Format the current time as a timestamp string
    @SuppressWarnings("SameParameterValue")
    static String formatCurrentTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSSz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The z pattern already prints "GMT", so the result ends with the zone twice.
        String formatted = format.format(date.getTime());

        // Manually append the GMT timezone as a string
        return formatted + " GMT";
    }


    // Format the current time as an ISO 8601 timestamp in UTC
    @SuppressWarnings("SameParameterValue")
    static String formatCurrentIsoTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter;

        // The XXX pattern is only used on API 24 and above; older versions use Z, which prints
        // "+0000" instead of "Z".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // isoDateFormatter for API < 24 (below Android 7)
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK);
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.UK);
        }
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format((date.getTime()));
    }
}
