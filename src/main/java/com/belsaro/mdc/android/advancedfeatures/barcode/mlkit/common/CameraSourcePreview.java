/*
 * A ViewGroup holding one SurfaceView that fills it, used as the preview surface of a
 * CameraSource. start records a request, and startIfReady opens the camera only when a request is
 * pending, the surface exists and a source is set. The attempt is repeated from surfaceCreated and
 * onLayout, so start and surface creation may happen in either order. A successful start clears
 * the request, so later layouts do not start the camera again.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belsaro.mdc.android.log.Logger;

import java.io.IOException;

/**
 * The view of the ML Kit barcode reader's camera preview: a SurfaceView filling this group. The camera
 * source starts once both start() has been called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "MLKIT_CAMERA_PREVIEW";

    private final SurfaceView mSurfaceView;
    private boolean mStartRequested;
    /**
     * Follows the SurfaceHolder callbacks; the camera cannot show its preview before the surface
     * exists.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * Starts the camera source on this preview (now, or as soon as the surface exists).
     *
     * @throws IOException when the camera can't be started
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        // Passing null stops the current source before it is dropped.
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
        // Also releases the SurfaceView's Surface object.
        mSurfaceView.getHolder().getSurface().release();
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            // If start throws, mStartRequested stays true, so a later surfaceCreated or layout
            // tries again.
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // Surface callbacks can't throw checked exceptions, so a failed start is logged.
                Logger.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes; the camera keeps running until stop or release.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); ++i) {
            // Each child, here the SurfaceView, gets the full bounds of this group.
            getChildAt(i).layout(0, 0, width, height);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Logger.e(TAG, "Could not start camera source.", e);
        }
    }
}
