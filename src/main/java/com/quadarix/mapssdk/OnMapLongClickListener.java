/*
 * Callback told of a long press on the map, given its LatLng.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapLongClickListener {
    void onMapLongClick(LatLng point);
}
