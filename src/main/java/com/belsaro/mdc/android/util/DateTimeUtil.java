package com.belsaro.mdc.android.util;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time conversions by format code: 2 the internal date (dd/MM/yyyy), 7 the compact date (yyyyMMdd),
 * 20 the log time (HH:mm:ss), 21 the internal time (HH:mm), 22 the compact time (HHmmss).
 * Time stamps are longs of the form yyyyMMddHHmmss.
 */
public class DateTimeUtil {

	private static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmss";

	/**
	 * An unknown code throws rather than falling back, so a wrong code fails at its first use
	 * instead of producing a wrongly shaped string.
	 */
	private static String pattern(int format) {
		switch (format) {
			case 2: return "dd/MM/yyyy";
			case 7: return "yyyyMMdd";
			case 20: return "HH:mm:ss";
			case 21: return "HH:mm";
			case 22: return "HHmmss";
			default: throw new IllegalArgumentException("Unknown date/time format " + format);
		}
	}

	private static String format(Date date, int format) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat(pattern(format), Locale.US).format(date);
	}

	private static Date parse(String value, int format, Date defaultValue) {
		if (value == null) return defaultValue;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern(format), Locale.US);
		// Strict parsing rejects out-of-range fields, such as day 31 in a 30-day month, instead of
		// rolling them into the next month.
		dateFormat.setLenient(false);
		try {
			return dateFormat.parse(value.trim());
		} catch (ParseException e) {
			return defaultValue;
		}
	}

	public static String convertDateToString(Date date, int format) {
		return format(date, format);
	}

	public static String convertTimeToString(Date date, int format) {
		return format(date, format);
	}

	/** @return the date, or null when the value doesn't match the format */
	public static Date convertStringToDate(String value, int format) {
		return parse(value, format, null);
	}

	public static Date convertStringToDate(String value, int format, Date defaultValue) {
		return parse(value, format, defaultValue);
	}

	/** @return the time, or null when the value doesn't match the format */
	public static Date convertStringToTime(String value, int format) {
		return parse(value, format, null);
	}

	public static Date convertStringToTime(String value, int format, Date defaultValue) {
		return parse(value, format, defaultValue);
	}

	public static long getCurrentTimeStamp() {
		return getTimeStampFromDate(new Date());
	}

	public static long getTimeStampFromDate(Date date) {
		// This gives fourteen digits in the device time zone; for example, 14:05:09 ends in
		// ...140509. The value fits in a long, and numeric order is time order.
		return Long.parseLong(new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(date));
	}

	/** @return the device's time zone as JSON: its id and its current offset from UTC in minutes */
	public static String getTimeZoneJSon() {
		TimeZone timeZone = TimeZone.getDefault();
		try {
			JSONObject json = new JSONObject();
			json.put("id", timeZone.getID());
			// The offset is taken at the current instant, so daylight saving is included.
			// Milliseconds become minutes: 3600000 / 60000 = 60.
			json.put("offset", timeZone.getOffset(System.currentTimeMillis()) / 60000);
			return json.toString();
		} catch (Exception e) {
			// JSONObject.put declares JSONException; any failure yields an empty object instead of
			// an exception.
			return "{}";
		}
	}
}
