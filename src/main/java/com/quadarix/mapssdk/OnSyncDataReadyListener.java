/*
 * Callback for the end of a content sync; QuadaRix calls it on the main thread with null on
 * success or the failing step's MIError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnSyncDataReadyListener {
    void onSyncReady(MIError error);
}
