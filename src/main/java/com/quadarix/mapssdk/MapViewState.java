/*
 * Holds the live map state for one MapControl around a Google Map: camera, projection, building,
 * selection, position result, visible locations and clusters. setMap must supply a map before
 * updateCameraPosition or updateProjection read it, and getVisibleBounds uses the projection they
 * leave. Building and selection changes go through setters that notify the building listener or
 * flip the selected flag on locations. A new position result is pushed to the floor selector and
 * the position indicator.
 */
package com.quadarix.mapssdk;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

class MapViewState extends MapState {

    GoogleMap map;
    CameraPosition cameraPosition;
    float zoom;
    LatLng lastLatLng;
    int lastFloor;

    boolean zoomChanged;
    boolean locationsDirty;
    boolean clustersDirty;
    boolean pendingUpdate;
    boolean mapReady;
    boolean cameraMoving;

    Venue venue;

    Building building;
    MPLocation selectedLocation;
    PositionResult positionResult;
    boolean userPositionShown;

    List<MPLocation> visibleLocations;
    List<MPLocationCluster> clusters;

    boolean projectionValid;
    boolean trackingPaused; // cleared whenever tracking is switched on or off

    MapControl mapControl;

    static final String TAG = "bq";

    MapViewState(MapControl mapControl) {
        this.clusters = new ArrayList<>();
        this.mapControl = mapControl;
        this.visibleLocations = new ArrayList<>();
        this.lastFloor = Integer.MAX_VALUE;
    }

    public final void setMap(GoogleMap map) {
        this.map = map;

        if (map != null) {
            // The camera and projection are refreshed first, so getZoom and getVisibleBounds
            // reflect the new map right away.
            updateCameraPosition();
            updateProjection();

            Context ctx = mapControl.getContext2();
            if (ctx != null) {
                // The style is applied only when MapControl still has a context; the UI settings
                // below are set either way.
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(ctx, R.raw.misdk_map_style));
            }

            // Always hide the toolbar and the indoor level picker:
            UiSettings settings = map.getUiSettings();
            settings.setMapToolbarEnabled(false);
            settings.setIndoorLevelPickerEnabled(false);
        }
    }

    /**
     * A null argument clears the current selection; a new location is marked selected and any
     * earlier one is cleared.
     */
    final void setSelectedLocation(final MPLocation location ) {

        if( location != null ) {

            // Reselecting the same object skips the clear, and setSelected(true, false) runs on it
            // again.
            if( this.selectedLocation != null && this.selectedLocation != location ) {
                this.selectedLocation.setSelected(false, false);
            }

            this.selectedLocation = location;
            this.selectedLocation.setSelected(true, false);

        } else {

            if( this.selectedLocation != null ) {
                this.selectedLocation.setSelected(false, false);
            }

            this.selectedLocation = null;
        }
    }

    final int getMapLevel() {
        FloorSelectorManager selectionManager = this.mapControl.selectionManager.buildingSelector;
        return selectionManager.getCurrentFloor();
    }

    final float getZoom() {
        if (cameraPosition != null) return cameraPosition.zoom;

        // Before any camera position is known, the zoom reads as 15.
        return 15.0F;
    }

    final void updateCameraPosition() {
        cameraPosition = map.getCameraPosition();
    }

    final void updateProjection() {
        projection = map.getProjection();
    }

    final LatLngBounds getVisibleBounds() {
        LatLngBounds bounds = null;

        try {
            final VisibleRegion region = projection.getVisibleRegion();
            bounds = region.latLngBounds;
        } catch (IllegalStateException ex) {
            dbglog.LogW(TAG, "IllegalStateException caught: " + ex.getMessage());
        }

        return bounds;
    }

    final void setBuilding(Building building) {

        // A null building counts as id "". Moving from building "A" to null compares "" with "A"
        // and notifies the listener with null, while the same id again notifies nobody.
        String newId = (building != null) ? building.getId() : "";
        String prevId = (this.building != null) ? this.building.getId() : "";

        // The building is stored before notifying, so the listener sees the new building in this
        // state.
        this.building = building;

        if (!newId.equals(prevId)) {
            OnBuildingFoundAtCameraTargetListener listener = this.mapControl.mapEventListeners.buildingFoundListener;
            if (listener != null) {
                listener.onBuildingFoundAtCameraTargetListener(building);
            }

        }
    }

    final void setPositionResult(PositionResult positionResult) {
        this.positionResult = positionResult;
        updateUserPosition(positionResult);
    }

    private void updateUserPosition( final PositionResult result ) {

        if (this.mapControl.getContext2() == null) {
            return;
        }

        if (this.map == null) {
            return;
        }

        // A result with a floor passes that floor to the floor selector, while a null result or
        // one without a floor passes 0. The position indicator gets the result as it is, null
        // included.
        BuildFeatures.execute(() -> {
            int maxFloor = Integer.MAX_VALUE;

            boolean hasFloor = (result != null) && result.hasFloor();
            if (hasFloor) {
                maxFloor = result.getFloor();
            }

            FloorSelectorManager selectionManager = this.mapControl.selectionManager.buildingSelector;
            if (selectionManager.floorSelector != null) {
                selectionManager.floorSelector.setUserPositionFloor(hasFloor ? maxFloor : 0);
            }

            this.mapControl.mapController.updatePositionIndicator(result);
        });
    }
}
