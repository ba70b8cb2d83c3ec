package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap scaling and rotation helpers.
 */
public class BitmapUtils {

    /** Stretch to exactly the requested size. */
    public static final int SCALE_EXACT = 0;
    /** Fill the requested size keeping the aspect ratio, cropping the excess. */
    public static final int SCALE_CROP = 1;
    /** Fit inside the requested size keeping the aspect ratio (the result may be smaller on one side). */
    public static final int SCALE_FIT = 2;

    private BitmapUtils() {
    }

    /**
     * Scales src to dstWidth x dstHeight with one of the SCALE_* modes, filtering the pixels.
     * Returns src itself when it is null or a size is not positive.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, int scaleMode) {
        if (src == null || dstWidth <= 0 || dstHeight <= 0) return src;
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleMode);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleMode);
        // getConfig can be null for a format with no public config; ARGB_8888 is used then.
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        // Sized from dstRect, so with SCALE_FIT the result can be smaller than requested.
        Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), config);
        Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    private static Rect calculateSrcRect(int srcW, int srcH, int dstW, int dstH, int mode) {
        if (mode == SCALE_CROP) {
            float srcAspect = (float) srcW / srcH;
            float dstAspect = (float) dstW / dstH;
            // Wider source: full height, centered width. 400×200 to 100×100: dstAspect 1, w = 200,
            // left = 100, rect 100..300.
            if (srcAspect > dstAspect) {
                int w = (int) (srcH * dstAspect);
                int left = (srcW - w) / 2;
                return new Rect(left, 0, left + w, srcH);
            } else {
                // Taller or equal source: full width, centered height. 200×400 to 100×100: h =
                // 200, top = 100.
                int h = (int) (srcW / dstAspect);
                int top = (srcH - h) / 2;
                return new Rect(0, top, srcW, top + h);
            }
        }
        // SCALE_EXACT and SCALE_FIT draw the whole source.
        return new Rect(0, 0, srcW, srcH);
    }

    private static Rect calculateDstRect(int srcW, int srcH, int dstW, int dstH, int mode) {
        if (mode == SCALE_FIT) {
            float srcAspect = (float) srcW / srcH;
            float dstAspect = (float) dstW / dstH;
            // Wider source fills the width: 400×200 into 100×100 gives 100×50. Math.max keeps each
            // side at least 1 px, since createBitmap rejects 0.
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstW, Math.max(1, (int) (dstW / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstH * srcAspect)), dstH);
            }
        }
        return new Rect(0, 0, dstW, dstH);
    }

    /**
     * Shrinks bitmap to fit inside maxWidth x maxHeight keeping its aspect ratio; a bitmap that
     * already fits is returned as is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) return bitmap;
        float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
        // Rounded, at least 1 px: 4000×3000 into 1000×1000 gives ratio 0.25, so 1000×750.
        int nw = Math.max(1, Math.round(w * ratio));
        int nh = Math.max(1, Math.round(h * ratio));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * Rotates bitmap clockwise by degrees; 0 (or a null bitmap) returns it unchanged.
     */
    public static Bitmap rotateBmp(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including -360, returns the bitmap unchanged; a negative angle
        // turns counterclockwise.
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the rotated bounds: 90 degrees turns 400×200 into 200×400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
