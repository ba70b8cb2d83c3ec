/*
 * Applies a batch of live updates to their matching map locations and passes the changed ones to
 * the parent location source in a single update.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MPQuadaRixLocationSource;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.dbglog;

import java.util.ArrayList;
import java.util.List;

public class MPQuadaRixLiveLocationSource extends MPQuadaRixLocationSource {

    private static final String logTag = MPQuadaRixLiveLocationSource.class.getSimpleName();

    final void updateLocationsFromLiveUpdates(List<LiveUpdate> updates) {

        // Updates that arrive before the SDK is ready are dropped, not queued.
        if (!QuadaRix.isReady()) {
            if (dbglog.isDeveloperMode()) dbglog.LogW(logTag, "Message received before QuadaRix is ready - skipping it");
            return;
        }

        List<MPLocation> locations = new ArrayList<>(updates.size());

        for (LiveUpdate update : updates) {
            MPLocation location = QuadaRix.getLocationById(update.getId());

            // The update id is used as the location id, and updates with no matching location are
            // skipped.
            if (location != null) {
                location.setLiveUpdate(update);
                locations.add(location);
            }
        }

        super.updateLocations(locations);

    }

}
