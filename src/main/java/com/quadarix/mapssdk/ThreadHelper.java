/*
 * Tells whether the calling thread is Android's main thread, by comparing its Looper with the main
 * Looper.
 */
package com.quadarix.mapssdk;

import android.os.Looper;

final class ThreadHelper {
    private ThreadHelper() {
    }

    static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
