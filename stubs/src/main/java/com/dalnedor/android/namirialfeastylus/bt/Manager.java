// Stand-in for the Bluetooth stylus SDK's Manager (com.dalnedor.android.namirialfeastylus.bt), a device library
// no registry serves. It turns the touches a signature view forwards into StylusMotionEvents and calls the view back;
// no stylus is paired, so no device is selected and the pressure is the touch's own.
package com.dalnedor.android.namirialfeastylus.bt;

import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class Manager {

    /** Receives the stylus events of the touches it forwarded. */
    public interface StylusViewEventListener {
        void onStylusMotionEvent(StylusMotionEvent event);
    }

    /** A touch sample with its batched history, pressure in 0..1. */
    public static class StylusMotionEvent {
        public int type;
        public float x;
        public float y;
        public float pressure;
        public long time;
        private final float[] historyX;
        private final float[] historyY;
        private final float[] historyPressure;
        private final long[] historyTime;

        public StylusMotionEvent(int type, float x, float y, float pressure, long time,
                                 float[] historyX, float[] historyY, float[] historyPressure, long[] historyTime) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.time = time;
            this.historyX = historyX;
            this.historyY = historyY;
            this.historyPressure = historyPressure;
            this.historyTime = historyTime;
        }

        public int getHistorySize() {
            return historyX.length;
        }

        public float getHistoricalX(int i) {
            return historyX[i];
        }

        public float getHistoricalY(int i) {
            return historyY[i];
        }

        public float getHistoricalPressure(int i) {
            return historyPressure[i];
        }

        public long getHistoricalEventTime(int i) {
            return historyTime[i];
        }
    }

    private static Manager sInstance;

    private WeakReference<StylusViewEventListener> mListener = new WeakReference<>(null);
    private Device mSelected;

    public static synchronized Manager getInstance() {
        if (sInstance == null) {
            sInstance = new Manager();
        }
        return sInstance;
    }

    public void registerForStylusMotionEventNotification(StylusViewEventListener listener) {
        mListener = new WeakReference<>(listener);
    }

    public boolean isADeviceSelected() {
        return mSelected != null;
    }

    public Device getSelectedDevice() {
        return mSelected;
    }

    /** A touch on the signature view: passed on as a stylus event to the registered view. */
    public void registerMotionEvent(MotionEvent event) {
        StylusViewEventListener listener = mListener.get();
        if (listener == null) {
            return;
        }
        int n = event.getHistorySize();
        float[] hx = new float[n], hy = new float[n], hp = new float[n];
        long[] ht = new long[n];
        for (int i = 0; i < n; i++) {
            hx[i] = event.getHistoricalX(i);
            hy[i] = event.getHistoricalY(i);
            hp[i] = event.getHistoricalPressure(i);
            ht[i] = event.getHistoricalEventTime(i);
        }
        listener.onStylusMotionEvent(new StylusMotionEvent(event.getActionMasked(), event.getX(), event.getY(),
                event.getPressure(), event.getEventTime(), hx, hy, hp, ht));
    }
}
