package com.honeywell.camera2;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by pixel area; sizes with equal area compare as equal, e.g. 1920x1080 and
 * 1080x1920.
 */
public class CompareSizesByArea implements Comparator<Size> {

    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }

}
