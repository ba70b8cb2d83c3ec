/*
 * Holds one route position as latitude, longitude and floor level, with Gson keys for the JSON
 * form. It converts the position to a LatLng and gives the compass bearing to another position
 * through SphericalUtil.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/** A route position: latitude, longitude, floor (z) and the floor's name. */
public class RouteCoordinate {
    @SerializedName("lat")
    double latitude;
    @SerializedName("lng")
    double longitude;
    @SerializedName("zLevel")
    float zIndex;
    @SerializedName("floor_name")
    String floorName;
    @SerializedName("label")
    String label;

    public RouteCoordinate() {
    }

    public RouteCoordinate(double lat, double lng, float zIndex) {
        this.latitude = lat;
        this.longitude = lng;
        this.zIndex = zIndex;
    }

    public RouteCoordinate(Point point) {
        // The floor name stays null here, so getFloorName falls back to the level number.
        this(point.getLat(), point.getLng(), point.getZIndex());
    }

    public double getLat() { return latitude; }
    public double getLng() { return longitude; }
    public float getZIndex() { return zIndex; }
    /**
     * Without a name, the level is cast to int, which truncates toward zero: 2.7 gives "2" and
     * -0.5 gives "0".
     */
    public String getFloorName() { return floorName != null ? floorName : String.valueOf((int) zIndex); }

    public void setLat(double lat) { latitude = lat; }
    public void setLng(double lng) { longitude = lng; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public void setFloorName(String floorName) { this.floorName = floorName; }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /** Heading to another coordinate in degrees [0, 360). */
    public double bearing(RouteCoordinate to) {
        double h = SphericalUtil.computeHeading(getLatLng(), to.getLatLng());
        // computeHeading returns values in [-180, 180); adding 360 to a negative one moves it to
        // [0, 360), so -90 becomes 270.
        return h < 0 ? h + 360 : h;
    }
}
