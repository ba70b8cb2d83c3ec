package com.quadarix.mapssdk;

import java.util.List;

public interface MPLocationClusteringEngine {
    /**
     *
     * @param locationsInView : list of MPLocations from which the visible locations are determined
     * @param firstFloorLocationInView : a visible floor location
     * @param clusterImageAdapter : provides icon info to location's clusters
     * @return a list of cluster objects
     *
     *          @see  #setCancelClustering (boolean) method
     */
    List<MPLocationCluster> computeClusters(List<MPLocation> locationsInView, MPLocation firstFloorLocationInView, MPLocationClusterImageAdapter clusterImageAdapter );
    /**
     * Sets a flag that allows an ongoing clustering process to be cancelled.
     */
    void setCancelClustering( boolean cancelClustering );
}
