/*
 * Sizes thread pools and reports the calling thread's name.
 */
package com.quadarix.mapssdk;

/** Thread pool sizing. */
final class ThreadLimit {
    private ThreadLimit() {
    }

    static int getMaxPoolSize() {
        // The processor count is clamped to the range 2 to 4: 8 cores give 4, and 1 core gives 2.
        return Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    }

    static String currentThreadName() {
        return Thread.currentThread().getName();
    }
}
