/*
 * Callback handed a single MPLocation through onLocationReceivedLiveUpdate, for live updates.
 */
package com.quadarix.mapssdk;

public interface OnLiveLocationUpdateListener {
    void onLocationReceivedLiveUpdate(MPLocation location);
}
