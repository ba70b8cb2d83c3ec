/*
 * Keeps string keys that describe the device and user, and on each uploadSnapshot call puts them
 * with a non-resetting read of every registered metric into one JSON body, which is posted on a
 * new thread. Only a successful response resets the metrics, so after a failed post the same
 * values are sent again next time, grown by whatever was added since.
 */
package com.belsaro.mdc.android.util.metrics;

import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a snapshot of every registered metric, with the keys that describe the device and the user, to the
 * sync server ({base}/api/metrics); the metrics start again from empty once they are sent.
 */
public enum MetricsUploader {
    INSTANCE;

    private static final String TAG = "METRICS_UPLOADER";
    /**
     * Insertion order is kept, so keys appear in the body in the order they were first added;
     * adding an existing key replaces its value in place.
     */
    private final Map<String, String> mKeys = new LinkedHashMap<>();

    public synchronized void clearKeys() {
        mKeys.clear();
    }

    public synchronized void addKey(String key, String value) {
        mKeys.put(key, value);
    }

    public void uploadSnapshot() {
        String baseUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();
        // With no server configured nothing is built or sent, and the metrics keep accumulating.
        if (baseUrl == null || baseUrl.isEmpty()) return;
        JsonObject body = new JsonObject(), keys = new JsonObject();
        // Keys are copied under the same lock as addKey and clearKeys, so the background thread
        // reads the copy, never the live map.
        synchronized (this) {
            for (Map.Entry<String, String> key : mKeys.entrySet()) keys.addProperty(key.getKey(), key.getValue());
        }
        body.add("keys", keys);
        body.add("metrics", MetricsCollector.snapshot(false));
        new Thread(() -> send(baseUrl, body), "MetricsUploader").start(); // called on the main thread by the scheduler
    }

    private void send(String baseUrl, JsonObject body) {
        try {
            Request request = new Request.Builder().url(baseUrl + "/api/metrics")
                    .post(RequestBody.create(body.toString(), MdcHttpClient.MEDIA_TYPE_JSON)).build();
            MdcHttpResponse response = MdcHttpClient.getInstance().execute(new MdcHttpRequest(baseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC));
            // The array this second snapshot returns is discarded; the call is made only for its
            // reset.
            if (response.isOk()) MetricsCollector.snapshot(true);
            else Logger.e(TAG, "uploadSnapshot: " + response.code());
        } catch (Exception e) {
            Logger.e(TAG, "uploadSnapshot", e);
        }
    }
}
