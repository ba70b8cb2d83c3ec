/*
 * Immutable holder for a single integer battery value.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.model;

public class BeaconExtraData {
    private int battery;

    public BeaconExtraData(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }
}
