/*
 * Handler subclass that hands every message it receives to a HandleCallback, which lets MHandler
 * receive messages without extending Handler.
 */
package com.belsaro.mdc.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MHandlerCallback extends Handler {
    private HandleCallback mHandleCalback;

    MHandlerCallback(Looper looper, HandleCallback handleCallback) {
        super(looper);
        this.mHandleCalback = handleCallback;
    }

    /**
     * Binds to the constructing thread's looper.
     */
    MHandlerCallback(HandleCallback handleCallback) {
        this.mHandleCalback = handleCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        mHandleCalback.handleMessage(msg);
    }

    public interface HandleCallback {
        void handleMessage(Message msg);
    }
}
