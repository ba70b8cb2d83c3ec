/*
 * Told by FloorSelectorManager of each floor selected with notify set.
 */
package com.quadarix.mapssdk;

public interface FloorSelectorManagerListener {
    void onFloorSelected(Floor floor);
}
