/*
 * Callback receiving a DistanceMatrixResponse, or an MIError on failure.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

interface OnDirectionMatrixResultListener {
    void onOnDirectionMatrixResult(DistanceMatrixResponse matrix, MIError error);
}
