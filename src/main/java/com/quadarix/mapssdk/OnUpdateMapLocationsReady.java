/*
 * Callback receiving a LatLngBounds and the list of locations tied to it.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLngBounds;
import java.util.List;

public interface OnUpdateMapLocationsReady {
    void onUpdateMapLocationsReady(LatLngBounds bounds, List<MPLocation> locations);
}
