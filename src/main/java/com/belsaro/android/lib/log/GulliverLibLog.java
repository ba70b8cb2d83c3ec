package com.belsaro.android.lib.log;

import android.util.Log;

/**
 * Logcat output of the library. Off by default; GulliverLib.enableLog / setLogTag switch it on and
 * set the tag that prefixes every message.
 */
public class GulliverLibLog {

    /**
     * Volatile so a change made on one thread is seen by logging on others without locking.
     */
    private static volatile boolean sEnabled = false;
    private static volatile String sLogTag = "GulliverLib";

    private GulliverLibLog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * A null or empty tag keeps the current one.
     */
    public static void setLogTag(String tag) {
        // Trimmed, so " App " becomes "App"; a tag of only spaces keeps the current one.
        if (tag != null && !tag.trim().isEmpty()) sLogTag = tag.trim();
    }

    public static void d(String tag, String msg) {
        if (!sEnabled) return;
        Log.d(sLogTag, "[" + tag + "] " + msg);
    }

    /**
     * Logs an exception raised inside source (the object whose method failed).
     */
    public static void e(String tag, Object source, Throwable e) {
        if (!sEnabled) return;
        // A null source drops the class prefix; a null exception logs an empty message.
        String where = source == null ? "" : source.getClass().getName() + ": ";
        Log.e(sLogTag, "[" + tag + "] " + where + (e == null ? "" : e.getMessage()), e);
    }
}
