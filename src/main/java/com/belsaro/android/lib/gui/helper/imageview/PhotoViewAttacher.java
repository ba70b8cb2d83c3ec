package com.belsaro.android.lib.gui.helper.imageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 4x), drag to pan, double tap to zoom in and
 * back. The image is first placed as the chosen scale type places it (FIT_CENTER by default);
 * call update() after the drawable or the scale type changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final ImageView mImageView;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (scale * factor > MAX_ZOOM) factor = MAX_ZOOM / scale;
                if (scale * factor < 1f) factor = 1f / scale;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (getScale() <= 1f) mSuppMatrix.reset();
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                if (getScale() <= 1f) return false;
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX) return;
        mScaleType = scaleType;
        update();
    }

    /** The zoom on top of the base placement (1 = not zoomed). */
    public float getScale() {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Recomputes the base placement and resets the zoom. */
    public void update() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float ws = vw / dw, hs = vh / dh;
        switch (mScaleType) {
            case CENTER:
                mBaseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max(ws, hs);
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min(ws, hs));
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case FIT_XY:
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.END);
                break;
            default:
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    private void applyMatrix() {
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            applyMatrix();
        }
    }
}
