/*
 * Wraps the bitmap a FreeHandDrawView draws on. The only factory, bitmap(), rejects null with a
 * NullPointerException, so an instance it made never returns null from getBitmap().
 */
package com.belsaro.android.lib.gui.widget.freehanddrawview;

import android.graphics.Bitmap;

/**
 * The image a FreeHandDrawView draws on.
 */
public final class ImageSource {

    private final Bitmap mBitmap;

    private ImageSource(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) throw new NullPointerException("Bitmap must not be null");
        return new ImageSource(bitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
