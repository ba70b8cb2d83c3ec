/*
 * Callback told that an operation finished, given an MIError for its outcome.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnResultReadyListener {
    void onResultReady(MIError error);
}
