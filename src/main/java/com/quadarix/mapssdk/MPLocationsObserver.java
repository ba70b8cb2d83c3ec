/*
 * Receives updated or deleted locations and status changes, each together with the
 * MPLocationSource they came from.
 */
package com.quadarix.mapssdk;

import java.util.List;

public interface MPLocationsObserver
{
    void onLocationsUpdated(List<MPLocation> locations, MPLocationSource locationSource);

    void onLocationsDeleted(List<MPLocation> locations, MPLocationSource locationSource);

    void onStatusChanged(MPLocationSourceStatus state, MPLocationSource locationSource);
}
