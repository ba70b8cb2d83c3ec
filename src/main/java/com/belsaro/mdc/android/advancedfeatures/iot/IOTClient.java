/*
 * Builds a JSON envelope around an IOTMessage and posts it asynchronously to {base}/api/iot
 * through the shared MdcHttpClient; the outcome comes back once through SendMessageCallback, if
 * one is given. A missing base URL or destination client ends the call at once with onFailure, and
 * no request is sent.
 */
package com.belsaro.mdc.android.advancedfeatures.iot;

import android.content.Context;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Hands IoT messages to the sync server, which forwards them to the destination client:
 * POST {base}/api/iot with the sender (area, user, device id) and the message; the callback tells
 * whether the server took it (2xx) and runs on the HTTP client's thread.
 */
public class IOTClient {

    private static final String TAG = "IOT_CLIENT";
    private static final String API_IOT = "/api/iot";

    private final Context mContext;

    public IOTClient(Context context) {
        mContext = context;
    }

    public void sendMessage(String baseUrl, String area, String user, IOTMessage message, final SendMessageCallback callback) {
        // The base URL is checked before the message, and each failure returns after at most one
        // callback.
        if (StringUtils.trim(baseUrl).isEmpty()) {
            if (callback != null) callback.onFailure("No server");
            return;
        }
        if (message == null || StringUtils.trim(message.getDestinationClientId()).isEmpty()) {
            if (callback != null) callback.onFailure("No destination client");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("area", StringUtils.trim(area));
        body.addProperty("user", StringUtils.trim(user));
        // The device id comes from the app configuration, not from the caller.
        body.addProperty("deviceId", AppConfig.getInstance().getDeviceId());
        body.addProperty("sentMillis", System.currentTimeMillis());
        // The message's JSON text is parsed into a tree so that it is embedded as a nested object
        // rather than as a quoted string.
        body.add("message", JsonParser.parseString(message.toJson()));
        Request request = new Request.Builder().url(baseUrl + API_IOT)
                .post(RequestBody.create(body.toString(), MdcHttpClient.MEDIA_TYPE_JSON)).build();
        Logger.d(TAG, "sendMessage to " + message.getDestinationClientId());
        MdcHttpClient.getInstance().asyncExecute(new MdcHttpRequest(baseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC),
                new MdcHttpRequestCallback() {
                    @Override
                    public void onResponse(MdcHttpResponse response) {
                        // Status and code are read before the response is closed, and closing
                        // comes before the callback check, so the response is released even
                        // without a callback. Example: a 404 is reported as "HTTP 404".
                        boolean ok = response.isOk();
                        int code = response.code();
                        response.close();
                        if (callback == null) return;
                        if (ok) callback.onSuccess();
                        else callback.onFailure("HTTP " + code);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        Logger.e(TAG, "sendMessage", e);
                        // An exception without a message is reported as "Connection error".
                        if (callback != null) callback.onFailure(e.getMessage() == null ? "Connection error" : e.getMessage());
                    }
                });
    }
}
