package com.belsaro.mdc.android.advancedfeatures.devicesensors.accelerometer;

import com.belsaro.mdc.android.advancedfeatures.devicesensors.DeviceSensorData;

/**
 * One accelerometer sample: unix time in milliseconds and the acceleration on the three axes (m/s²),
 * as the sensor reported them. Serialized to JSON for the script, so the field names are what it reads.
 */
public class AccelerometerData extends DeviceSensorData {
    /**
     * The field names are the JSON keys; renaming one changes what the script reads.
     */
    private final long time;
    private final float x;
    private final float y;
    private final float z;

    public AccelerometerData(long time, float x, float y, float z) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "AccelerometerData{" + "time=" + time + ", x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
