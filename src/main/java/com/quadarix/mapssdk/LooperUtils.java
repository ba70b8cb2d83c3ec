/*
 * Creates named daemon worker threads for the SDK; the caller must start them.
 */
package com.quadarix.mapssdk;

/** Worker threads for the SDK. */
final class LooperUtils {
    private LooperUtils() {
    }

    static Thread createThread(Runnable r) {
        Thread t = new Thread(r, "QuadaRix-worker");
        // As a daemon, a running worker does not keep the JVM alive on exit.
        t.setDaemon(true);
        return t;
    }
}
