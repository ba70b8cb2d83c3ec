/*
 * Contract for a location provider with an id and status that can be terminated or cleared and
 * notifies registered observers.
 */
package com.quadarix.mapssdk;

import java.util.List;

public interface MPLocationSource
{
    int getSourceId();
    MPLocationSourceStatus getStatus();
    List<MPLocation> getLocations();
    void terminate();
    void clearCache();
    void addLocationsObserver( MPLocationsObserver observer);
    void removeLocationsObserver( MPLocationsObserver observer);
}
