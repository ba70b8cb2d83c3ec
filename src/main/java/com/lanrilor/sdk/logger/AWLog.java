package com.lanrilor.sdk.logger;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's application log: lines at or above the level the agent's logging profile sets are
 * written to a file in the app's files folder (and to logcat); the agent collects the file when
 * the app uploads its logs. Levels are android.util.Log's (2 VERBOSE .. 6 ERROR; 7 logs nothing).
 * Timed logging: logging was switched on for a while by the agent; it is switched off before an
 * upload.
 */
public final class AWLog {
    private static final String TAG = "LanriLorSDK";
    private static final String LOG_FILE = "lanrilor-sdk.log";

    private static AWLog sInstance;

    private final File mLogFile;
    /**
     * The threshold stays INFO until setLoggerLevel is called, and lines below it reach logcat
     * only.
     */
    private int mLevel = Log.INFO;
    private boolean mTimedLogging = false;

    private AWLog(Context context) {
        mLogFile = new File(context.getFilesDir(), LOG_FILE);
    }

    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    public static synchronized void init(Context context) {
        // Later calls are ignored, even when they pass another context.
        if (sInstance == null) {
            // The application context is kept where there is one, so the singleton does not hold
            // on to an activity.
            sInstance = new AWLog(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * Before init this does nothing, and the level is not remembered for a later init;
     * setTimedLogging behaves the same way.
     */
    public static synchronized void setLoggerLevel(int level) {
        if (sInstance != null) {
            sInstance.mLevel = level;
        }
    }

    public static synchronized boolean isTimedLogging() {
        return sInstance != null && sInstance.mTimedLogging;
    }

    public static synchronized void setTimedLogging(boolean timedLogging) {
        if (sInstance != null) {
            sInstance.mTimedLogging = timedLogging;
        }
    }

    public static void i(String message, Exception e) {
        write(Log.INFO, message, e);
    }

    /**
     * The log file opened for reading, or null when nothing was logged.
     */
    public static synchronized ParcelFileDescriptor getApplicationLogs() {
        // A missing or empty file counts as nothing logged and gives null, not an empty
        // descriptor.
        if (sInstance == null || !sInstance.mLogFile.exists() || sInstance.mLogFile.length() == 0) {
            return null;
        }
        try {
            // The caller owns the returned descriptor and must close it.
            return ParcelFileDescriptor.open(sInstance.mLogFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException ex) {
            Log.e(TAG, "Cannot open the application log", ex);
            return null;
        }
    }

    private static synchronized void write(int level, String message, Exception e) {
        // Every line goes to logcat whatever its level, even before init; only the file copy is
        // filtered.
        Log.println(level, TAG, message + (e != null ? ": " + e : ""));
        if (sInstance == null || level < sInstance.mLevel) {
            return;
        }
        // The file is opened in append mode for each line and closed by try-with-resources. The
        // method lock keeps lines from interleaving within the process.
        try (PrintWriter out = new PrintWriter(new FileWriter(sInstance.mLogFile, true))) {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message);
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Cannot write the application log", ex);
        }
    }
}
