package com.belsaro.android.lib;

import com.belsaro.android.lib.log.GulliverLibLog;

/**
 * Main class of the library: a class with only a private constructor and static methods, holding the global settings.
 */
public class GulliverLib {

    /**
     * Global switch read at call time by the DAO layer; when true, queries, parameters and timings
     * are logged and the statement text is printed before each execution.
     */
    public static boolean DEBUG = false;

    private GulliverLib() {

    }

    /**
     * Enables or disables the logcat output
     *
     * @param active true to enable the logcat output
     */
    public static void enableLog(boolean active) {
        GulliverLibLog.setEnabled(active);
    }

    /**
     * Sets the tag for the logcat output
     *
     * @param tag the tag to use
     */
    public static void setLogTag(String tag) {
        GulliverLibLog.setLogTag(tag);
    }

    /**
     * Sets the debug flag
     *
     * @param active true to enable debug output
     */
    public static void enableDebug(boolean active) {
        // Takes effect on the next DAO call; it does not touch logcat enabling, which enableLog
        // controls separately.
        GulliverLib.DEBUG = active;
    }

}
