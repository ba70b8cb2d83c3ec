package com.quadarix.mapssdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Keeps the floor shown for the building at the camera target and the floor selector view in step:
 * the selector lists the building's floors, a pick in it selects that floor, and the listener
 * (the MapControl) is told of every selected floor.
 */
final class FloorSelectorManager {
    static final String TAG = "FloorSelectorManager";

    FloorSelectorInterface floorSelector;
    boolean enabled = true;
    /** the building whose floors are listed */
    Building building;
    /** the building at the camera target, as last set by the overlay controller */
    Building currentBuilding;
    /** z-index of the floor shown */
    int currentFloorIndex;
    private FloorSelectorManagerListener listener;
    private float zoomLevel;

    /**
     * Picks in the selector come back here and always notify the listener.
     */
    private final OnFloorSelectionChangedListener selectionListener = floor -> {
        if (floor != null) {
            selectFloor(floor.getZIndex(), true);
        }
    };

    /**
     * Puts the default selector on the map view and uses it.
     */
    void attachFloorSelector(MPDefaultFloorSelector selector, ViewGroup parent) {
        // Added only when it has no parent yet, since adding a view that already has a parent
        // throws.
        if (parent != null && selector.getParent() == null) {
            parent.addView(selector, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setFloorSelector(selector, parent);
    }

    /**
     * Uses the given selector (an app's own, or the default one); parent, when given, is where its
     * view was put.
     */
    void setFloorSelector(FloorSelectorInterface selector, ViewGroup parent) {
        // The old selector is detached so its picks no longer change the floor.
        if (floorSelector != null && floorSelector != selector) {
            floorSelector.setOnFloorSelectionChangedListener(null);
        }
        floorSelector = selector;
        if (selector == null) {
            return;
        }
        selector.setOnFloorSelectionChangedListener(selectionListener);
        // A new selector gets the current building's floors at once.
        if (building != null) {
            updateForBuilding(building);
        }
        // Passes on the last zoom, which is stored even while disabled.
        selector.zoomLevelChanged(zoomLevel);
        // A disabled manager keeps a newly set selector hidden.
        if (!enabled) {
            selector.show(false, false);
        }
    }

    void setListener(FloorSelectorManagerListener listener) {
        this.listener = listener;
    }

    /** True when the selector may be shown: enabled, present, and a building with floors. */
    boolean canShow() {
        // A building with no floors never shows the selector.
        return enabled && floorSelector != null && building != null && building.getFloorCount() > 0;
    }

    int getCurrentFloor() {
        return currentFloorIndex;
    }

    int getCurrentFloorIndex() {
        return currentFloorIndex;
    }

    int getFloorIndex() {
        return currentFloorIndex;
    }

    Floor getFloor() {
        // Null when there is no building or it has no floor at that z index.
        return building != null && building.hasFloorIndex(currentFloorIndex) ? building.getFloorByZIndex(currentFloorIndex) : null;
    }

    /**
     * Shows the floor with the given z-index; with notify the listener is told.
     */
    void selectFloor(int zIndex, boolean notify) {
        // Stored even when no building has that floor.
        currentFloorIndex = zIndex;
        if (floorSelector != null) {
            floorSelector.setSelectedFloorByZIndex(zIndex);
        }
        if (notify && listener != null) {
            Floor floor = getFloor();
            if (floor == null) {
                // The listener always gets a floor. Without a matching one it gets a bare Floor
                // named by its z index, e.g. "2".
                floor = new Floor(null, String.valueOf(zIndex), zIndex);
            }
            listener.onFloorSelected(floor);
        }
    }

    void setSelectedFloor(int zIndex, boolean notify) {
        selectFloor(zIndex, notify);
    }

    void onZoomLevelChanged(float zoom) {
        // Stored even while disabled, so setFloorSelector can pass it on later.
        zoomLevel = zoom;
        if (floorSelector != null && enabled) {
            floorSelector.zoomLevelChanged(zoom);
        }
    }

    /**
     * The building at the camera target changed: its floors are listed; when it lacks the floor
     * shown, its initial floor is selected.
     */
    void onBuildingChanged(Building newBuilding) {
        building = newBuilding;
        // The shown floor is kept when the new building has it. A null building leaves the floor
        // as it is.
        if (newBuilding != null && !newBuilding.hasFloorIndex(currentFloorIndex)) {
            selectFloor(newBuilding.getInitFloorZIndex(), true);
        }
    }

    void updateForBuilding(Building b) {
        if (floorSelector == null) {
            return;
        }
        if (b == null) {
            // With no building the selector is hidden, animated.
            floorSelector.show(false, true);
            return;
        }
        List<Floor> floors = b.getFloors();
        floorSelector.setList(floors);
        // Selected after setList so the row exists in the new list.
        floorSelector.setSelectedFloorByZIndex(currentFloorIndex);
        View view = floorSelector.getView();
        // Shown only when canShow is true. Otherwise its visibility is left as it was, not hidden.
        if (view != null && canShow()) {
            floorSelector.show(true, true);
        }
    }
}
