package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

/** Poly-line helpers. */
final class PolyUtil {
    private PolyUtil() {
    }

    /** Distance in meters from p to the segment start-end. */
    static double distanceToLine(LatLng p, LatLng start, LatLng end) {
        // Measured along the sphere from p to the point LatLngProjection returns for the segment.
        LatLng closest = LatLngProjection.closestPoint(p, start, end);
        return SphericalUtil.computeDistanceBetween(p, closest);
    }
}
