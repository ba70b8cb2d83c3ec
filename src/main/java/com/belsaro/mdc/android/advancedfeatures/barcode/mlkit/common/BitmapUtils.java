package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the camera barcode readers.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Scales the bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio. A bitmap that already
     * fits, or a non-positive target, is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A null bitmap is returned as null.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // Example: 2000x1000 into 1000x1000 gives scale min(0.5, 1.0) = 0.5, so the result is
        // 1000x500.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Keeps a very thin bitmap from rounding to 0 pixels, which createScaledBitmap would
        // reject.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
