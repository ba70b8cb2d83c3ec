/*
 * Static wrappers over Android's Log that pass each message through String.valueOf, so a null
 * message is logged as the text null instead of throwing.
 */
package com.honeywell.misc;

import android.util.Log;

/** The decoder SDK's log (tag "HSM"); trace() logs the calling method. */
public class HSMLog {
    private static final String TAG = "HSM";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void trace() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // The length check keeps the fixed index 3 from going out of bounds on a short stack, and
        // in that case nothing is logged.
        if (st.length > 3) Log.v(TAG, st[3].getClassName() + "." + st[3].getMethodName());
    }
}
