package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches a new cluster with the previous cluster that shares most of its locations.
 */
final class ClusterPairFactory {

    private ClusterPairFactory() {
    }

    /**
     * @param newCluster  a cluster of the new layout
     * @param oldClusters the clusters of the previous layout not matched yet
     * @return the pair (old, new), or null when no old cluster shares a location with it
     */
    static ClusterPair create(MPLocationCluster newCluster, List<MPLocationCluster> oldClusters) {
        if (newCluster == null || newCluster.getMiLocationCluster() == null || oldClusters == null) {
            return null;
        }
        // Only new clusters with a location cluster get here. The old cluster's ids are checked
        // against this list.
        List<Integer> newIds = newCluster.getMiLocationCluster().getClusteredObjects();
        MPLocationCluster best = null;
        List<Integer> bestShared = null;
        for (MPLocationCluster old : oldClusters) {
            if (old == null || old.getMiLocationCluster() == null) {
                continue;
            }
            // The shared ids keep the old cluster's order.
            List<Integer> shared = new ArrayList<>();
            for (Integer id : old.getMiLocationCluster().getClusteredObjects()) {
                if (newIds.contains(id)) {
                    shared.add(id);
                }
            }
            // Strictly greater, so on a tie the earlier old cluster in the list wins. An old
            // cluster sharing nothing is never picked.
            if (!shared.isEmpty() && (bestShared == null || shared.size() > bestShared.size())) {
                best = old;
                bestShared = shared;
            }
        }
        return best == null ? null : new ClusterPair(best, newCluster, bestShared);
    }
}
