/*
 * Callback that receives a capture request builder when one is available.
 */
package com.honeywell.camera2;

import android.hardware.camera2.CaptureRequest;

public interface CaptureRequestBuilderListener {
    void OnCaptureRequestBuilderAvailable(CaptureRequest.Builder captureRequestBuilder);
}
