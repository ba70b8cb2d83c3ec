package com.quadarix.mapssdk;

import java.util.List;

/**
 * Told (on the main thread) of the locations about to be drawn, before each render pass, so their
 * icons or labels can still be changed.
 */
public interface OnWillUpdateLocationsOnMap {
    void willUpdateLocationsOnMap(List<MPLocation> locations);
}
