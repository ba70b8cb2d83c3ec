/*
 * Plain record that pairs a device manufacturer and model with its measured one-meter RSSI; Gson
 * fills it from JSON.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.customdistace;

class Device1MeterRssi {
    public String manufacturer;
    public String model;
    public float rssi;

    @Override
    public String toString() {
        return "Device1MeterRssi{" +
                "manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
