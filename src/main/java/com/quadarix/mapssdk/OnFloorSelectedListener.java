/*
 * Callback with one method that receives the selected floor number.
 */
package com.quadarix.mapssdk;

public interface OnFloorSelectedListener {
    void onFloorSelected(int floor);
}
