package com.quadarix.mapssdk;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The part of the map state other components (the live data badges) read: the projection, the
 * visible bounds and the floor shown.
 */
abstract class MapState {
    Projection projection;

    abstract LatLngBounds getVisibleBounds();

    abstract int getMapLevel();

    /**
     * These final aliases only forward, so a subclass supplies just getVisibleBounds and
     * getMapLevel.
     */
    final LatLngBounds getBounds() {
        return getVisibleBounds();
    }

    final int getFloorIndex() {
        return getMapLevel();
    }
}
