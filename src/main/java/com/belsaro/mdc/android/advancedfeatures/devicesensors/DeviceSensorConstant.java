/*
 * String names for the supported sensor type, accelerometer, and for the start, stop and data
 * event types used by the device sensor code.
 */
package com.belsaro.mdc.android.advancedfeatures.devicesensors;

public class DeviceSensorConstant {

    /**
     * Supported sensor types: accelerometer
     */

    public static final String SENSOR_TYPE_ACCELEROMETER = "accelerometer";

    /**
     * Event types
     */

    public static final String EVENT_TYPE_STOP_SENSING = "stop_sensing";

    public static final String EVENT_TYPE_START_SENSING = "start_sensing";

    public static final String EVENT_TYPE_DATA = "data";

}
