/*
 * Stores a point as a GeoJSON-ordered double array, so getLat reads index 1 and getLng index 0,
 * with an optional third slot for the floor. A transient LatLng is cached and rebuilt whenever it
 * no longer matches the array, so setLatLng, setZ and direct writes to coordinates stay
 * consistent; Gson skips the cache because it is transient. Distance and heading go through
 * SphericalUtil on the LatLng, so floors never affect them.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

import java.util.Locale;

/**
 * A GeoJSON point: coordinates are [longitude, latitude] or [longitude, latitude, z] where z is the floor index.
 */
public class Point extends Geometry {
    static final double EARTH_RADIUS = 6371009.0;

    @SerializedName("coordinates")
    double[] coordinates;

    private transient LatLng latLng;

    public Point() {
        iType = TYPE_POINT;
        type = "Point";
        coordinates = new double[]{0, 0};
    }

    /**
     * Arguments come as lat, lng but are stored as lng, lat; e.g. Point(55.0, 12.0) stores [12.0,
     * 55.0].
     */
    public Point(double lat, double lng) {
        this();
        coordinates = new double[]{lng, lat};
    }

    /**
     * z is kept as a double in the third slot; getZIndex rounds it when a floor number is needed.
     */
    public Point(double lat, double lng, double z) {
        this();
        coordinates = new double[]{lng, lat, z};
    }

    public Point(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public Point(LatLng latLng, int zIndex) {
        this(latLng.latitude, latLng.longitude, zIndex);
    }

    public double getLat() {
        return coordinates[1];
    }

    public double getLng() {
        return coordinates[0];
    }

    /**
     * A two-element array has no floor and reads as 0.
     */
    public double getZ() {
        return coordinates.length > 2 ? coordinates[2] : 0;
    }

    /** The floor index, 0 when the point has no z. */
    public int getZIndex() {
        // Rounds rather than truncates: z 2.6 gives floor 3, z -0.4 gives 0.
        return (int) Math.round(getZ());
    }

    public void setZ(double z) {
        // A two-element array is replaced by a new three-element one; an existing third slot is
        // overwritten in place.
        if (coordinates.length < 3) {
            coordinates = new double[]{coordinates[0], coordinates[1], z};
        } else {
            coordinates[2] = z;
        }
    }

    public void setZ(int z) {
        setZ((double) z);
    }

    /**
     * Writes both the array and the cache so getLatLng returns this same LatLng without
     * rebuilding; z is left as it was.
     */
    public void setLatLng(LatLng latLng) {
        coordinates[0] = latLng.longitude;
        coordinates[1] = latLng.latitude;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        // Rebuilds when the cache is empty or differs from the array, e.g. after clearCache or a
        // direct write to coordinates.
        if (latLng == null || latLng.latitude != coordinates[1] || latLng.longitude != coordinates[0]) {
            latLng = new LatLng(coordinates[1], coordinates[0]);
        }
        return latLng;
    }

    /** Great-circle distance in meters (floors are not counted). */
    public double distanceTo(Point other) {
        return SphericalUtil.computeDistanceBetween(getLatLng(), other.getLatLng());
    }

    /** Initial bearing from this point to the other, in degrees [-180, 180). */
    public double angleBetween(Point other) {
        return SphericalUtil.computeHeading(getLatLng(), other.getLatLng());
    }

    MICoordinate toMICoordinate() {
        return new MICoordinate(getLat(), getLng());
    }

    @Override
    MICoordinateBounds toMICoordinateBounds() {
        MICoordinate c = toMICoordinate();
        return new MICoordinateBounds(c, c);
    }

    @Override
    public boolean isInside(LatLng latLng) {
        // Only an exactly equal lat and lng counts as inside; a point a tiny fraction of a degree
        // away does not.
        return latLng != null && latLng.latitude == getLat() && latLng.longitude == getLng();
    }

    @Override
    void clearCache() {
        latLng = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        // Floors are compared too, so (55, 12, 0) and (55, 12, 1) differ; a point without z equals
        // one with z 0 because getZ returns 0 for both.
        return p.getLat() == getLat() && p.getLng() == getLng() && p.getZ() == getZ();
    }

    @Override
    public int hashCode() {
        // Leaves z out, which stays consistent with equals because equal points always share lat
        // and lng.
        return Double.valueOf(getLat()).hashCode() * 31 + Double.valueOf(getLng()).hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Point(%.7f, %.7f, %s)", getLat(), getLng(), coordinates.length > 2 ? String.valueOf(getZ()) : "-");
    }
}
