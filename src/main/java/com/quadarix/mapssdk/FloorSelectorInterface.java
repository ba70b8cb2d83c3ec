/*
 * Floor selector contract that FloorSelectorManager drives: it lists floors, selects by z-index,
 * shows or hides the view and receives zoom changes.
 */
package com.quadarix.mapssdk;

import android.view.View;
import java.util.List;

public interface FloorSelectorInterface {
    View getView();
    void setOnFloorSelectionChangedListener(OnFloorSelectionChangedListener listener);
    void setList(List<Floor> floors);
    void show(boolean show, boolean animated);
    void setSelectedFloorByZIndex(int zIndex);
    void zoomLevelChanged(float newZoomLevel);
    void setUserPositionFloor(int zIndex);
}
