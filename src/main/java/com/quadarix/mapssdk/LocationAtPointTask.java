package com.quadarix.mapssdk;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Finds the location under a map click (the same hit test as LocationTapTask: the nearest shown
 * location within 24 dp around the point on the given floor), tells the result listener of it
 * (null when none), and then, unless the listener handled it, the app's map click listener.
 */
final class LocationAtPointTask implements Runnable {
    private final LocationTapTask tapTask;

    LocationAtPointTask(final LatLng latLng, Projection projection, final OnLocationUtilResultListener resultListener,
                        Context context, int floor, SparseArray<MPLocation> locationsInView,
                        final OnMapClickListener mapClickListener) {
        // Replaces the tap task's selection handling: the first location in the hit list is the
        // one reported.
        OnMapClickListener hitListener = (point, locations) -> {
            MPLocation first = (locations == null || locations.isEmpty()) ? null : locations.get(0);
            // A true result from the result listener keeps the app's map click listener from being
            // called.
            boolean handled = resultListener != null && resultListener.onLocationUtilResult(first);
            if (!handled && mapClickListener != null) {
                mapClickListener.onMapClick(point, locations);
            }
            // the tap task must not go on to its own selection listener
            return true;
        };
        this.tapTask = new LocationTapTask(latLng, projection, null, context, floor, locationsInView, hitListener);
    }

    @Override
    public void run() {
        // Runs the hit test on the calling thread.
        tapTask.run();
    }
}
