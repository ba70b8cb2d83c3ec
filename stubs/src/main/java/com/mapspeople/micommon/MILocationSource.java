/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/** A provider of location footprints that the location service indexes. */
public abstract class MILocationSource {
    public abstract ArrayList<MILocation> getLocations();

    public abstract void addLocationsObserver(MILocationsObserver observer);

    public abstract void removeLocationsObserver(MILocationsObserver observer);

    public abstract int sourceId();

    public abstract MILocationSourceStatus status();
}
