/*
 * Owns one android.hardware.Camera and feeds its preview frames to a frame processor that can be
 * swapped. start opens the camera for the chosen facing and sets a preview size near 1280x720 in
 * NV21 with continuous focus. It also sets the display orientation and records the rotation the
 * frames need, then starts the preview on the given surface. stop closes the camera, and start may
 * be called again afterwards. Each frame goes through CameraPreviewCallback, which updates the
 * GraphicOverlay's image size and hands the bytes to the processor. Camera state is guarded by
 * this object's monitor and the processor reference by mProcessorLock.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.MLKitBarcodeScanningProcessor;
import com.belsaro.mdc.android.log.Logger;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the ML Kit barcode reader: opens the rear (0) or front (1) camera, shows its preview
 * on the CameraSourcePreview's surface and hands every preview frame (NV21) to the frame processor,
 * which reads the codes and draws them on the GraphicOverlay. The torch is the camera's flash in torch
 * mode.
 */
public class CameraSource {

    private static final String TAG = "MLKIT_CAMERA_SOURCE";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Target preview size: choosePreviewSize picks the supported size nearest to it, and it is
     * recorded as the frame size when the camera lists none.
     */
    private static final int REQUESTED_PREVIEW_WIDTH = 1280;
    private static final int REQUESTED_PREVIEW_HEIGHT = 720;

    /** Torch state changes. */
    public interface TorchListener {
        void onTorchOn();

        void onTorchOff();
    }

    private final Activity mActivity;
    private final GraphicOverlay mGraphicOverlay;
    private final TorchListener mTorchListener;
    /**
     * Guards mFrameProcessor, which the camera callback reads while other threads may replace it.
     */
    private final Object mProcessorLock = new Object();

    private int mFacing;
    private Camera mCamera;
    /**
     * Degrees the frame must turn clockwise to stand upright; set by setRotation and passed to the
     * processor with every frame.
     */
    private int mRotationDegrees;
    /**
     * Size of the delivered frames before rotation, passed with each frame to the processor.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private MLKitBarcodeScanningProcessor mFrameProcessor;

    public CameraSource(Activity activity, GraphicOverlay overlay, int facing, TorchListener torchListener) {
        mActivity = activity;
        mGraphicOverlay = overlay;
        // Any value other than CAMERA_FACING_FRONT selects the rear camera.
        mFacing = facing == CAMERA_FACING_FRONT ? CAMERA_FACING_FRONT : CAMERA_FACING_BACK;
        mTorchListener = torchListener;
        if (mGraphicOverlay != null) {
            // Starts with an empty overlay, so no graphics from an earlier source remain.
            mGraphicOverlay.clear();
        }
    }

    public void setMachineLearningFrameProcessor(MLKitBarcodeScanningProcessor processor) {
        synchronized (mProcessorLock) {
            // The replaced processor is stopped so its executor ends; passing the same instance
            // again leaves it running.
            if (mFrameProcessor != null && mFrameProcessor != processor) {
                mFrameProcessor.stop();
            }
            mFrameProcessor = processor;
        }
    }

    /**
     * Opens the camera and starts its preview on the given surface.
     *
     * @throws IOException when the camera can't be opened or can't show the preview
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        // A second start while the camera is open keeps the current camera and ignores the new
        // surface.
        if (mCamera != null) {
            return this;
        }
        mCamera = createCamera();
        try {
            // Runtime failures are reported as IOException too, so callers deal with one exception
            // type.
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        mCamera.startPreview();
        return this;
    }

    /** Stops the preview and closes the camera; the source can be started again. */
    public synchronized void stop() {
        if (mCamera != null) {
            try {
                // The callback is cleared so no frame reaches the processor after stop. A failure
                // here is logged, and the camera is still released so it can be opened again.
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewDisplay(null);
            } catch (Exception e) {
                Logger.e(TAG, "stop", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /** Stops the camera and the frame processor. */
    public void release() {
        synchronized (mProcessorLock) {
            // Lock order is mProcessorLock, then this object's monitor (stop is synchronized);
            // code that takes both must keep that order.
            stop();
            if (mFrameProcessor != null) {
                mFrameProcessor.stop();
            }
        }
    }

    public synchronized void setTorchOn() {
        // The listener is told only about changes the camera accepted; with no open camera nothing
        // happens.
        if (setFlashMode(Camera.Parameters.FLASH_MODE_TORCH) && mTorchListener != null) {
            mTorchListener.onTorchOn();
        }
    }

    public synchronized void setTorchOff() {
        if (setFlashMode(Camera.Parameters.FLASH_MODE_OFF) && mTorchListener != null) {
            mTorchListener.onTorchOff();
        }
    }

    /**
     * Returns false when no camera is open or when reading or applying the parameters throws.
     */
    private boolean setFlashMode(String mode) {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Logger.e(TAG, "setFlashMode " + mode, e);
            return false;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = getIdForFacing(mFacing);
        // -1 from getIdForFacing means no camera has the requested facing.
        if (cameraId < 0) {
            throw new IOException("No camera facing " + mFacing);
        }
        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Unable to open camera " + cameraId, e);
        }
        // A null camera is also reported as IOException, so start never continues without one.
        if (camera == null) {
            throw new IOException("Unable to open camera " + cameraId);
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
        } else {
            mPreviewWidth = REQUESTED_PREVIEW_WIDTH;
            mPreviewHeight = REQUESTED_PREVIEW_HEIGHT;
        }
        // NV21 is the layout processByteArray expects, with the luminance plane first.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when listed as supported, since setParameters rejects
        // values the camera does not support.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);

        // The rotation is computed before the preview callback is installed and before the preview
        // starts.
        setRotation(camera, cameraId);
        camera.setPreviewCallback(new CameraPreviewCallback());
        return camera;
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Returns the first camera with the given facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The supported preview size closest to the requested one. */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The distance is the sum of the width and height differences, and strict < keeps the
            // first of equal candidates. For example, 1920x1080 scores 1000, 1280x960 scores 240,
            // and 1280x720 scores 0 and wins.
            int diff = Math.abs(size.width - REQUESTED_PREVIEW_WIDTH) + Math.abs(size.height - REQUESTED_PREVIEW_HEIGHT);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    private void setRotation(Camera camera, int cameraId) {
        // If the display rotation can't be read, degrees stays 0 and the display is treated as
        // upright.
        int degrees = 0;
        try {
            WindowManager windowManager = mActivity.getWindowManager();
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: degrees = 0; break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "setRotation", e);
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int displayAngle;
        // The front image is mirrored, so display rotation adds to the sensor orientation and the
        // display angle is reversed. For example, orientation 270 with the display at 0 gives
        // mRotationDegrees 270 and displayAngle 90.
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            mRotationDegrees = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - mRotationDegrees) % 360;
        } else {
            // Rear camera: the display rotation is subtracted, and +360 keeps the result
            // non-negative. Orientation 90 with the display at 0 gives 90 for both values; with
            // the display at 90 it gives 0.
            mRotationDegrees = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = mRotationDegrees;
        }
        camera.setDisplayOrientation(displayAngle);
    }

    /** Each preview frame goes to the frame processor. */
    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            MLKitBarcodeScanningProcessor processor;
            // Reads the reference under the lock and calls it outside, so handing a frame over
            // never blocks setMachineLearningFrameProcessor.
            synchronized (mProcessorLock) {
                processor = mFrameProcessor;
            }
            if (processor == null || data == null) {
                return;
            }
            boolean flipped = mFacing == CAMERA_FACING_FRONT;
            // For 90 and 270 the overlay gets the swapped size, matching the upright image that
            // detect decodes, so graphic coordinates line up. The flipped flag mirrors them for
            // the front camera.
            boolean rotated = mRotationDegrees == 90 || mRotationDegrees == 270;
            if (mGraphicOverlay != null) {
                mGraphicOverlay.setImageSourceInfo(rotated ? mPreviewHeight : mPreviewWidth,
                        rotated ? mPreviewWidth : mPreviewHeight, flipped);
            }
            processor.processByteArray(data, mPreviewWidth, mPreviewHeight, mRotationDegrees, mGraphicOverlay);
        }
    }
}
