/*
 * Callback that receives the Floor object of a changed selection.
 */
package com.quadarix.mapssdk;

public interface OnFloorSelectionChangedListener {
    void onFloorSelectionChanged(Floor floor);
}
