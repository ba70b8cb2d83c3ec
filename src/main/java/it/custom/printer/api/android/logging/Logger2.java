/*
 * Sends error and info text to the Android log under one shared tag, each with a level prefix, but
 * only after setEnabled(true), since logging starts disabled.
 */
package it.custom.printer.api.android.logging;

import android.util.Log;

public class Logger2 {
	static boolean enabled = false;
	static String tag = "CUSTOM";

	static public void setEnabled(boolean enabled) {
		Logger2.enabled = enabled;
	}

	static public void error(String value) {
		if (!Logger2.enabled)
			return;
		Log.e(Logger2.tag, "[E] " + value);
	}

	static public void info(String value) {
		if (!Logger2.enabled)
			return;
		Log.i(Logger2.tag, "[I] " + value);
	}

}
