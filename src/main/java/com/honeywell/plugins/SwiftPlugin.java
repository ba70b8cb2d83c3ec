package com.honeywell.plugins;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.barcode.HSMDecodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view drawn over the camera preview that gets each frame and its decode results while
 * it is started (PluginManager). finish() ends its session and tells the monitors.
 */
public abstract class SwiftPlugin extends View {
    private final CopyOnWriteArrayList<PluginResultListener> resultListeners = new CopyOnWriteArrayList<>();
    private boolean started;

    protected SwiftPlugin(Context context) {
        super(context);
    }

    public void addResultListener(PluginResultListener listener) {
        if (listener != null && !resultListeners.contains(listener)) resultListeners.add(listener);
    }

    protected List<PluginResultListener> getResultListeners() {
        return new ArrayList<>(resultListeners);
    }

    public boolean isStarted() {
        return started;
    }

    void start() {
        if (started) return;
        started = true;
        onStart();
    }

    void stop() {
        if (!started) return;
        started = false;
        onStop();
    }

    /** Ends this plugin's session: it is stopped and the monitors hear that it found its result. */
    protected void finish() {
        stop();
        signalResultFound(0);
    }

    /** Tells the monitors a result was found, after delayMs. */
    protected void signalResultFound(int delayMs) {
        PluginManager.signalResultFound(delayMs);
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onDecode(HSMDecodeResult[] results) {
    }

    protected void onDecodeFailed() {
    }

    protected void onImage(byte[] image, int width, int height) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
