package com.lanrilor.sdk;

/**
 * Information the secure app keeps about itself for the agent (process-wide).
 */
public final class SecureAppInfo {
    private static SecureAppInfo sInstance;

    private SecureAppInfo() {
    }

    /**
     * The instance is created lazily under the class lock, so every caller in the process shares
     * one.
     */
    public static synchronized SecureAppInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SecureAppInfo();
        }
        return sInstance;
    }
}
