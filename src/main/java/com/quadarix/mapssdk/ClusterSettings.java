package com.quadarix.mapssdk;

/**
 * Grouping (clustering) and hide-on-overlap settings of a MapControl. The app config
 * (appSettings "poiGrouping", "poiHideOnOverlap") sets them unless the app already did
 * (the *SetByUser flags).
 */
final class ClusterSettings {
    static final String TAG = "ClusterSettings";

    boolean clusteringEnabled = true;
    /**
     * Set when the app chose clustering itself, so the app config must not change it.
     */
    boolean clusteringSetByUser;
    boolean hideOnOverlapEnabled = true;
    boolean hideOnOverlapSetByUser;
}
