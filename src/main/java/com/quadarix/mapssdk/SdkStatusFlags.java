package com.quadarix.mapssdk;

/**
 * Class with flags that represent the SDK state.
 *
 */
class SdkStatusFlags
{
    final static String TAG = "ar";

    // Whether the SDK has been initialized
    boolean initialized = false;

    // Whether QuadaRix is enabled
    boolean enabled = true;

    // Whether QuadaRix is paused
    boolean paused = false;

    // Whether QuadaRix has failed
    boolean failed = false;

    // Render switches of a map control, set from its ClusterSettings
    boolean clusteringEnabled = true;
    boolean overlapResolutionEnabled = true;
}
