/*
 * Generic loader callback with typed data plus an MIError; QuadaRix's loaders may pass null data,
 * so receivers check it.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnMPDataReadyListener<T> {
    void onMPDataReady(T data, MIError error);
}
