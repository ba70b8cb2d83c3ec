/*
 * Does spherical earth geometry on LatLngs, with distances in meters through Point.EARTH_RADIUS.
 * It computes great-circle distance, initial heading, the point reached from a start, heading and
 * distance, and the area enclosed by a path. All angles are converted to radians for the math and
 * back to degrees for results.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** Spherical geometry on LatLngs (meters, degrees), as in the maps utility library. */
final class SphericalUtil {
    private SphericalUtil() {
    }

    static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.longitude - from.longitude);
        // Haversine term: the squared half-chord between the two points on a unit sphere.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(h) slightly above 1, and asin would then return NaN, so it is
        // capped.
        return 2 * Point.EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double distanceTo(LatLng from, LatLng to) {
        return computeDistanceBetween(from, to);
    }

    /** Heading from one position to another, degrees in [-180, 180). */
    static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng));
        double deg = Math.toDegrees(heading);
        // Wraps the atan2 result into [-180, 180): 180 becomes (360 % 360 + 360) % 360 - 180 =
        // -180, and -90 stays -90.
        return ((deg + 180) % 360 + 360) % 360 - 180;
    }

    /** The position reached going distance meters from a position along a heading (degrees clockwise from north). */
    static LatLng computeOffset(LatLng from, double distance, double heading) {
        // The distance becomes an angle at the earth's center, in radians.
        double d = distance / Point.EARTH_RADIUS;
        double h = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude), lng1 = Math.toRadians(from.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(h));
        double lng2 = lng1 + Math.atan2(Math.sin(h) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    /** Area of a closed path on the sphere, in square meters. */
    static double computeArea(List<LatLng> path) {
        int size = path.size();
        // Fewer than three points enclose nothing, so the area is 0.
        if (size < 3) return 0;
        double total = 0;
        // Starting from the last point makes the first pass add the closing edge from the last
        // point back to the first.
        LatLng prev = path.get(size - 1);
        double prevTanLat = Math.tan((Math.PI / 2 - Math.toRadians(prev.latitude)) / 2);
        double prevLng = Math.toRadians(prev.longitude);
        for (LatLng p : path) {
            double tanLat = Math.tan((Math.PI / 2 - Math.toRadians(p.latitude)) / 2);
            double lng = Math.toRadians(p.longitude);
            double dLng = lng - prevLng;
            double t = tanLat * prevTanLat;
            // Adds the signed spherical excess of the triangle that this edge forms with the pole,
            // using the tangent of half of each point's polar angle.
            total += 2 * Math.atan2(t * Math.sin(dLng), 1 + t * Math.cos(dLng));
            prevTanLat = tanLat;
            prevLng = lng;
        }
        // The absolute value makes clockwise and counter-clockwise paths give the same area.
        return Math.abs(total * Point.EARTH_RADIUS * Point.EARTH_RADIUS);
    }
}
