/*
 * Interface through which a MapControl's controllers reach the listeners registered on it, start
 * the Google Map event wiring, report the result of data loading, and add or remove camera-idle
 * listeners. It declares methods only, so any call order comes from its implementations.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.GoogleMap;
import com.quadarix.mapssdk.errors.MIError;

/**
 * Access to the listeners registered on a MapControl for its controllers.
 */
interface ListenerCallbacks {
    OnLocationSelectedListener getOnLocationSelectedListener();

    OnFloorSelectedListener getOnFloorSelectedListener();

    void setupGoogleMapEventListeners();

    void invokeLoadingDataReadyCallback(MIError error);

    /**
     * Camera-idle listeners are added and removed by instance, so keep the same listener object to
     * remove it later.
     */
    void addOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

    void removeOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

    void setOnWillUpdateLocationsOnMap(OnWillUpdateLocationsOnMap callback);
}
