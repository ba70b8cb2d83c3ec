/*
 * Callback told of a selected MPLocation; its boolean result goes back to the caller.
 */
package com.quadarix.mapssdk;

public interface OnLocationSelectedListener {
    boolean onLocationSelected(MPLocation location);
}
