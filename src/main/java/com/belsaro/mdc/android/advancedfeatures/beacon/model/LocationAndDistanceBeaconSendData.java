/*
 * Immutable record of one beacon reading: identifiers, RSSI, distance, timestamp, an extra-data
 * string and a type tag. The identifier getters normalize on each read, while toString shows the
 * values as they were stored.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.model;

import com.belsaro.android.lib.util.StringUtils;

public class LocationAndDistanceBeaconSendData {

    /**
     * Tags meant for the type field; the constructor does not check that the type passed in is one
     * of them.
     */
    public static final String TYPE_DISTANCE = "DISTANCE";
    public static final String TYPE_LOCATION = "LOCATION";

    private String uuid;
    private String major;
    private String minor;
    private double rssi;
    private double distance;
    private long ts;
    private String extraData;
    private String type;

    public LocationAndDistanceBeaconSendData(String uuid, String major, String minor, double rssi, double distance, long ts, String extraData, String type) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.distance = distance;
        this.ts = ts;
        this.extraData = extraData;
        this.type = type;
    }

    /**
     * Trimmed and upper-cased on each call, so ids that differ only in case or surrounding
     * whitespace read the same; the stored field stays unchanged.
     */
    public String getUuid() {
        return StringUtils.trim(uuid).toUpperCase();
    }

    public String getMajor() {
        return StringUtils.trim(major).toUpperCase();
    }

    public String getMinor() {
        return StringUtils.trim(minor).toUpperCase();
    }

    public double getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }

    public long getTs() {
        return ts;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LocationAndDistanceBeaconSendData{" +
                "uuid='" + uuid + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                ", rssi=" + rssi +
                ", distance=" + distance +
                ", ts=" + ts +
                ", extraData='" + extraData + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
