/*
 * Wraps a lazily created single instance around a Camera2-based manager and a preview layer, and
 * forwards preview, flash, orientation, size and image queries to them. The constructor stores the
 * context and fetches the Camera2 manager, so calls that reach camera_2_Mgr work once getInstance
 * has run. The preview layer is created only in reloadViews, so destroySurface and enableScanning
 * need reloadViews first. A few methods prefer a Camera1 manager when it is non-null and otherwise
 * fall back to the Camera2 one.
 */
package com.honeywell.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.widget.FrameLayout;

import com.honeywell.barcode.ActiveCamera;
import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.barcode.Size;
import com.honeywell.camera1.Camera_1_Manager;
import com.honeywell.camera1.Camera_1_PreviewLayer;
import com.honeywell.camera2.Camera_2_Manager;
import com.honeywell.camera2.Camera_2_PreviewLayer;
import com.honeywell.camera2.CaptureRequestBuilderListener;
import com.honeywell.camera2.ImageUtils;
import com.honeywell.misc.HSMLog;

public class CameraManager {
    /**
     * All state is static and shared by every caller; the constructor overwrites appContext and
     * camera_2_Mgr, and getInstance lets it run only once.
     */
    private static CameraManager instance;
    private static Context appContext;
    private static Camera_1_Manager camera_1_Mgr;
    private static Camera_2_Manager camera_2_Mgr;
    private static Camera_1_PreviewLayer cam_1_PreviewLayer;
    private static Camera_2_PreviewLayer cam_2_PreviewLayer;

    /**
     * Returns the one instance; the context passed on later calls is ignored, so appContext stays
     * the context given first.
     */
    public static CameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
        return instance;
    }

    private CameraManager(Context context) {
        appContext = context;
        camera_2_Mgr = Camera_2_Manager.getInstance(context);
    }

    public Camera getCameraManager() {
        return null;
    }

    public void setAutofocus(String af) {
    }

    public void openCamera() {
    }

    /**
     * Builds a new Camera2 preview layer on each call and adds it to the decode component with the
     * given layout; the static field then points at the newest layer, which destroySurface and
     * enableScanning act on.
     */
    public void reloadViews(HSMDecodeComponent hsmDecodeComponent, FrameLayout.LayoutParams flParams) {
        cam_2_PreviewLayer = new Camera_2_PreviewLayer(appContext);
        hsmDecodeComponent.addView(cam_2_PreviewLayer, flParams);
    }

    public void destroySurface() {
        cam_2_PreviewLayer.destroySurface();
    }

    /**
     * Reports the Camera2 manager's largest output size, not the live preview size that
     * getPreviewSize returns, converted to the library's own Size type.
     */
    public Size getCurrentPreviewSize() {
        android.util.Size size = camera_2_Mgr.getMaxOutputSize();
        return new Size(size.getWidth(), size.getHeight());
    }

    public void dispose() {
        camera_2_Mgr.closeCamera();
    }

    public int getLastImageWidth() {
        return CameraManager.camera_2_Mgr.getLastImage().width;
    }

    public int getLastImageHeight() {
        return CameraManager.camera_2_Mgr.getLastImage().height;
    }

    /**
     * A row stride (lineDelta) larger than the width means the rows carry padding, so the frame
     * goes through getYPlaneFromYuvImageWoStride with width, height and stride; e.g. width 640
     * with lineDelta 672 takes that path, while lineDelta 640 returns rawData unchanged.
     */
    public byte[] getLastImage() {
        if (CameraManager.camera_2_Mgr.getLastImage().lineDelta > CameraManager.camera_2_Mgr.getLastImage().width) {
            return ImageUtils.getYPlaneFromYuvImageWoStride(CameraManager.camera_2_Mgr.getLastImage().rawData, CameraManager.camera_2_Mgr.getLastImage().width, CameraManager.camera_2_Mgr.getLastImage().height, CameraManager.camera_2_Mgr.getLastImage().lineDelta);
        } else
            return CameraManager.camera_2_Mgr.getLastImage().rawData;
    }

    public int getLastDecodedImageWidth() {
        return CameraManager.camera_2_Mgr.getLastDecodedImage().width;
    }

    public int getLastDecodedImageHeight() {
        return CameraManager.camera_2_Mgr.getLastDecodedImage().height;
    }

    /**
     * Applies the same stride test as getLastImage, but to the last decoded frame.
     */
    public byte[] getLastDecodedImage() {
        if (CameraManager.camera_2_Mgr.getLastDecodedImage().lineDelta > CameraManager.camera_2_Mgr.getLastDecodedImage().width) {
            return ImageUtils.getYPlaneFromYuvImageWoStride(CameraManager.camera_2_Mgr.getLastDecodedImage().rawData, CameraManager.camera_2_Mgr.getLastDecodedImage().width, CameraManager.camera_2_Mgr.getLastDecodedImage().height, CameraManager.camera_2_Mgr.getLastDecodedImage().lineDelta);
        } else
            return CameraManager.camera_2_Mgr.getLastDecodedImage().rawData;
    }

    public void enableFlash(boolean value) {
        camera_2_Mgr.enableFlash(value);
    }

    public boolean isFlashEnabled() {
        return camera_2_Mgr.isFlashEnabled();
    }

    public void startPreview() {
        CameraManager.camera_2_Mgr.startPreview();
    }

    public void stopPreview() {
        CameraManager.camera_2_Mgr.stopPreview();
    }

    public CameraDevice getCameraDeviceManager() {
        return CameraManager.camera_2_Mgr.getCameraDevice();
    }

    public int getCameraOrientation(int id) {
        return CameraManager.camera_2_Mgr.getCameraOrientation(id);
    }

    /**
     * Has the same effect on the Camera2 manager as dispose, with a debug log written first.
     */
    public void closeCamera() {
        HSMLog.d("CAM", "Stopping preview of camera");
        camera_2_Mgr.closeCamera();
    }

    /**
     * enable is a boxed Boolean that gets unboxed here, so a null argument throws; the preview
     * layer must already exist from reloadViews.
     */
    public void enableScanning(Boolean enable) {
        if (enable) {
            cam_2_PreviewLayer.startScanning();
        } else {
            cam_2_PreviewLayer.stopScanning();
        }
    }

    /**
     * Prefers the Camera1 manager when present, otherwise reads the Camera2 flag, and returns
     * false when neither manager exists.
     */
    public Boolean usingFrontCamera() {
        Boolean status = false;
        if (camera_1_Mgr != null)
            status = camera_1_Mgr.usingFrontCamera();
        else if (camera_2_Mgr != null)
            status = camera_2_Mgr.isFrontCameraUsed;

        return status;
    }


    public int getOpenCameraIndex() {
        return camera_1_Mgr.getOpenCamera_1_Index();
    }

    /**
     * With Camera1, switches directly to the requested facing. With Camera2, switches only when
     * the current facing differs, so asking for the facing already in use does nothing. Exceptions
     * are logged, not thrown.
     */
    public void setActiveCamera(ActiveCamera element) {
        try {
            HSMLog.trace();
            if (camera_1_Mgr != null) {
                camera_1_Mgr.switchToFrontFacingCamera(element == ActiveCamera.FRONT_FACING);
            } else if (camera_2_Mgr != null) {
                if (camera_2_Mgr.isFrontCameraUsed && element.equals(ActiveCamera.REAR_FACING)) {
                    camera_2_Mgr.switchCamera(false);
                }
                if (camera_2_Mgr.isFrontCameraUsed == false && element.equals(ActiveCamera.FRONT_FACING)) {
                    camera_2_Mgr.switchCamera(true);
                }
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * For Camera1, stores the flag, opens the camera if it should stay open and is closed, and
     * closes it when the flag is false; the Camera2 path only logs.
     */
    public void keepCameraInitialized(boolean val) {
        try {
            HSMLog.trace();
            if (camera_1_Mgr != null) {
                camera_1_Mgr.keepCameraInitialized = val;
                if (val == true && camera_1_Mgr.isCameraOpen() == false)
                    camera_1_Mgr.openCamera();
                else if (val == false)
                    camera_1_Mgr.closeCamera();
            }
            if (camera_2_Mgr != null)
                HSMLog.d("No need to keep camera open when camera2 API is used");

        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Returns -1 when there is no Camera1 manager or when its query throws.
     */
    public int getDecodesPerAFCycle() {
        HSMLog.trace();
        int retVal = -1;
        try {
            if (camera_1_Mgr == null) return retVal;
            retVal = camera_1_Mgr.getDecoderAttemptsPerAFCycle();
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
        return retVal;
    }

    /**
     * Does nothing without a Camera1 manager; failures are logged rather than thrown.
     */
    public void setDecodesPerAFCycle(int val) {
        HSMLog.trace();
        try {
            if (camera_1_Mgr == null) return;
            camera_1_Mgr.setDecoderAttemptsPerAFCycle(val);
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    public void setCaptureRequestBuilderListener(CaptureRequestBuilderListener captureRequestBuilderListener) {
        camera_2_Mgr.setCaptureRequestBuilderListener(captureRequestBuilderListener);
    }

    /**
     * Returns the live preview size from the Camera2 manager as the platform Size type.
     */
    public android.util.Size getPreviewSize() {
        return camera_2_Mgr.getCurrentPreviewSize();
    }
}
