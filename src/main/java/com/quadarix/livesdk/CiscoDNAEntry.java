/*
 * Gson fills this entry from a "ciscodna" message, and the entry then serves as its own
 * PositionResult. Floor, accuracy and bearing are boxed, so a key missing from the JSON stays
 * null. The has-methods report that null, and the getters turn it into 0. Provider and Android
 * location are transient: Gson skips them, and they are set only after parsing.
 */
package com.quadarix.livesdk;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.quadarix.mapssdk.Point;
import com.quadarix.mapssdk.PositionProvider;
import com.quadarix.mapssdk.PositionResult;

/**
 * A device position published on the "ciscodna" live dataset: the device and tenant ids and the
 * device's position. Wrapped by {@link LiveUpdate#LiveUpdate(CiscoDNAEntry)}, where the entry
 * itself is the update's position result.
 */
class CiscoDNAEntry implements PositionResult {

    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("tenantId")
    private String tennantId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("floorIndex")
    private Integer floor;
    @SerializedName("accuracy")
    private Float accuracy;
    @SerializedName("bearing")
    private Float bearing;

    private transient PositionProvider provider;
    private transient Location androidLocation;

    String getDeviceId() {
        return deviceId;
    }

    String getTennantId() {
        return tennantId;
    }

    @Override
    public void setProvider(PositionProvider provider) {
        this.provider = provider;
    }

    @Override
    public PositionProvider getProvider() {
        return provider;
    }

    @Override
    public Point getPoint() {
        // The three-argument Point is used only when a floor is known. For example, floorIndex 2
        // gives Point(latitude, longitude, 2); otherwise the floorless form is used.
        return floor != null ? new Point(latitude, longitude, floor) : new Point(latitude, longitude);
    }

    @Override
    public void setFloor(int floor) {
        // Once any setter here has been called, its has-method stays true, because nothing resets
        // the boxed field to null.
        this.floor = floor;
    }

    @Override
    public boolean hasFloor() {
        return floor != null;
    }

    @Override
    public int getFloor() {
        // An unknown floor reads as 0, so callers need hasFloor to tell it apart from a real floor
        // 0. The same holds for accuracy and bearing.
        return floor != null ? floor : 0;
    }

    @Override
    public void setAccuracy(float meters) {
        this.accuracy = meters;
    }

    @Override
    public boolean hasAccuracy() {
        return accuracy != null;
    }

    @Override
    public float getAccuracy() {
        return accuracy != null ? accuracy : 0f;
    }

    @Override
    public void setBearing(float degrees) {
        this.bearing = degrees;
    }

    @Override
    public boolean hasBearing() {
        return bearing != null;
    }

    @Override
    public float getBearing() {
        return bearing != null ? bearing : 0f;
    }

    @Override
    public void setAndroidLocation(Location loc) {
        this.androidLocation = loc;
    }

    @Override
    public Location getAndroidLocation() {
        return androidLocation;
    }
}
