package com.belsaro.mdc.android.goalservices;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.goalservices.model.SmsMessage;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.os.MUiThread;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a text message (the SMS login PIN) through the SMS service: POST {config smsserviceurl} (API key)
 * with an SmsMessage, off the main thread; an HTTP 2xx answer is success. The result comes back on the
 * main thread.
 */
public class GoalServiceSendSms {

    private static final String TAG = "GOAL_SERVICE_SEND_SMS";

    /** Result of a send, called on the main thread. */
    public interface Callback {
        void onSuccess();
        void onError();
    }

    public void sendSms(final String phoneNumber, final String message, final Callback callback) {
        // A new thread per call; the request blocks until the service answers or fails.
        new Thread(() -> {
            boolean sent;
            // An empty "smsserviceurl" makes the request builder throw, which lands in the catch
            // as a failed send.
            String url = AppConfig.getInstance().getStringValue("smsserviceurl");
            try {
                RequestBody body = RequestBody.create(new SmsMessage(phoneNumber, message).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
                Request request = new Request.Builder().url(url).post(body).build();
                // try-with-resources closes the response whether or not the code is valid.
                try (MdcHttpResponse response = MdcHttpClient.getInstance().execute(
                        new MdcHttpRequest(url, request, MdcHttpRequest.RequestHeader.APIKEY))) {
                    sent = response.isValidCode();
                }
            } catch (Exception e) {
                Logger.e(TAG, "sendSms", e);
                sent = false;
            }
            Logger.d(TAG, "sendSms to " + phoneNumber + ": " + (sent ? "sent" : "failed"));
            // Copied because sent is assigned in both try and catch and so cannot be captured by
            // the lambda.
            final boolean ok = sent;
            MUiThread.runOnMainThread(() -> {
                if (ok) callback.onSuccess();
                else callback.onError();
            });
        }, "GoalServiceSendSms").start();
    }
}
