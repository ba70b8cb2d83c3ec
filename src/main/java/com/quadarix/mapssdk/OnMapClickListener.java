/*
 * Callback for a map click with the point and the locations found there; returns a boolean.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

public interface OnMapClickListener {
    boolean onMapClick(LatLng point, List<MPLocation> locations);
}
