package com.quadarix.mapssdk;

import java.util.List;

/**
 * A cluster of the previous layout (first) matched to one of the new layout (second), with the
 * ids (parentId) of the locations both contain.
 */
final class ClusterPair {
    final MPLocationCluster first;
    final MPLocationCluster second;
    /**
     * Ids of locations both clusters contain, in the order of first's clustered objects.
     * ClusterPairFactory never builds a pair with an empty list.
     */
    final List<Integer> members;

    ClusterPair(MPLocationCluster first, MPLocationCluster second, List<Integer> members) {
        this.first = first;
        this.second = second;
        this.members = members;
    }
}
