/*
 * Flat-earth approximations for venue-sized extents. Degrees are converted to meters, and
 * longitude is further scaled by the cosine of a per-thread reference latitude. Callers take the
 * thread's instance from get() and call updateReferenceLatitude before using the distance or area
 * methods, which all reuse that scale until it changes.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

/**
 * Equirectangular approximations around a reference latitude: cheap distances and areas for the small extents
 * of a venue. Distances in meters, areas in square meters.
 */
final class FastSphericalUtils {
    /**
     * Meters per degree of arc on a sphere of Point.EARTH_RADIUS.
     */
    private static final double METERS_PER_DEGREE = Math.PI * Point.EARTH_RADIUS / 180.0;
    /**
     * One instance per thread, so a latitude set on one thread leaves other threads' results
     * alone.
     */
    private static final ThreadLocal<FastSphericalUtils> INSTANCE = new ThreadLocal<FastSphericalUtils>() {
        @Override
        protected FastSphericalUtils initialValue() {
            return new FastSphericalUtils();
        }
    };

    /**
     * 1.0 until updated, which is the scaling at the equator.
     */
    private double lngScale = 1.0;

    FastSphericalUtils() {
    }

    static FastSphericalUtils get() {
        return INSTANCE.get();
    }

    FastSphericalUtils updateReferenceLatitude(double latitude) {
        lngScale = Math.cos(Math.toRadians(latitude));
        return this;
    }

    double sqrDistance(double lat1, double lng1, double lat2, double lng2) {
        double dy = (lat2 - lat1) * METERS_PER_DEGREE;
        double dx = (lng2 - lng1) * METERS_PER_DEGREE * lngScale;
        return dx * dx + dy * dy;
    }

    double manhattanDistance(LatLng a, LatLng b) {
        return Math.abs(b.latitude - a.latitude) * METERS_PER_DEGREE
                + Math.abs(b.longitude - a.longitude) * METERS_PER_DEGREE * lngScale;
    }

    /** Area of a polygon (rings of [lng, lat]; holes subtracted). */
    double area(double[][][] rings) {
        if (rings == null || rings.length == 0) return 0;
        double total = ringArea(rings[0]);
        for (int i = 1; i < rings.length; i++) total -= ringArea(rings[i]);
        // Clamped, so holes larger than the outer ring give 0 rather than a negative area.
        return Math.max(0, total);
    }

    private double ringArea(double[][] ring) {
        double sum = 0;
        // j trails i by one and starts at the last vertex, so the closing edge is summed too.
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            double xi = ring[i][0] * METERS_PER_DEGREE * lngScale, yi = ring[i][1] * METERS_PER_DEGREE;
            double xj = ring[j][0] * METERS_PER_DEGREE * lngScale, yj = ring[j][1] * METERS_PER_DEGREE;
            sum += xj * yi - xi * yj;
        }
        return Math.abs(sum) * 0.5;
    }
}
