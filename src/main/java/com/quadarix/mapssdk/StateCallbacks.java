package com.quadarix.mapssdk;

import android.content.Context;

import java.util.List;

/**
 * Read access to the state of a MapControl for its controllers.
 */
interface StateCallbacks {
    /**
     * Every member is a getter, so nothing here lets a controller replace MapControl state.
     */
    MapViewState getMapState();

    MapAttributes getMapAttributes();

    DisplayRuleManager getDisplayRuleManager();

    Context getContext();

    FloorSelectorInterface getFloorSelector();

    boolean isFloorSelectorEnabled();

    List<MPLocation> getSearchResults();

    long getCreationTime();
}
