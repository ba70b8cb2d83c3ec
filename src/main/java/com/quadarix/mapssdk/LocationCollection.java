/*
 * Tracks a set of locations across reloads, keeping one MPLocation instance per id. Each
 * applyLocations call wraps the incoming list, resets and refills the known instance for each id
 * it finds again, reports the new ones as added and ids missing from the new list as deleted, then
 * rebuilds the id map from the result. The three public lists are cleared on each call, so they
 * describe only the latest load.
 */
package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class LocationCollection
{
    /**
     * Results of the latest load: new instances, reused instances, and ids that disappeared.
     */
    List<MPLocation> addedLocations = new ArrayList<>();
    List<MPLocation> updatedLocations = new ArrayList<>();
    List<String> deletedLocationIds = new ArrayList<>();

    private HashMap<String, MPLocation> locationsById = new HashMap<>();

    LocationCollection()
    {
    }

    /**
     * On first construction every location counts as added and becomes the baseline for the next
     * diff.
     */
    LocationCollection(List<Location> locations)
    {
        List<MPLocation> mpLocations = wrapLocations(locations);
        rebuildIdMap(mpLocations);
        this.addedLocations = mpLocations;
    }

    /**
     * Diffs a fresh list against the previous load; reused instances keep their identity so
     * anything holding them keeps working with the refreshed data.
     */
    final void applyLocations(List<Location> locations)
    {
        addedLocations.clear();
        deletedLocationIds.clear();
        updatedLocations.clear();

        List<MPLocation> mpLocations = wrapLocations(locations);

        // Reuse the in-memory instance of each already known location, otherwise treat it as added
        for(MPLocation mpLocation : mpLocations)
        {
            MPLocation mpLocationInMemory = locationsById.get(mpLocation.getId());
            if (mpLocationInMemory != null)
            {
                // Cached derived values are cleared so they are recomputed from the new location
                // data.
                mpLocationInMemory.cachedMILocation = null;
                mpLocationInMemory.cachedPoint = null;
                mpLocationInMemory.cachedLatLng = null;
                // Sets the dirty bits in the 0xe mask without touching the others.
                mpLocationInMemory.dirtyFlags |= 0xe;

                mpLocationInMemory.iconInfo = null;
                mpLocationInMemory.statusFlags = 0;
                mpLocationInMemory.viewValues = 0;
                mpLocationInMemory.viewFlags = 0;
                mpLocationInMemory.pendingLabel = null;

                // The fresh Location is moved into the kept instance, and its geometry and
                // properties are reapplied from it.
                mpLocationInMemory.location = mpLocation.location;
                mpLocationInMemory.geometry = mpLocationInMemory.location.geometry;

                mpLocationInMemory.applyProperties(mpLocationInMemory.location.properties, true);

                // A live view has its runtime status reset and then the given status bits added.
                if (mpLocationInMemory.view != null)
                {
                    mpLocationInMemory.view.runtimeStatus = 0;
                    mpLocationInMemory.view.addRuntimeStatus(3616);
                }

                updatedLocations.add(mpLocationInMemory);
            }
            else
            {
                addedLocations.add(mpLocation);
            }
        }

        // A previously known location that is missing from the new list is reported as deleted, by
        // id; the ones found again were reused above.
        for (MPLocation l : locationsById.values()) {
            // Membership is checked against the reused instances; any previously known id not
            // refound ends up in deletedLocationIds.
            if (!updatedLocations.contains(l)) {
                deletedLocationIds.add(l.getId());
            }
        }

        // The id map is rebuilt from the reused and added instances, so the next call diffs against this load.
        List<MPLocation> currentLocations = new ArrayList<>(updatedLocations);
        currentLocations.addAll(addedLocations);
        rebuildIdMap(currentLocations);
    }

    private void rebuildIdMap(List<MPLocation> mpLocations) {
        locationsById.clear();
        for(MPLocation l : mpLocations) {
            locationsById.put(l.getId(), l);
        }
    }

    private static List<MPLocation> wrapLocations(List<Location> locations) {
        List<MPLocation> mpLocationList = new ArrayList<>(locations.size());
        for(Location l : locations) {
            // Each Location is initialized before being wrapped.
            l.initialize();
            mpLocationList.add(new MPLocation(l));
        }
        return mpLocationList;
    }

    @Override
    public final String toString() {
        return "LocationCollection{" +
                "mAddedLocations=" + addedLocations +
                ", mUpdatedLocations=" + updatedLocations +
                ", mDeletedLocations=" + deletedLocationIds +
                ", mLocationsIdMap=" + locationsById +
                '}';
    }
}
