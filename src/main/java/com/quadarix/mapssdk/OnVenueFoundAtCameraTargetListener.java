/*
 * Callback told of the venue found at the camera target.
 */
package com.quadarix.mapssdk;

public interface OnVenueFoundAtCameraTargetListener {
    void onVenueFoundAtCameraTargetListener(Venue venue);
}
