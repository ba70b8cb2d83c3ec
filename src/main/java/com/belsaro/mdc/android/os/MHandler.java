/*
 * Wraps an Android Handler so callers can subclass a plain class and override handleMessage
 * instead of extending Handler. Each instance owns one MHandlerCallback, which passes every
 * delivered message through an anonymous HandleCallback back to this object's handleMessage. The
 * send, post, remove and obtain methods delegate directly to that handler, so messages and
 * runnables run on the looper chosen at construction. The static helpers create a temporary
 * instance on the calling thread's looper for one-off posts.
 */
package com.belsaro.mdc.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Wrapper of handler
 */
public class MHandler {
    private Handler mHandler;

    /**
     * Field initializers run before constructor bodies, so this callback already exists when
     * either constructor passes it to MHandlerCallback.
     */
    private final MHandlerCallback.HandleCallback mHandleCallback = new MHandlerCallback.HandleCallback() {
        @Override
        public void handleMessage(Message msg) {
            MHandler.this.handleMessage(msg);
        }
    };

    /**
     * With no looper given, the handler binds to the constructing thread's looper, so that thread
     * must have one.
     */
    public MHandler() {
        mHandler = new MHandlerCallback(mHandleCallback);
    }
    public MHandler(Looper looper) {
        mHandler = new MHandlerCallback(looper,  mHandleCallback);
    }

    /**
     * The runnable runs on the calling thread's looper after the delay; the temporary instance is
     * not returned, so this post cannot later be removed through it.
     */
    public static void uPostDelayed(Runnable runnable, long delayMillis) {
        MHandler MHandler = new MHandler();
        MHandler.postDelayed(runnable, delayMillis);
    }

    public static void uPost(Runnable runnable) {
        MHandler MHandler = new MHandler();
        MHandler.post(runnable);
    }

    /**
     * Does nothing by default; subclasses override it to receive messages sent through this
     * instance, on the handler's looper thread.
     */
    public void handleMessage(Message msg) { }

    public void sendMessage(Message msg){
        mHandler.sendMessage(msg);
    }

    public void sendMessageDelayed(Message message, long delayMillis) {
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    public void sendEmptyMessage() {
        mHandler.sendEmptyMessage(0);
    }

    public void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    // Posts the runnable to the handler, or runs it immediately on the calling thread
    public void postOrRun(Runnable runnable, boolean onUIThread) {
        // When onUIThread is false, the runnable runs synchronously before this call returns, not
        // on the handler's looper.
        if (onUIThread)
            post(runnable);
        else
            runnable.run();
    }

    // Posts the runnable delayed to the handler, or runs it immediately on the calling thread
    public void postOrRun(Runnable runnable, boolean onUIThread, long delayMillis) {
        if (onUIThread)
            postDelayed(runnable, delayMillis);
        else
            runnable.run();
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    public void removeCallbacksAndMessages(Object object) {
        mHandler.removeCallbacksAndMessages(object);
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }
    public Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    public Message obtainMessage(Object object) {
        Message msg = obtainMessage();
        msg.obj = object;
        return msg;
    }

    public final Message obtainMessage(int what, Object obj) {
        return mHandler.obtainMessage(what, obj);
    }

    public final Message obtainMessage(int what, int arg1, int arg2) {
        return mHandler.obtainMessage(what, arg1, arg2);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return mHandler.obtainMessage(what, arg1, arg2, obj);
    }

}
