package com.quadarix.mapssdk;

/**
 * Told of the location found at a map point (null when none).
 */
public interface OnLocationUtilResultListener {
    /**
     * @return true if the result was fully handled (the map click listener is then not told)
     */
    boolean onLocationUtilResult(MPLocation location);
}
