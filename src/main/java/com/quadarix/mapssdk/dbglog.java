package com.quadarix.mapssdk;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging and assertions here only run in developer mode; everything is static and shared across
 * the SDK.
 */
public class dbglog {
    public static final boolean ENABLE_ASSERTIONS = true;
    private static boolean DEBUGMODE = false;  // DO NOT CHANGE THESE HERE, DO THIS BY CALLING: useDebug(true);
    public static final int VERBOSE = Log.VERBOSE; //  = 2
    public static final int ASSERT = Log.ASSERT; // 7
    public static final int DEBUG = Log.DEBUG; // 3
    public static final int ERROR = Log.ERROR;  // 6
    public static final int INFO = Log.INFO; // 4
    public static final int WARN = Log.WARN; // 5

    private static long _timeStamp = 0;
    /**
     * Messages below this level are dropped; the default VERBOSE lets every level through.
     */
    private static int _logLevel = VERBOSE;
    public static String DEFAULT_GENERAL_TAG = "MI_SDK_";
    public static String GENERAL_TAG = DEFAULT_GENERAL_TAG; // added on all tags

    /**
     * The default message is just the tag prefix.
     */
    public static void Assert(boolean condition) {
        if(iIsDebugMode()) {
            if (!condition) {
                Assert(condition, "" + GENERAL_TAG);
            }
        }
    }
    /**
     * Throws the AssertionError only in developer mode; otherwise failed conditions pass silently.
     */
    public static void Assert(boolean condition,String message) {
        if(iIsDebugMode()){
            if (!condition) {
                AssertionError e = new AssertionError(message);
                System.out.println(GENERAL_TAG+"ASSERT FAIL: "+message);
                System.out.println(GENERAL_TAG+android.util.Log.getStackTraceString(e));
                throw e;
            }
        }
    }

    public static void SetLoglevel(int level)
    {
        _logLevel = level;
    }

    public static void Log(String tag, String message) {
        if (iIsDebugMode()) {
            if (_logLevel <= DEBUG)
                android.util.Log.d(GENERAL_TAG	+ tag, message);

        }
    }
    public static void LogI(String tag, String message)
    {
        if (iIsDebugMode()) {
            if (_logLevel <= INFO)
                android.util.Log.i(GENERAL_TAG	+ tag, message);
        }
    }

    public static void LogW(String tag, String message)
    {
        if (iIsDebugMode()) {
            if (_logLevel <= WARN)
                android.util.Log.w(GENERAL_TAG	+ tag, message);
        }
    }

    public static void LogE(String tag, String message) {
        if (iIsDebugMode()){
            if (_logLevel <= ERROR)
                android.util.Log.e(GENERAL_TAG	+ tag, message);
        }
    }


    /**
     * @deprecated
     * Stores the current time for {@link #stopTimer(String)}.
     */
    @Deprecated
    public static void startTimer() {
        _timeStamp = System.currentTimeMillis();
    }

    /**
     * @deprecated
     * Prints the message prefixed with a line taken from the current stack trace.
     */
    @Deprecated
    public static void stopTimer(String message)
    {
        // After this call _timeStamp holds the elapsed time, not a start time, so a second call
        // without startTimer gives a meaningless value.
        _timeStamp = System.currentTimeMillis() - _timeStamp;
        if (message != null)
        {
            AssertionError ae = new AssertionError(message);
            String stackTrace = android.util.Log.getStackTraceString(ae);
            // Skips the first two lines of the trace to pick the caller's frame.
            int startIndex = stackTrace.indexOf('\n', 0);
            startIndex = stackTrace.indexOf('\n', startIndex+1);
            int endIndex = stackTrace.indexOf('\n', startIndex+1);
            stackTrace = stackTrace.substring(startIndex, endIndex-1);
            System.out.println(stackTrace+": "+message);
        }
    }

    /**
     * Do not use in new code, use {@link #enableDeveloperMode(boolean)} instead.
     * @deprecated
     */
    @Deprecated
    public static void useDebug(boolean value) {
        DEBUGMODE = value;
    }

    /**
     * This enables/disables the developer mode of the SDK and sets the prefix used on logging.
     * While enabled, trace logging is written to logcat.
     *
     * @param enabled if true, the SDK will run in developer mode and we highly recommend you do not user this in production builds.
     * @param logcatPrefix A custom prefix to be used instead of "MI_SDK_" when writing log output to logcat. If empty, "MI_SDK_" is used.
     */
    public static void enableDeveloperMode(boolean enabled, String logcatPrefix)
    {
        // An empty or null prefix falls back to DEFAULT_GENERAL_TAG.
        DEBUGMODE = enabled;

        if (TextUtils.isEmpty(logcatPrefix)){
            GENERAL_TAG = DEFAULT_GENERAL_TAG;
        } else {
            GENERAL_TAG = logcatPrefix;
        }
    }

    /**
     * This enables/disables the developer mode of the SDK and restores the default log prefix.
     * While enabled, trace logging is written to logcat.
     *
     * @param enabled if true, the SDK will run in developer mode and we highly recommend you do not user this in production builds.
     */
    public static void enableDeveloperMode(boolean enabled)
    {
        DEBUGMODE = enabled;
        GENERAL_TAG = DEFAULT_GENERAL_TAG;
    }

    /**
     *
     * Only applies if developer mode has been enabled using {@link #enableDeveloperMode(boolean)}
     * @param tagPrefix the custom tag prefix
     */
    public static void setCustomTagPrefix(String tagPrefix)
    {
        // Set without a check, so a null here makes tags begin with "null".
        GENERAL_TAG = tagPrefix;
    }

    /**
     * @deprecated
     * Same as {@link #isDeveloperMode()}.
     * @return true if the sdk is running in developer mode
     */
    @Deprecated
    public static boolean isDebugMode() {
        return iIsDebugMode();
    }

    /**
     * Check if SDK is running in developer mode.
     *
     * @return true if the sdk is running in developer mode
     */
    public static boolean isDeveloperMode() {

        return iIsDebugMode();
    }

    private static boolean iIsDebugMode() {
        return (DEBUGMODE);
    }

}
