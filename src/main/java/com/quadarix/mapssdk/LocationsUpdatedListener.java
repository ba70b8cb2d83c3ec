package com.quadarix.mapssdk;

import java.util.List;

/**
 * LocationsUpdatedListener provides a set of callback receivers when location sources change contents.
 */
public interface LocationsUpdatedListener
{
    /**
     * Receive one or more updated locations from a source location provider.
     *
     * @param locations locations previously received from the location source which are now updated
     * @param sourceID id of the source the response originated for identifying different sources
     */
    void onLocationsUpdated(List<MPLocation> locations, final int sourceID);
    /**
     * Receive one or more deleted locations from a source location provider.
     *
     * @param locations locations previously received from the location source which are now deleted
     * @param sourceID id of the source the response originated for identifying different sources
     */
    void onLocationsDeleted(List<MPLocation> locations, final int sourceID);
    /**
     * Receive status change from a source location provider.
     *
     * @param status status information. optional.
     * @param sourceID id of the source the response originated for identifying different sources
     */
    void onStatusChanged(MPLocationSourceStatus status, final int sourceID);
}
