/*
 * Static helpers that test for the main thread and schedule work on the main thread's looper.
 */
package com.belsaro.mdc.android.os;

import android.os.Handler;
import android.os.Looper;

public class MUiThread {

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnMainThread(Runnable action) {
        runOnMainThread(action, 0);
    }

    public static void runOnMainThread(Runnable action, final int postDelayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Only exactly 0 uses post; any other value, including a negative one, goes through
        // postDelayed.
        if (postDelayMillis == 0)
            handler.post(action);
        else
            handler.postDelayed(action, postDelayMillis);
    }
}
