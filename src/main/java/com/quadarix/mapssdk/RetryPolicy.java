package com.quadarix.mapssdk;

/** Whether failed online requests are retried (a setting; on by default). */
final class RetryPolicy {
    /**
     * Volatile, so a change made on one thread is seen by requests running on other threads. The
     * default false means retries are on.
     */
    static volatile boolean retryDisabled;

    private RetryPolicy() {
    }

    static boolean isRetryDisabled() {
        return retryDisabled;
    }
}
