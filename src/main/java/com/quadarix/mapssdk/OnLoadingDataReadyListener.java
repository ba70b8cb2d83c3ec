/*
 * Callback told that loading data is ready, with an MIError argument for the outcome.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnLoadingDataReadyListener {
    void onLoadingDataReady(MIError error);
}
