/*
 * Callback for a single image load: the Bitmap plus an MIError.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import com.quadarix.mapssdk.errors.MIError;

public interface OnSingleImageLoadedListener {
    void onResult(Bitmap bitmap, MIError error);
}
