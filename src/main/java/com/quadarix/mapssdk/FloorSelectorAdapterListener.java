/*
 * Called by FloorButtonAdapter when a different floor row is selected.
 */
package com.quadarix.mapssdk;

public interface FloorSelectorAdapterListener {
    void onFloorSelectionChanged(Floor floor);
}
