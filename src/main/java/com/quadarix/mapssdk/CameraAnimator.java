package com.quadarix.mapssdk;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Moves the camera to a selected location.
 */
final class CameraAnimator {

    private CameraAnimator() {
    }

    /**
     * @param map      the map
     * @param current  the current camera position (its tilt and bearing are kept)
     * @param target   where to center
     * @param animate  animate the move (true) or jump (false)
     * @param zoom     the zoom to go to; 0 keeps the current zoom
     * @param duration the animation time in ms
     * @param callback told when the move ends (also when it jumps)
     */
    static void animate(GoogleMap map, CameraPosition current, Point target, boolean animate, float zoom,
                        int duration, GoogleMap.CancelableCallback callback) {
        if (map == null || target == null) {
            if (callback != null) {
                // onCancel when nothing can move, so the caller always hears back.
                callback.onCancel();
            }
            return;
        }
        // Building from current keeps its tilt, bearing and zoom.
        CameraPosition.Builder builder = current != null ? CameraPosition.builder(current) : CameraPosition.builder();
        builder.target(target.getLatLng());
        if (zoom > 0f) {
            builder.zoom(zoom);
        } else if (current == null) {
            // With no current position and no zoom given, 17 is used.
            builder.zoom(17f);
        }
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());
        // A duration of 0 or less jumps.
        if (animate && duration > 0) {
            map.animateCamera(update, duration, callback);
        } else {
            map.moveCamera(update);
            // moveCamera takes no callback, so onFinish is called here, before this method
            // returns.
            if (callback != null) {
                callback.onFinish();
            }
        }
    }
}
