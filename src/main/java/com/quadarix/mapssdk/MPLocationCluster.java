/*
 * An MPLocation that stands for a group of locations, keeping the MILocationCluster it was built
 * from and the list of its member locations.
 */
package com.quadarix.mapssdk;

import com.mapspeople.micommon.MILocationCluster;

import java.util.List;

public class MPLocationCluster extends MPLocation {

    MILocationCluster miLocationCluster;
    List<MPLocation> locations;

    public void setMiLocationCluster ( MILocationCluster miLocationCluster ) { this.miLocationCluster = miLocationCluster; }

    public MILocationCluster getMiLocationCluster() { return this.miLocationCluster; }

    MPLocationCluster ( MPLocation.Builder builder, int venueId, MILocationCluster miLocationCluster, List<MPLocation> locations ) {
        super ( builder );
        // Set after super so the given venue id is the parentId that stays.
        this.parentId = venueId;
        this.miLocationCluster = miLocationCluster;
        this.locations = locations;
    }

    MPLocationCluster() {
    }

    public List<MPLocation> getLocations() { return locations; }
    /**
     * The list is kept as passed, so addLocation and removeLocation change the caller's list.
     */
    public void setLocations( List<MPLocation> locations ) { this.locations = locations; }
    public void addLocation ( MPLocation location ) { locations.add(location); }
    public void removeLocation ( MPLocation location ) { locations.remove(location); }

}
