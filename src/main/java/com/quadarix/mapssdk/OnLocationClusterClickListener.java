/*
 * Callback for a click on a cluster marker, given the marker and its grouped locations; returns a
 * boolean.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.Marker;
import java.util.List;

public interface OnLocationClusterClickListener {
    boolean onLocationClusterClick(Marker marker, List<MPLocation> locations);
}
