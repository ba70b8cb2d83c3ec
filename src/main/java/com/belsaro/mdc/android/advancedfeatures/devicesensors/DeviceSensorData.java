/*
 * Empty type used as the element type of the lists that DeviceSensorCallback receives.
 */
package com.belsaro.mdc.android.advancedfeatures.devicesensors;

public class DeviceSensorData {
}
