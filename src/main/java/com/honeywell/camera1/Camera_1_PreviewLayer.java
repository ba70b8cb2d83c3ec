/*
 * Shows the camera preview on a SurfaceView, passes each preview frame to the barcode decoder and
 * plugins, and requests auto-focus after runs of failed decodes. The constructor and startScanning
 * call instantiateSurface to get the manager singletons and register for surface events;
 * surfaceCreated or startScanning then calls createSurface, which starts the preview and registers
 * the buffered frame callback. Each frame's luma plane is copied and passed to the synchronized
 * decode method, whose result drives plugin events and focusIfRequired. Full-size pictures come
 * back through onPictureTaken and are decoded the same way. destroySurface stops plugins, focus
 * and preview, and closes the camera only when keepCameraInitialized is false.
 */
package com.honeywell.camera1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

public class Camera_1_PreviewLayer extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Set true by initializeCamera and cleared only in destroySurface when the camera is closed;
     * the frame callback and focusIfRequired check it before touching the camera.
     */
    private Boolean bIsCameraOpen = false;
    /**
     * Counts frames since the last auto-focus request; focusIfRequired compares it with the
     * manager's decodes-per-focus setting.
     */
    private int iDecAttempt = 1;

    private Camera_1_Manager cameraMgr = null;
    private DecodeManager decodeMgr = null;
    private Context context = null;
    private SurfaceHolder surfaceHolder = null;
    Camera.PreviewCallback previewCallback;
    Camera.ErrorCallback errorCallback;

    public Camera_1_PreviewLayer(Context context) {
        super(context);

        this.cameraMgr = null;
        this.context = context;

        this.previewCallback = new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera cam) {
                try {
                    if (bIsCameraOpen && data != null) {
                        // The size comes from the camera parameters rather than from data.length,
                        // because frames arrive in the manager's fixed-size previewBuffer.
                        Camera.Parameters params = cameraMgr.getCamera_1_Manager().getParameters();
                        Camera.Size size = params.getPreviewSize();
                        int width = size.width;
                        int height = size.height;

                        // Prevent us from decoding a null list
                        int sampleSize = width * height;

                        //Make sure we have enough of an image to decode. Otherwise exit. This also prevents the null list from decoding
                        if (data.length <= sampleSize) {
                            String message = "Preview Size Is Not Valid!\r\n";
                            message += "The set preview size is " + width + "x" + height + "\r\n";
                            message += "The image returned is " + data.length + "bytes but should be at least " + sampleSize;

                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Copy the frame so we can decode it
                        byte[] frameCopy;
                        // Only the luma plane is copied, giving the decoder a one-byte-per-pixel
                        // grayscale image whose stride equals its width, and leaving previewBuffer
                        // free to be queued again.
                        frameCopy = new byte[sampleSize];
                        System.arraycopy(data, 0, frameCopy, 0, sampleSize);
                        decode(frameCopy, width, height, width/*stride*/);

                        PluginManager.onImage(data, width, height);
                    }

                    if (bIsCameraOpen) {
                        // With setPreviewCallbackWithBuffer the camera only delivers frames into
                        // queued buffers, so the single shared buffer is queued again after each
                        // frame to keep frames coming.
                        cameraMgr.getCamera_1_Manager().addCallbackBuffer(cameraMgr.previewBuffer);
                    }
                } catch (Exception e)
                {
                    HSMLog.e(e);
                }
            }
        };

        this.errorCallback = new Camera.ErrorCallback() {
            public void onError(int error, Camera camera) {
                HSMLog.e("ERROR: " + String.valueOf(error));

                // Only a dead camera service triggers a reopen; any other error is just logged.
                if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                    cameraMgr.reopenCamera();
                }
            }
        };

        instantiateSurface();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        createSurface();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        HSMLog.trace();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        cameraMgr.adjustCameraDisplayOrientation(manager.getDefaultDisplay().getRotation());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        destroySurface();
    }

    // Start the scanner
    public void startScanning() {
        instantiateSurface();
        createSurface();
    }

    // Stop the scanner
    public void stopScanning() {
        destroySurface();
    }

    private void instantiateSurface() {
        HSMLog.trace();

        try {
            cameraMgr = Camera_1_Manager.getInstance(context);

            decodeMgr = DecodeManager.getInstance(context);

            // When keepCameraInitialized is true, the camera is opened once in the manager's
            // constructor and is not reopened here.
            if (!cameraMgr.keepCameraInitialized) {
                cameraMgr.openCamera();
            }

            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    private void createSurface() {
        HSMLog.trace();

        try {
            if (initializeCamera(surfaceHolder)) {
                PluginManager.startPlugins();

                // The buffer is queued before the callback is registered, so the first frame has
                // somewhere to land.
                cameraMgr.getCamera_1_Manager().addCallbackBuffer(cameraMgr.previewBuffer);
                cameraMgr.getCamera_1_Manager().setPreviewCallbackWithBuffer(previewCallback);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    private void destroySurface() {
        HSMLog.trace();

        try {
            PluginManager.stopPlugins();

            if (cameraMgr.isCameraOpen()) {
                cameraMgr.killAutofocus();

                // Do not execute stopPreview() on C771
                if (!Build.MODEL.equals("C771")) {
                    cameraMgr.getCamera_1_Manager().stopPreview();
                }

                if (!cameraMgr.keepCameraInitialized) {
                    // Cleared before closeCamera so that late frame callbacks stop using the
                    // released camera.
                    bIsCameraOpen = false;
                    cameraMgr.closeCamera();
                }
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    // Called when the Camera has taken the full-size picture
    public void onPictureTaken(byte[] jpeg, Camera cam) {
        // Decode the JPEG and keep one byte per pixel as a grayscale image
        int jpegImageLength = jpeg.length;

        Bitmap theImage = BitmapFactory.decodeByteArray(jpeg, 0, jpegImageLength);
        // decodeByteArray's default bitmap config uses four bytes per pixel, which the loop below
        // relies on.
        ByteBuffer byteBuffer = ByteBuffer.allocate(theImage.getByteCount());
        theImage.copyPixelsToBuffer(byteBuffer);
        byte[] imageArray = byteBuffer.array();

        int imageLength = theImage.getWidth() * theImage.getHeight();
        byte[] img = new byte[imageLength];

        // x starts at 2 and steps by 4, so pixel i reads byte 4*i+2; pixel 3, for example, reads
        // byte 14.
        for (int i = 0, x = 2; i < img.length; i++, x += 4) {
            // take the third byte of each 4-byte pixel
            img[i] = imageArray[x];
        }

        // The stride is the width because the extracted image has one byte per pixel.
        decode(img, theImage.getWidth(), theImage.getHeight(), theImage.getWidth());

        // Resume capturing
        cam.startPreview();

    }

    // Initialize the default camera
    private Boolean initializeCamera(SurfaceHolder holder) {
        HSMLog.trace();

        try {
            // Set before the camera calls so that frames arriving right after startPreview pass
            // the callback's check.
            bIsCameraOpen = true;

            //Set the Error Detection Callback
            cameraMgr.getCamera_1_Manager().setErrorCallback(errorCallback);

            cameraMgr.getCamera_1_Manager().setPreviewDisplay(holder);
            // This layer is the PictureCallback that takeFullSizePicture hands to the camera.
            cameraMgr.setFullFrameCallback(this);

            // Begin the preview and its callbacks
            cameraMgr.getCamera_1_Manager().startPreview();

            return true;
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    private void focusIfRequired(boolean bDecoded) {
        try {
            // Nothing is done when the focus mode is continuous or auto-focus is unsupported.
            if (bIsCameraOpen && cameraMgr.isAutoFocusSupported && !cameraMgr.isFocusModeContinuous) {

                // A failed decode while decoding is enabled keeps the count; a success or disabled
                // decoding resets it to 0, so the increment below brings it to 1.
                if (decodeMgr.isDecodingEnabled() && !bDecoded) {
                    // Keep counting failed decodes before auto-focusing again
                } else {
                    iDecAttempt = 0;
                }

                iDecAttempt += 1;
                // With the default of 8 and the count starting at 1, focus is requested on the
                // seventh straight failure and every eighth after that; a setting of 0 or 1
                // requests focus on every failed frame.
                if (iDecAttempt >= cameraMgr.getDecoderAttemptsPerAFCycle() && !bDecoded) {
                    iDecAttempt = 0;

                    // Request an auto-focus, if supported by camera
                    MyAsyncTask autoFoucs = new MyAsyncTask(cameraMgr);
                    // The cancel-then-focus sequence runs on a background thread.
                    autoFoucs.execute();
                }
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    // Decode the given image
    private synchronized void decode(byte[] data, int width, int height, int stride) {
        try {
            // The last image is recorded before decoding, whether or not the decode succeeds.
            cameraMgr.setLastImage(data, width, height, stride);

            HSMDecodeResult[] decRes = decodeMgr.decode(data, width, height, stride);

            // An empty result array means nothing was decoded.
            if (decRes.length > 0) {
                cameraMgr.setLastDecodedImage(data, width, height, stride);
                PluginManager.onDecode(decRes);
                focusIfRequired(true);
            } else {
                PluginManager.onDecodeFailed();
                focusIfRequired(false);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }
}
