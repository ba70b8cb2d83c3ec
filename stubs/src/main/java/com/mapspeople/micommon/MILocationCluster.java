/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.List;

/** A group of location ids shown as one marker at a position. */
public class MILocationCluster {
    private final ArrayList<Integer> mClusteredObjects;
    private final MICoordinate mPosition;

    public MILocationCluster(List<Integer> clusteredObjects, MICoordinate position) {
        mClusteredObjects = new ArrayList<>(clusteredObjects);
        mPosition = position;
    }

    public ArrayList<Integer> getClusteredObjects() { return mClusteredObjects; }
}
