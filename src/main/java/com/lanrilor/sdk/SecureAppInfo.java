package com.lanrilor.sdk;

/**
 * Information the secure app keeps about itself for the agent (process-wide).
 */
public final class SecureAppInfo {
    private static SecureAppInfo sInstance;

    private String mPackageName;
    private String mAppVersion;

    private SecureAppInfo() {
    }

    public static synchronized SecureAppInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SecureAppInfo();
        }
        return sInstance;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }
}
