package com.quadarix.livesdk;

import com.quadarix.mapssdk.MPLocation;

/**
 * Provides a callback function that can be called to update a source model, before applying it to the map.
 *
 */
public interface OnLocationOnMapUpdateListener {

    /**
     * The receiver will be notified before a location will be updated on the current map.
     * @param source The location that is going to be updated.
     */
    void willUpdateLocationOnMap(MPLocation source);
}
