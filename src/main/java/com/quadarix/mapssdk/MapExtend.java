/*
 * A latitude/longitude rectangle in degrees. It tests whether points or locations fall inside and
 * converts to MICoordinateBounds.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

/** A lat/lng rectangle (north, east, south, west in degrees). */
public class MapExtend {
    double north;
    double east;
    double south;
    double west;

    public MapExtend(LatLng southWest, LatLng northEast) {
        // The corners may come in any order, since each side takes the max or min of both.
        north = Math.max(southWest.latitude, northEast.latitude);
        south = Math.min(southWest.latitude, northEast.latitude);
        east = Math.max(southWest.longitude, northEast.longitude);
        west = Math.min(southWest.longitude, northEast.longitude);
    }

    public MapExtend(LatLngBounds bounds) {
        this(bounds.southwest, bounds.northeast);
    }

    public MapExtend(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /** Area in square degrees. */
    final double area() {
        // Example: north 10, south 8, east 5, west 2 gives 2 × 3 = 6.
        return Math.abs(north - south) * Math.abs(east - west);
    }

    final boolean isInside(LatLng p) {
        // Points on an edge count as inside.
        return p.latitude <= north && p.latitude >= south && p.longitude <= east && p.longitude >= west;
    }

    final boolean isInside(MPLocation location) {
        // A null location, or one without a LatLng, is outside.
        return location != null && location.getLatLng() != null && isInside(location.getLatLng());
    }

    final MICoordinateBounds toMICoordinateBounds() {
        // This passes the northeast corner first, then the southwest.
        return new MICoordinateBounds(new MICoordinate(north, east), new MICoordinate(south, west));
    }
}
