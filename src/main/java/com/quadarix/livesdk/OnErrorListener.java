/*
 * Single-method callback that receives an MIError when an operation fails.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnErrorListener {
    void onError(MIError error);
}
