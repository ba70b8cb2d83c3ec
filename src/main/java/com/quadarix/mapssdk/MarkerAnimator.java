/*
 * Moves a marker linearly from its current position to a target over a duration, and computes
 * intermediate positions with longitude wrapping.
 */
package com.quadarix.mapssdk;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker to a new position over a given time (live position updates).
 */
final class MarkerAnimator {

    private MarkerAnimator() {
    }

    static void animateMarker(final Marker marker, final LatLng target, int durationMs) {
        final LatLng start = marker.getPosition();
        // With no start position, or a non-positive duration, the marker jumps straight to the
        // target.
        if (start == null || durationMs <= 0) {
            marker.setPosition(target);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // The fraction runs from 0 to 1 linearly, so each frame places the marker that share
            // of the way along.
            float t = animation.getAnimatedFraction();
            marker.setPosition(interpolate(start, target, t));
        });
        animator.start();
    }

    static LatLng interpolate(LatLng from, LatLng to, float fraction) {
        double lat = from.latitude + (to.latitude - from.latitude) * fraction;
        double lngDelta = to.longitude - from.longitude;
        // take the short way round the antimeridian
        if (Math.abs(lngDelta) > 180) {
            // Example: from 170 to -170 the delta is -340, which becomes 20, so halfway lands at
            // 180.
            lngDelta -= Math.signum(lngDelta) * 360;
        }
        return new LatLng(lat, from.longitude + lngDelta * fraction);
    }
}
