/*
 * A lazily created singleton that reports each queued location once. A dispatch call matches the
 * given list against the ids in pendingLocations, removes the matches and posts them to the
 * listener.
 */
package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class LocationUpdateNotifier {

    private static LocationUpdateNotifier instance;

    OnWillUpdateLocationsOnMap updateListener;
    HashMap<String, MPLocation> pendingLocations;

    static LocationUpdateNotifier getInstance() {

        if( instance == null ) {
            instance = new LocationUpdateNotifier();
        }

        return instance;
    }

    final void dispatchUpdatedLocations( final List<MPLocation> locations ) {

        if( this.updateListener == null ) {
            return;
        }

        // With no listener or no pending ids, nothing is removed, so queued ids wait for a later
        // call.
        int size = this.pendingLocations.size();
        if( size == 0 ) {
            return;
        }

        final List<MPLocation> toDispatch = new ArrayList<>(size);

        for( MPLocation location : locations ) {
            if( this.pendingLocations.containsKey(location.id) ) {

                toDispatch.add(location);
                this.pendingLocations.remove(location.id);
            }
        }

        if( toDispatch.size() > 0 ) {
            BuildFeatures.post( () -> updateListener.willUpdateLocationsOnMap(toDispatch) );
        }
    }

    private LocationUpdateNotifier() {
        this.pendingLocations = new HashMap<>();
    }
}
