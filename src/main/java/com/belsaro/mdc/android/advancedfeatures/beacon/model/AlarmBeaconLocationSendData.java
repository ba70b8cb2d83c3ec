/*
 * Serializable snapshot of a position fix (time, zone, coordinates, altitude, speed, accuracies,
 * hidden flag) plus free-form string extras, always reporting the alarm location type. Values come
 * in through the constructor or setters and are read back through getters. Extras can only be
 * added, and they are exposed only as one formatted string by getExtra, which toString also uses.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.model;

import java.io.Serializable;
import java.util.HashMap;

public class AlarmBeaconLocationSendData implements Serializable {

    private long mMillis = 0;
    private String mTimeZone = "";
    private double mLatitude = 0;
    private double mLongitude = 0;
    private double mAltitude = 0;
    private double mSpeed = 0;
    private boolean mHidden = false;
    private double mHorizontalAccuracy = 0;
    private double mVerticalAccuracy = 0;
    /**
     * Keys are unique, so adding an existing key replaces its earlier value.
     */
    private HashMap<String, String> hmExtra = new HashMap<String, String>();

    /**
     * Fixed so that serialized instances stay readable across compatible changes to this class.
     */
    private static final long serialVersionUID = 917190974207523467L;

    /**
     * getLocationType returns this for every instance, whatever its data.
     */
    public static final int LOCATION_TYPE_ALARM = 40;

    /**
     * Leaves every field at its declared default: zero, false, an empty time zone and no extras.
     */
    public AlarmBeaconLocationSendData() {
    }

    public AlarmBeaconLocationSendData(long mMillis, String mTimeZone, double mLatitude, double mLongitude, double mAltitude, double mSpeed, boolean mHidden, double mHorizontalAccuracy, double mVerticalAccuracy) {
        this.mMillis = mMillis;
        this.mTimeZone = mTimeZone;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mAltitude = mAltitude;
        this.mSpeed = mSpeed;
        this.mHidden = mHidden;
        this.mHorizontalAccuracy = mHorizontalAccuracy;
        this.mVerticalAccuracy = mVerticalAccuracy;
    }

    public void addExtra(String key, String value) {
        hmExtra.put(key, value);
    }

    public long getMillis() {
        return mMillis;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public double getHorizontalAccuracy() {
        return mHorizontalAccuracy;
    }

    public double getVerticalAccuracy() {
        return mVerticalAccuracy;
    }

    /**
     * Renders extras as key:"value" pairs joined by ", " inside braces, e.g. {a:"1", b:"2"}, in
     * HashMap iteration order. With no extras it returns an empty string rather than {}.
     */
    public String getExtra() {
        StringBuilder strBuilder = new StringBuilder();
        if (hmExtra.size() > 0) {
            strBuilder.append("{");
            int count = 0;
            for (String key : hmExtra.keySet()) {
                // The separator goes before every pair except the first.
                if (count > 0) {
                    strBuilder.append(", ");
                }

                strBuilder.append(key);
                strBuilder.append(":\"");
                strBuilder.append(hmExtra.get(key));
                strBuilder.append("\"");
                count++;
            }
            strBuilder.append("}");
        }
        return strBuilder.toString();
    }

    public void setMillis(long mMillis) {
        this.mMillis = mMillis;
    }

    public void setTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    public void setSpeed(double mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setHidden(boolean mHidden) {
        this.mHidden = mHidden;
    }

    public void setHorizontalAccuracy(double mHorizontalAccuracy) {
        this.mHorizontalAccuracy = mHorizontalAccuracy;
    }

    public void setVerticalAccuracy(double mVerticalAccuracy) {
        this.mVerticalAccuracy = mVerticalAccuracy;
    }


    @Override
    public String toString() {
        // Prints under the LocationData label and shows the extras through getExtra, so an empty
        // map appears as nothing after hmExtra=.
        return "LocationData{" +
                "mMillis=" + mMillis +
                ", mTimeZone='" + mTimeZone + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAltitude=" + mAltitude +
                ", mSpeed=" + mSpeed +
                ", mHidden=" + mHidden +
                ", mHorizontalAccuracy=" + mHorizontalAccuracy +
                ", mVerticalAccuracy=" + mVerticalAccuracy +
                ", hmExtra=" + getExtra() +
                '}';
    }

    public int getLocationType() {
        return LOCATION_TYPE_ALARM;
    }
}
