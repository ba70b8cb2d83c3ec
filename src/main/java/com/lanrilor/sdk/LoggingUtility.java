package com.lanrilor.sdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Application data the app hands to the agent for its diagnostic log: key/value pairs, sent as a
 * JSON object.
 */
public final class LoggingUtility {
    private static LoggingUtility sInstance;

    /**
     * LinkedHashMap keeps insertion order, so the JSON lists keys in the order they were added.
     */
    private final Map<String, String> mAppData = new LinkedHashMap<>();

    private LoggingUtility() {
    }

    public static synchronized LoggingUtility getInstance() {
        if (sInstance == null) {
            sInstance = new LoggingUtility();
        }
        return sInstance;
    }

    /** the application data as a JSON object */
    public synchronized String appDataForDiagnosticLogs() {
        // An empty map gives "{}".
        return new JSONObject(mAppData).toString();
    }
}
