package com.belsaro.mdc.android.util;

/**
 * Values written for people to read.
 */
public class HumansUtil {

	/** @return a duration such as "1h 2m 3s 450ms" (only the units that are not zero; "0ms" for zero) */
	public static String humanTimeMillis(long millis) {
		// Hours are not wrapped into days. For example, 3723450 gives "1h 2m 3s 450ms", and 60000
		// gives only "1m".
		long hours = millis / 3600000, minutes = (millis / 60000) % 60, seconds = (millis / 1000) % 60, ms = millis % 1000;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) sb.append(hours).append("h ");
		if (minutes > 0) sb.append(minutes).append("m ");
		if (seconds > 0) sb.append(seconds).append("s ");
		if (ms > 0 || sb.length() == 0) sb.append(ms).append("ms");
		return sb.toString().trim();
	}
}
