/*
 * Lets the user draw finger strokes on top of a bitmap and exports the result at the bitmap's own
 * resolution. One Matrix maps image coordinates to view coordinates: first a fit-centre, then an
 * optional pinch zoom around the gesture focus. Its inverse maps touch points back, so every
 * Stroke path, width and measured length is held in image pixels. updateMatrix must run again
 * whenever the image, view size or zoom changes, because onDraw and onTouchEvent only read the two
 * matrices. getBitmap replays the same stroke list onto a fresh copy of the image with no matrix.
 */
package com.belsaro.android.lib.gui.widget.freehanddrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing over an image (e.g. a signature over a transparent bitmap). The image is shown
 * fitted and centred; strokes are kept in image coordinates, so getBitmap() returns the image at
 * its own size with the strokes drawn on it. With zoom enabled, two fingers pinch-zoom the image.
 */
public class FreeHandDrawView extends View {

    private static final float DEFAULT_STROKE_WIDTH = 6f;

    private Bitmap mImage;
    private final List<Stroke> mStrokes = new ArrayList<>();
    /**
     * The stroke being drawn. It is null between gestures, after a cancel, and as soon as a second
     * finger lands, so moves add nothing until the next ACTION_DOWN.
     */
    private Stroke mCurrent;
    /**
     * Last point of the current stroke in image coordinates; lineTo uses it to measure each new
     * segment.
     */
    private float mLastX, mLastY;
    private int mPenColor = Color.BLACK;
    private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    private boolean mDrawingEnabled = true;
    private boolean mZoomEnabled = true;
    /**
     * Zoom factor applied on top of the fit scale; the scale listener keeps it between 1 and 5.
     */
    private float mZoom = 1f;
    /**
     * Focus of the last pinch in view coordinates, used as the fixed point of the zoom.
     */
    private float mFocusX, mFocusY;

    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;
        /**
         * Sum of the straight segment lengths of the path in image pixels, kept up to date by
         * lineTo.
         */
        float length;

        /**
         * Each stroke owns its Paint, so later pen color or width changes leave earlier strokes as
         * drawn.
         */
        Stroke(int color, float width) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(width);
        }
    }

    public FreeHandDrawView(Context context) {
        this(context, null);
    }

    public FreeHandDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply, so pinching by 1.5 then by 2 gives 3; the result is
                // clamped, e.g. 4 times 2 becomes 5 and 1 times 0.5 stays 1.
                mZoom = Math.max(1f, Math.min(5f, mZoom * detector.getScaleFactor()));
                mFocusX = detector.getFocusX();
                mFocusY = detector.getFocusY();
                updateMatrix();
                invalidate();
                return true;
            }
        });
    }

    /** The image to draw on; clears the strokes. */
    public void setImage(ImageSource source) {
        mImage = source.getBitmap();
        // Strokes are cleared because their coordinates belong to the previous image.
        mStrokes.clear();
        mZoom = 1f;
        updateMatrix();
        // requestLayout is needed because onMeasure asks for the image's size, which may have
        // changed.
        requestLayout();
        invalidate();
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    /** Stroke width in image pixels. */
    public void setStrokeWidth(int width) {
        // Applies only to strokes begun after this call; the width scales with the image on
        // screen, so it looks thicker when zoomed in.
        mStrokeWidth = width;
    }

    public void setDrawingEnabled(boolean enabled) {
        mDrawingEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
        if (!enabled) {
            // Turning zoom off snaps back to the fitted view at once.
            mZoom = 1f;
            updateMatrix();
            invalidate();
        }
    }

    public void clear() {
        mStrokes.clear();
        invalidate();
    }

    /** Total length of the strokes drawn, in image pixels. */
    public float getDrawedLength() {
        float total = 0;
        for (Stroke s : mStrokes) total += s.length;
        return total;
    }

    /**
     * true when something was drawn and the strokes are at least minPathLength image pixels long
     * in total.
     */
    public boolean isDrawed(int minPathLength) {
        // Needs at least one stroke and a positive length; a single tap counts 0.1, so isDrawed(0)
        // is true after a tap but isDrawed(1) is not.
        return !mStrokes.isEmpty() && getDrawedLength() >= Math.max(0, minPathLength) && getDrawedLength() > 0;
    }

    /** The image at its own size with the strokes on it (null without an image). */
    public Bitmap getBitmap() {
        if (mImage == null) return null;
        // The output is ARGB_8888 at the image's size whatever the view size or zoom, so
        // transparent areas of the source stay transparent.
        Bitmap out = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(mImage, 0, 0, mBitmapPaint);
        // Strokes are already in image pixels, so they go onto the image canvas without a
        // transform.
        for (Stroke s : mStrokes) canvas.drawPath(s.path, s.paint);
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mImage == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize asks for the image's size but yields to the parent's limits; e.g. a
        // 1000-pixel-wide image under AT_MOST 600 gets 600.
        int w = resolveSize(mImage.getWidth(), widthMeasureSpec);
        int h = resolveSize(mImage.getHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so the matrix is rebuilt here.
        updateMatrix();
    }

    private void updateMatrix() {
        mMatrix.reset();
        // With no image or no size the matrix stays identity and mInverse keeps its previous
        // value.
        if (mImage == null || getWidth() == 0 || getHeight() == 0) return;
        // CENTER keeps the aspect ratio. A 400x200 image in a 300x300 view gets scale 0.75 and
        // becomes 300x150, shifted down 75 to sit in the middle.
        mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Zoom is applied after the fit and in view coordinates, so the pinch focus stays under
        // the fingers.
        if (mZoom != 1f) mMatrix.postScale(mZoom, mZoom, mFocusX, mFocusY);
        // The inverse turns touch points into image pixels for the strokes.
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) return;
        canvas.save();
        // Concatenating the matrix lets image and strokes be drawn in image coordinates; restore()
        // keeps it from affecting later drawing.
        canvas.concat(mMatrix);
        canvas.drawBitmap(mImage, 0, 0, mBitmapPaint);
        for (Stroke s : mStrokes) canvas.drawPath(s.path, s.paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so the events can go to other views.
        if (!isEnabled() || mImage == null) return false;
        if (mZoomEnabled) {
            // The scale detector has to see every event, including single-finger ones, to track
            // when a pinch starts and ends.
            mScaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                // Ending the stroke keeps pinch movement from drawing; points already added stay
                // in the list.
                mCurrent = null;
                return true;
            }
        }
        // With drawing off, events are still consumed while zoom is on, so pinch gestures keep
        // arriving.
        if (!mDrawingEnabled) return mZoomEnabled;
        float[] p = {event.getX(), event.getY()};
        // Mapped once here; down, move and up all use this image-space point.
        mInverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new Stroke(mPenColor, mStrokeWidth);
                mCurrent.path.moveTo(p[0], p[1]);
                mStrokes.add(mCurrent);
                mLastX = p[0];
                mLastY = p[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent == null) break;
                // Historical samples batched into this move are added first and in order, so fast
                // strokes keep their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float[] h = {event.getHistoricalX(i), event.getHistoricalY(i)};
                    mInverse.mapPoints(h);
                    lineTo(h[0], h[1]);
                }
                lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrent != null) {
                    lineTo(p[0], p[1]);
                    if (mCurrent.length == 0) {
                        // a tap: a dot
                        mCurrent.path.lineTo(p[0] + 0.1f, p[1]);
                        mCurrent.length = 0.1f;
                    }
                }
                // The finished stroke stays in mStrokes; only the reference to it is dropped.
                mCurrent = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mCurrent = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        mCurrent.path.lineTo(x, y);
        // Adds the straight distance between points; going from (0,0) to (3,4) adds 5.
        mCurrent.length += (float) Math.hypot(x - mLastX, y - mLastY);
        mLastX = x;
        mLastY = y;
    }
}
