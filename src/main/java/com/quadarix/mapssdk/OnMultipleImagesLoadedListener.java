/*
 * Callback for a batch image load: images keyed by string, plus an MIError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;
import java.util.HashMap;

public interface OnMultipleImagesLoadedListener {
    void onResult(HashMap<String, MPImageBatchItem> images, MIError error);
}
