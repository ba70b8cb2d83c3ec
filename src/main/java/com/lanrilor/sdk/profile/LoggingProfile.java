package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Logging settings from the agent: whether the app logs and at which level (android.util.Log
 * levels).
 */
public class LoggingProfile {
    @SerializedName("LoggingStatus")
    private boolean loggingStatus;

    /**
     * 4 is Log.INFO. It is kept when the JSON omits LoggingLevel, because Gson overwrites only the
     * keys present.
     */
    @SerializedName("LoggingLevel")
    private int loggingLevel = 4;

    public boolean getLoggingStatus() {
        return loggingStatus;
    }

    public int getLoggingLevel() {
        return loggingLevel;
    }
}
