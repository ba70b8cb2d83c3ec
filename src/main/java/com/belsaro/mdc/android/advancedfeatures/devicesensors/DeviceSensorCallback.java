package com.belsaro.mdc.android.advancedfeatures.devicesensors;

import java.util.List;

/**
 * Receives the sensing lifecycle events and batches of collected samples.
 */
public interface DeviceSensorCallback {

    void onStartSensing();

    void onStopSensing();

    /**
     *
     * @param data list of {@link DeviceSensorData}
     */
    void onDataChange(List<DeviceSensorData> data);

}
