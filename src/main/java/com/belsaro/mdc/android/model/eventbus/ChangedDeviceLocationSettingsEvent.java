package com.belsaro.mdc.android.model.eventbus;

/**
 * Notifies that the device location settings have changed ("android.location.MODE_CHANGED"),
 * so that the GPS module can be started or stopped according to the defined rules and device settings.
 */
public class ChangedDeviceLocationSettingsEvent {

}
