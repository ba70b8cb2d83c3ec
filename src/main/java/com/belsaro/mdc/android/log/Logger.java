/*
 * Writes each message to logcat and, while remote logging is on, stamps it and appends it to a
 * bounded in-memory buffer that is guarded by its own lock. flushRemote snapshots that buffer and
 * the extra key/value strings into a JSON body on the calling thread, then a background thread
 * posts it. Only an OK response removes the snapshot lines, so after a failed send they wait for
 * the next flush. The mRemoteSending flag, kept under the buffer's lock, allows one send at a
 * time. Until init is called, flushRemote returns without sending.
 */
package com.belsaro.mdc.android.log;

import android.util.Log;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's log: every message goes to logcat; while the remote log is enabled (config "remotelogenabled")
 * the messages marked for it (all errors, and debug messages not called with remote=false) are also kept,
 * with the extra strings added by {@link #addString}, until {@link #flushRemote()} sends them to the sync server.
 */
public class Logger {

    private static final String TAG = "MDC";
    /**
     * When the buffer is full, the oldest line is dropped before each new one is added, so the
     * 501st message evicts the first.
     */
    private static final int MAX_REMOTE_LINES = 500;

    /**
     * Only checked for null by flushRemote.
     */
    private static App mApp;
    private static boolean mRemoteLogEnabled = false;
    /**
     * Insertion order fixes the order of the keys in the JSON body; a repeated key replaces its
     * value in place.
     */
    private static final Map<String, String> mExtraStrings = new LinkedHashMap<>();
    private static final List<String> mRemoteLines = new ArrayList<>();
    /**
     * Set when a snapshot is taken and cleared in sendRemote's finally block; read and written
     * only under mRemoteLines' lock.
     */
    private static boolean mRemoteSending = false;

    public static void init(App app) {
        mApp = app;
    }

    public static void setRemoteLogEnabled(boolean enabled) {
        mRemoteLogEnabled = enabled;
    }

    public static boolean isRemoteLogEnabled() {
        return mRemoteLogEnabled;
    }

    public static void addString(String key, String value) {
        synchronized (mExtraStrings) {
            mExtraStrings.put(key, value);
        }
    }

    public static void d(String message) {
        d(TAG, message, true);
    }

    public static void d(String tag, String message) {
        d(tag, message, true);
    }

    /**
     * Passing remote=false keeps a debug message out of the buffer; warnings and errors have no
     * such switch.
     */
    public static void d(String tag, String message, boolean remote) {
        Log.d(tag(tag), String.valueOf(message));
        if (remote) remote("D", tag, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag(tag), String.valueOf(message));
        remote("W", tag, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag(tag), String.valueOf(message));
        remote("E", tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag(tag), String.valueOf(message), t);
        // The stack trace is appended to the text so the remote line carries it too.
        remote("E", tag, message + " " + Log.getStackTraceString(t));
    }

    /**
     * The throwable's toString serves as the message.
     */
    public static void e(Throwable t) {
        e(TAG, String.valueOf(t), t);
    }

    /**
     * Sends the kept messages, with the extra strings, to the sync server ({base}/api/remotelog) as the metrics are
     * sent; the lines sent leave the buffer once the server took them. While a send is under way, a flush sends nothing.
     */
    public static void flushRemote() {
        List<String> lines;
        // These checks come before any lock is taken, so with no app or server URL the lines
        // simply stay buffered.
        if (mApp == null) return;
        String baseUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();
        if (baseUrl == null || baseUrl.isEmpty()) return;
        synchronized (mRemoteLines) {
            if (mRemoteLines.isEmpty() || mRemoteSending) return;
            // The copy lets logging keep appending while it is serialized and sent.
            lines = new ArrayList<>(mRemoteLines);
            mRemoteSending = true;
        }
        JsonObject body = new JsonObject(), keys = new JsonObject();
        synchronized (mExtraStrings) {
            for (Map.Entry<String, String> extra : mExtraStrings.entrySet()) keys.addProperty(extra.getKey(), extra.getValue());
        }
        JsonArray sent = new JsonArray();
        for (String line : lines) sent.add(line);
        body.add("keys", keys);
        body.add("lines", sent);
        new Thread(() -> sendRemote(baseUrl, body, lines), "RemoteLog").start(); // called on the main thread
    }

    private static void sendRemote(String baseUrl, JsonObject body, List<String> lines) {
        try {
            Request request = new Request.Builder().url(baseUrl + "/api/remotelog")
                    .post(RequestBody.create(body.toString(), MdcHttpClient.MEDIA_TYPE_JSON)).build();
            MdcHttpResponse response = MdcHttpClient.getInstance().execute(new MdcHttpRequest(baseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC));
            if (response.isOk()) {
                Set<String> sent = Collections.newSetFromMap(new IdentityHashMap<>()); // the very lines sent, not equal ones
                sent.addAll(lines);
                synchronized (mRemoteLines) {
                    // Lines logged or evicted during the send are left alone: two identical lines
                    // in the same second, one sent and one added after the snapshot, leave the
                    // second in place.
                    mRemoteLines.removeIf(sent::contains);
                }
            } else {
                // The lines stay buffered for a later flush.
                Log.e(TAG, "flushRemote: " + response.code());
            }
        } catch (Exception ex) {
            Log.e(TAG, "flushRemote", ex);
        } finally {
            synchronized (mRemoteLines) {
                // Cleared even after an exception; otherwise every later flush would return early
                // and nothing would ever be sent again.
                mRemoteSending = false;
            }
        }
    }

    private static void remote(String level, String tag, String message) {
        if (!mRemoteLogEnabled) return;
        // A new formatter on each call, because a SimpleDateFormat instance must not be shared
        // between threads without locking; lines look like "<14-digit local time> W/tag: text".
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        synchronized (mRemoteLines) {
            if (mRemoteLines.size() >= MAX_REMOTE_LINES) mRemoteLines.remove(0);
            mRemoteLines.add(time + " " + level + "/" + tag + ": " + message);
        }
    }

    private static String tag(String tag) {
        // Null or empty tags fall back to "MDC".
        return (tag == null || tag.isEmpty()) ? TAG : tag;
    }
}
