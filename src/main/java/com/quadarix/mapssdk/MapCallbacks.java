/*
 * Interface that the MapControl's listeners and overlays call on its map display controller.
 * Through it they read the locations in view, the camera position and the visible locations,
 * redraw or refresh the map, animate the camera, resolve a marker to its location or click
 * listener, and look up the venue at the camera target. It declares methods only.
 */
package com.quadarix.mapssdk;

import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

/**
 * Calls from the MapControl's listeners and overlays into its map display controller.
 */
interface MapCallbacks {
    SparseArray<MPLocation> getLocationsInView();

    void doInitialMapControllerSetup(MIError error);

    void updateMap(boolean clearLocations);

    /**
     * Resolves a Google Maps marker back to the location it shows.
     */
    MPLocation getLocation(Marker marker);

    GoogleMap.OnMarkerClickListener getMarkerClickListener(String locationId);

    void animateCamera(CameraUpdate update);

    /**
     * @param reason 0 move started (motionDir = GoogleMap's reason), 1 move, 2 move canceled, 3 idle
     */
    void updateFromCameraEvent(int reason, int motionDir);

    boolean refreshMap(int reason);

    void updateVisibilityOfSelection();

    boolean canUpdateMarkersOnTheMap();

    /**
     * The result is delivered through the listener, not returned.
     */
    void getCurrentVenueAtCameraTarget(OnVenueFoundAtCameraTargetListener listener);

    View getView();

    CameraPosition getMapCameraCurrentPosition();

    List<MPLocation> getCurrentVisibleLocations();
}
