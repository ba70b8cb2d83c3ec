/*
 * Lets scripts drive the accelerometer through the shared AccelerometerSensor instance. The sensor
 * type is passed as a string, and "accelerometer" is the only type recognized. The constructor
 * installs a callback on that instance, and the callback forwards every data, start and stop
 * notification to the listener as a device-sensor event. Each event carries the sensor name, a
 * kind ("data", "start_sensing" or "stop_sensing") and a JSON payload that is empty except for
 * data.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.devicesensors.DeviceSensorCallback;
import com.belsaro.mdc.android.advancedfeatures.devicesensors.DeviceSensorData;
import com.belsaro.mdc.android.advancedfeatures.devicesensors.accelerometer.AccelerometerSensor;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.util.List;

public class JSMDeviceSensors extends AJSM {

    /**
     * Lower bound for the data-change trigger interval, in milliseconds.
     */
    private static final int MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS = 500;

    /**
     * Starts at the minimum and can only be raised through setOnDataChangeEventTriggerMillis.
     */
    private int mOnDataChangeEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;
    private Gson gson = new GsonBuilder().create();

    public JSMDeviceSensors(JSEvaluator jsEvaluator, FrmMdcApp frmMain, JSMEventListener listener) {
        super(jsEvaluator, frmMain, listener);
        // The callback is set on the singleton sensor while this bridge is being built.
        AccelerometerSensor.INSTANCE.setCallback(mAccelerometerCallback);
    }

    private final DeviceSensorCallback mAccelerometerCallback = new DeviceSensorCallback() {
        @Override
        public void onDataChange(List<DeviceSensorData> list) {
            // The batch of samples is sent as one Gson JSON array string.
            fireJSMEvent(JSMEventID.EVENT_ID_JSMDEVICESENSOR_EVENT_CALLBACK, null, "accelerometer", "data", gson.toJson(list));
        }

        @Override
        public void onStartSensing() {
            fireJSMEvent(JSMEventID.EVENT_ID_JSMDEVICESENSOR_EVENT_CALLBACK, null, "accelerometer", "start_sensing", "");
        }

        @Override
        public void onStopSensing() {
            fireJSMEvent(JSMEventID.EVENT_ID_JSMDEVICESENSOR_EVENT_CALLBACK, null, "accelerometer", "stop_sensing", "");
        }
    };

    @JavascriptInterface
    public boolean isSensing(String sensorType) {
        // An unrecognized sensor type returns false.
        switch (sensorType) {
            case "accelerometer":
                return AccelerometerSensor.INSTANCE.isSensing();
        }
        return false;
    }

    @JavascriptInterface
    public void startSensing(String sensorType, int numberOfSamples, int sampleTriggerSeconds) {
        // Only "accelerometer" starts a sensor, passing on the sample count and the trigger
        // seconds. Other types do nothing.
        switch (sensorType) {
            case "accelerometer":
                AccelerometerSensor.INSTANCE.startSensing(numberOfSamples, sampleTriggerSeconds);
        }
    }

    @JavascriptInterface
    public void stopSensing(String sensorType) {
        switch (sensorType) {
            case "accelerometer":
                AccelerometerSensor.INSTANCE.stopSensing();
                break;
        }
    }

    @JavascriptInterface
    public void setOnDataChangeEventTriggerMillis(int millis) {
        mOnDataChangeEventTriggerMillis = millis;
        if (mOnDataChangeEventTriggerMillis < MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS) {
            mOnDataChangeEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;
        }
    }

    /**
     * Name of this Java Script Method
     *
     * @return string
     */
    public final static String getName() {
        return "JSMDeviceSensors";
    }

}
