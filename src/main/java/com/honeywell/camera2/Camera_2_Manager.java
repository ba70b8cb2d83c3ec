package com.honeywell.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.honeywell.barcode.CapturedImage;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Camera2 side of the decoder: opens the camera, shows the preview on the layer's texture and
 * sends every YUV frame's luminance plane through the DecodeManager; results go to the
 * PluginManager (onFrame is that frame path).
 */
public class Camera_2_Manager {
    /**
     * Preview frames are capped at 1920x1080; larger sizes are used only with full-resolution
     * decoding.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private static Camera_2_Manager instance;

    public boolean isFrontCameraUsed = false;

    private final Context context;
    /**
     * Each store is one reused CapturedImage, so a caller holding it sees it change with the next
     * frame.
     */
    private final CapturedImage lastImage = new CapturedImage();
    private final CapturedImage lastDecodedImage = new CapturedImage();
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CaptureRequest.Builder requestBuilder;
    private ImageReader imageReader;
    private AutoFitTextureView textureView;
    private CaptureRequestBuilderListener builderListener;
    private Size previewSize = new Size(0, 0);
    /**
     * Used until a camera's sizes are read.
     */
    private Size maxOutputSize = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
    /**
     * Used until the camera reports SENSOR_ORIENTATION.
     */
    private int sensorOrientation = 90;
    private boolean flashEnabled;
    private boolean fullResolution;
    /**
     * Volatile so the drop check in onFrame sees the flag from any thread.
     */
    private volatile boolean decoding;

    public static synchronized Camera_2_Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Camera_2_Manager(context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private Camera_2_Manager(Context context) {
        this.context = context;
    }

    // -------------------------------------------------------------- frames

    /**
     * One frame's luminance plane: kept as the last image, decoded, and the results (or the
     * failure) passed to the plugins. Frames that come while one is being decoded are dropped.
     */
    public HSMDecodeResult[] onFrame(byte[] luminance, int width, int height, int stride) {
        // A frame arriving mid-decode gets an empty array and reaches no plugin, not even
        // onDecodeFailed.
        if (decoding) return new HSMDecodeResult[0];
        decoding = true;
        try {
            // Stored before decoding, so the last image is kept even when nothing is found.
            lastImage.set(luminance, width, height, stride);
            HSMDecodeResult[] results = DecodeManager.getInstance(context).decode(luminance, width, height, stride);
            if (results.length > 0) {
                // Only frames with results replace the last decoded image.
                lastDecodedImage.set(luminance, width, height, stride);
                PluginManager.onDecode(results);
            } else {
                PluginManager.onDecodeFailed();
            }
            // Every decoded frame reaches onImage, hit or miss.
            PluginManager.onImage(luminance, width, height);
            return results;
        } finally {
            // Cleared even when decoding or a plugin throws; otherwise every later frame would be
            // dropped.
            decoding = false;
        }
    }

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                // The latest image skips older queued ones, and null means nothing is ready.
                image = reader.acquireLatestImage();
                if (image == null) return;
                // Plane 0 of YUV_420_888 is luminance; the chroma planes are not read.
                Image.Plane y = image.getPlanes()[0];
                ByteBuffer buf = y.getBuffer();
                // Copied because the buffer is only valid until the image is closed below.
                byte[] data = new byte[buf.remaining()];
                buf.get(data);
                // The row stride can exceed the width, so it is passed with the data.
                onFrame(data, image.getWidth(), image.getHeight(), y.getRowStride());
            } catch (RuntimeException e) {
                HSMLog.e(e);
            } finally {
                // Always closed; the reader holds only two images and stops delivering once both
                // are held.
                if (image != null) image.close();
            }
        }
    };

    public CapturedImage getLastImage() {
        return lastImage;
    }

    public CapturedImage getLastDecodedImage() {
        return lastDecodedImage;
    }

    // -------------------------------------------------------------- camera

    /** Opens the camera and starts the preview on the view (mode is kept for the old API). */
    @SuppressLint("MissingPermission")
    public void open(int mode, AutoFitTextureView view, boolean frontCamera) {
        // mode is not read.
        textureView = view;
        isFrontCameraUsed = frontCamera;
        // The handler thread must exist before openCamera is given its handler.
        startBackgroundThread();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // With no camera service this returns silently, leaving the thread running.
        if (manager == null) return;
        try {
            String cameraId = selectCamera(manager, frontCamera);
            if (cameraId == null) {
                HSMLog.e("No camera found");
                return;
            }
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // With the device null, startPreview does nothing until the camera is opened
                    // again.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    HSMLog.e("Camera error " + error);
                    camera.close();
                    cameraDevice = null;
                }
            }, backgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            HSMLog.e(e);
        }
    }

    private String selectCamera(CameraManager manager, boolean front) throws CameraAccessException {
        String fallback = null;
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics c = manager.getCameraCharacteristics(id);
            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            // A camera with no LENS_FACING counts as not front, so it matches a rear request.
            boolean isFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            // The first camera listed is the fallback when none faces the wanted way; its
            // orientation and sizes are read instead.
            if (fallback == null) fallback = id;
            if (isFront == front) {
                Integer o = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (o != null) sensorOrientation = o;
                StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) chooseSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
                return id;
            }
        }
        if (fallback != null) {
            CameraCharacteristics c = manager.getCameraCharacteristics(fallback);
            Integer o = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (o != null) sensorOrientation = o;
            StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) chooseSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
        }
        return fallback;
    }

    private void chooseSizes(Size[] sizes) {
        if (sizes == null || sizes.length == 0) return;
        List<Size> list = new ArrayList<>(Arrays.asList(sizes));
        // Largest by area, used for full-resolution decoding.
        maxOutputSize = Collections.max(list, new CompareSizesByArea());
        Size best = null;
        for (Size s : list) {
            // Only sizes within 1920x1080 qualify, largest area wins: from 4032x3024, 1920x1080
            // and 1280x720 it picks 1920x1080.
            if (s.getWidth() > MAX_PREVIEW_WIDTH || s.getHeight() > MAX_PREVIEW_HEIGHT) continue;
            if (best == null || s.getWidth() * s.getHeight() > best.getWidth() * best.getHeight()) best = s;
        }
        // If none fits, the first listed size is used even when larger.
        previewSize = best != null ? best : list.get(0);
    }

    public void startPreview() {
        CameraDevice device = cameraDevice;
        if (device == null) return;
        try {
            Size frameSize = fullResolution ? maxOutputSize : previewSize;
            // 640x480 when no preview size was ever chosen (still 0x0).
            if (frameSize.getWidth() <= 0) frameSize = new Size(640, 480);
            // Two buffers, matching the acquire-and-close pattern in imageListener.
            imageReader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            List<Surface> surfaces = new ArrayList<>();
            requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Without a texture the session still runs for decoding, with no preview.
            SurfaceTexture texture = textureView != null ? textureView.getSurfaceTexture() : null;
            if (texture != null) {
                // The texture takes the preview size even when the reader uses the full size.
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Surface preview = new Surface(texture);
                surfaces.add(preview);
                requestBuilder.addTarget(preview);
            }
            surfaces.add(imageReader.getSurface());
            requestBuilder.addTarget(imageReader.getSurface());
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Flash is set before the listener, so the listener can still override it.
            applyFlash();
            // The listener may change the builder before the first request is built.
            if (builderListener != null) builderListener.OnCaptureRequestBuilderAvailable(requestBuilder);
            device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    // Repeating starts only once the session exists.
                    repeat();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    HSMLog.e("Capture session not configured");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            HSMLog.e(e);
        }
    }

    private void repeat() {
        CameraCaptureSession s = session;
        // Before the session is configured this does nothing; settings then apply at the next
        // start.
        if (s == null || requestBuilder == null) return;
        try {
            s.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            HSMLog.e(e);
        }
    }

    public void stopPreview() {
        CameraCaptureSession s = session;
        if (s != null) {
            try {
                s.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                HSMLog.e(e);
            }
        }
    }

    public void closeCamera() {
        // Repeating stops first, then session, device and reader close; the thread goes last,
        // after the objects that post to its handler.
        stopPreview();
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        stopBackgroundThread();
    }

    public void switchCamera(boolean front) {
        AutoFitTextureView view = textureView;
        closeCamera();
        // Mode 1 is passed, which open does not read; the saved view is reused.
        open(1, view, front);
    }

    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    /** Degrees to rotate a frame to show it upright at the given screen rotation. */
    public int getCameraOrientation(int screenRotation) {
        // E.g. rear sensor 90 at rotation 1: (90 - 90 + 360) % 360 = 0; front sensor 270 at
        // rotation 1: (270 + 90) % 360 = 0.
        int degrees = screenRotation * 90;
        return isFrontCameraUsed ? (sensorOrientation + degrees) % 360 : (sensorOrientation - degrees + 360) % 360;
    }

    public Size getCurrentPreviewSize() {
        return previewSize;
    }

    public Size getMaxOutputSize() {
        return maxOutputSize;
    }

    public void enableFlash(boolean enable) {
        flashEnabled = enable;
        // With a running session the change applies at once through repeat; otherwise at the next
        // start.
        applyFlash();
        repeat();
    }

    private void applyFlash() {
        if (requestBuilder != null) {
            requestBuilder.set(CaptureRequest.FLASH_MODE, flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setCaptureRequestBuilderListener(CaptureRequestBuilderListener listener) {
        builderListener = listener;
    }

    /** Decode the camera's largest frames instead of preview-sized ones (applies on next start). */
    public void setFullResolutionDecoding(Boolean enable) {
        // Null counts as false; takes effect the next time startPreview builds the reader.
        fullResolution = enable != null && enable;
    }

    private void startBackgroundThread() {
        // Kept while running, so opening again does not start a second thread.
        if (backgroundThread != null) return;
        backgroundThread = new HandlerThread("HSMCamera2");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        HandlerThread t = backgroundThread;
        backgroundThread = null;
        backgroundHandler = null;
        // quitSafely lets messages already due run before the looper stops.
        if (t != null) t.quitSafely();
    }
}
