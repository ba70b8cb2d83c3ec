package com.belsaro.mdc.android.goalservices;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;

import stubs.sms.SmsGateway;

/**
 * Sends a text message (the SMS login PIN) through the SMS gateway, off the main thread; the
 * result comes back on the main thread.
 */
public class GoalServiceSendSms {

    private static final String TAG = "GOAL_SERVICE_SEND_SMS";

    /** Result of a send, called on the main thread. */
    public interface Callback {
        void onSuccess();
        void onError();
    }

    public void sendSms(final String phoneNumber, final String message, final Callback callback) {
        new Thread(() -> {
            boolean sent;
            try {
                sent = SmsGateway.send(phoneNumber, message);
            } catch (Exception e) {
                Logger.e(TAG, "sendSms", e);
                sent = false;
            }
            Logger.d(TAG, "sendSms to " + phoneNumber + ": " + (sent ? "sent" : "failed"));
            final boolean ok = sent;
            MUiThread.runOnMainThread(() -> {
                if (ok) callback.onSuccess();
                else callback.onError();
            });
        }, "GoalServiceSendSms").start();
    }
}
