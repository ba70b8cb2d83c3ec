package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview holding the graphics of the codes read in the last frame
 * (MLKitBarcodeGraphic). The graphics use the coordinates of the camera image; translateX/translateY
 * map them to the view, scaled to fill it and mirrored for the front camera.
 */
public class GraphicOverlay extends View {

    /**
     * Guards the graphics list and the image info, which are written from the camera and main
     * threads and read in onDraw.
     */
    private final Object mLock = new Object();
    private final List<Graphic> mGraphics = new ArrayList<>();

    private int mImageWidth;
    private int mImageHeight;
    private boolean mIsImageFlipped;

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {

        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /** Draws the graphic on the overlay's canvas. */
        public abstract void draw(Canvas canvas);

        /** Image x to view x. */
        public float translateX(float x) {
            float scaled = x * mOverlay.getScaleFactor() - mOverlay.getOffsetX();
            // The front camera is mirrored after scaling, so x is measured from the right edge.
            return mOverlay.mIsImageFlipped ? mOverlay.getWidth() - scaled : scaled;
        }

        /** Image y to view y. */
        public float translateY(float y) {
            return y * mOverlay.getScaleFactor() - mOverlay.getOffsetY();
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes all the graphics. */
    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        // Redraws so the cleared overlay shows.
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (mLock) {
            // Doesn't invalidate; the caller redraws once it has added all graphics.
            mGraphics.add(graphic);
        }
    }

    /** Graphics currently on the overlay (a copy). */
    public List<Graphic> getGraphics() {
        synchronized (mLock) {
            return new ArrayList<>(mGraphics);
        }
    }

    /**
     * Size of the camera images the graphics refer to, and whether they are mirrored (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (mLock) {
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
            mIsImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private float getScaleFactor() {
        // Until the image size and the layout are known, graphics are drawn unscaled.
        if (mImageWidth <= 0 || mImageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        // The larger factor fills the view and crops the excess. Example: a 720x1280 image in a
        // 1000x1000 view gives max(1.389, 0.781) = 1.389.
        return Math.max((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
    }

    private float getOffsetX() {
        if (mImageWidth <= 0 || getWidth() <= 0) return 0f;
        return (mImageWidth * getScaleFactor() - getWidth()) / 2f;
    }

    private float getOffsetY() {
        if (mImageHeight <= 0 || getHeight() <= 0) return 0f;
        // In that example the image is about 1778 high, so about 389 px are cropped at the top and
        // at the bottom.
        return (mImageHeight * getScaleFactor() - getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws from a copy, so the lock isn't held while drawing.
        for (Graphic graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
