/*
 * Records accelerometer readings through one shared instance, timestamps them in unix
 * milliseconds, thins them to a minimum interval and hands them in batches to a
 * DeviceSensorCallback. startSensing registers a listener; each event goes through onDataReceived,
 * which buffers it and, at most once per trigger interval, drains the buffer through sendData.
 * Sensing ends on stopSensing or on the first event past the timeout, and the stop flushes what is
 * left.
 */
package com.belsaro.mdc.android.advancedfeatures.devicesensors.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.belsaro.mdc.android.advancedfeatures.devicesensors.DeviceSensorCallback;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccelerometerSensor {

    private final static String LOG_TAG = "devicesensors.accelerometer";
    /**
     * Created when the class loads, from the application instance, so every caller shares one
     * listener, buffer and callback.
     */
    public final static AccelerometerSensor INSTANCE = new AccelerometerSensor(App.getInstance());
    /**
     * Upper bound for stopAfterSeconds, in seconds: one hour gives 3600.
     */
    public final static long MAX_TIMEOUT = TimeUnit.SECONDS.convert(1, TimeUnit.HOURS);

    private final static int MIN_AVG_SAMPLING_MILLIS = 5;
    private final static int MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS = 500;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;

    private final AtomicBoolean isSensing = new AtomicBoolean(false);
    private long mStartTime, mAvgSamplingMs = MIN_AVG_SAMPLING_MILLIS;
    private long mStartTimeBootDelayNanos, mLastDataMillis;
    private long mTimeoutStopTime;
    private long mDataEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;
    private long mDataEventLastTriggeredMillis = 0;
    private DeviceSensorCallback mCallback;
    /**
     * The listener adds to this buffer and sendData drains it, both under its own lock.
     */
    private final ArrayList<AccelerometerData> data = new ArrayList<>();


    /**
     *
     * @param context {@link Context}
     */

    private AccelerometerSensor(Context context) {
        this.mContext = context;
        this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


    /**
     *
     * @param callback instance of {@link DeviceSensorCallback}
     */

    public void setCallback(DeviceSensorCallback callback) {
        this.mCallback = callback;
    }


    private void onDataReceived(long eventTime, float x, float y, float z) {
        // event timestamps are nanoseconds since boot; convert them to unix milliseconds
        long unixTime = (mStartTime + TimeUnit.MILLISECONDS.convert(eventTime - mStartTimeBootDelayNanos, TimeUnit.NANOSECONDS));

        // Drops a sample that comes less than mAvgSamplingMs after the last kept one: with 20 ms
        // and a last kept time of 1000, a sample at 1015 is dropped and one at 1021 is kept.
        if (unixTime - mLastDataMillis < mAvgSamplingMs) {
            return;
        }

        Logger.d(LOG_TAG, String.format("onDataReceived -> unixTime %d, x: %f,y: %f,z: %f", unixTime, x, y, z));

        synchronized (this.data) {
            data.add(new AccelerometerData(unixTime, x, y, z));
            this.mLastDataMillis = unixTime;
        }

        triggerDataChanged();
    }

    private void triggerDataChanged() {
        // Flushes at most once per mDataEventTriggerMillis: with 500 ms, a flush at 10000 allows
        // the next only after 10500.
        if (System.currentTimeMillis() - mDataEventLastTriggeredMillis > mDataEventTriggerMillis) {
            mDataEventLastTriggeredMillis = System.currentTimeMillis();
            sendData();
        }
    }


    /**
     * Send data via callback
     */

    private void sendData() {
        List<AccelerometerData> data;

        synchronized (this.data) {
            // Copies and clears under the lock so samples can keep arriving while the callback
            // runs outside it; an empty copy produces no callback.
            data = (ArrayList<AccelerometerData>) this.data.clone();
            this.data.clear();
        }

        if (data.size() > 0) {
            mCallback.onDataChange((List) data);
        }
    }


    /**
     *
     * @return true if sensing is running
     */

    public boolean isSensing() {
        return this.isSensing.get();
    }


    /**
     * @param avgSamplingMs     milliseconds between samples
     * @param stopAfterSeconds  timeout in seconds, auto closure
     */

    public void startSensing(int avgSamplingMs, int stopAfterSeconds) {
        // Only the call that flips the flag from false to true starts sensing; calls while already
        // sensing are ignored along with their arguments.
        if (!this.isSensing.getAndSet(true)) {
            this.setAvgSamplingMs(avgSamplingMs);

            // Caps the timeout at 3600 seconds and converts it to milliseconds, so 30 becomes
            // 30000; zero or negative puts the stop time at or before the start, so the first
            // event ends sensing.
            long mTimeoutStart = TimeUnit.MILLISECONDS.convert((stopAfterSeconds >= MAX_TIMEOUT)
                    ? MAX_TIMEOUT
                    : stopAfterSeconds, TimeUnit.SECONDS);

            this.mStartTime = System.currentTimeMillis();
            // Boot-clock origin paired with mStartTime, which onDataReceived uses to turn event
            // timestamps into unix time.
            this.mStartTimeBootDelayNanos = SystemClock.elapsedRealtimeNanos();
            // Delays the first batch by a full trigger interval after starting.
            this.mDataEventLastTriggeredMillis = System.currentTimeMillis();
            this.mTimeoutStopTime = this.mStartTime + mTimeoutStart;

            // Registered at the fastest rate; thinning to mAvgSamplingMs happens in
            // onDataReceived.
            this.mSensorManager.registerListener(this.mSensorEventListener, this.mSensor, SensorManager.SENSOR_DELAY_FASTEST);

            // setCallback must be called before starting, since mCallback is used here and in
            // sendData without a null check.
            mCallback.onStartSensing();
        }
    }


    /**
     * Stop sensing, send the remaining data, and release resources
     */

    public void stopSensing() {
        // Only the first stop after a start proceeds, so a timeout stop and an explicit stop do
        // not both flush.
        if (this.isSensing.getAndSet(false)) {
            this.mStartTime = 0;
            this.mTimeoutStopTime = 0;
            this.mSensorManager.unregisterListener(this.mSensorEventListener, this.mSensor);

            sendData();

            mCallback.onStopSensing();
        }
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                onDataReceived(sensorEvent.timestamp, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
            }

            // The timeout is checked only when an event arrives, so sensing ends on the first
            // event past mTimeoutStopTime.
            if (System.currentTimeMillis() > mTimeoutStopTime) {
                stopSensing();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Set the minimum milliseconds interval between sensing
     *
     * @param avgSamplingMs the milliseconds interval
     */

    private void setAvgSamplingMs(int avgSamplingMs) {
        this.mAvgSamplingMs = avgSamplingMs;
        if (this.mAvgSamplingMs < MIN_AVG_SAMPLING_MILLIS) {
            this.mAvgSamplingMs = MIN_AVG_SAMPLING_MILLIS;
        }
    }

    /**
     * Sets the batch interval, raised to at least 500 ms; it takes effect at the next trigger
     * check, even while sensing.
     */
    public void setOnDataChangeEventTriggerMillis(int onDataChangeEventTriggerMillis) {
        this.mDataEventTriggerMillis = onDataChangeEventTriggerMillis;
        if (this.mDataEventTriggerMillis < MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS) {
            this.mDataEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;
        }
    }
}
