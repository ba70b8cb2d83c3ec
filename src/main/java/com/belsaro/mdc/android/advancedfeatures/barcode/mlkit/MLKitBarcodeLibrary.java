/*
 * Provides BarcodeLibrary through the ML Kit camera pipeline. It creates one CameraSource on the
 * given preview and overlay and attaches a scanning processor built from the starting overlay
 * list. Barcodes the processor reports become MBarcode objects with a format name and go to the
 * BarcodeLibraryCallback, and torch changes are passed on to it too. createCamera must run before
 * resumeCamera, since resume does nothing without a camera source. pauseCamera keeps the source,
 * so resume can start it again.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit;

import android.app.Activity;
import android.view.View;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibraryCallback;
import com.belsaro.mdc.android.advancedfeatures.barcode.MBarcode;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.CameraSource;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.CameraSourcePreview;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.GraphicOverlay;
import com.belsaro.mdc.android.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MLKitBarcodeLibrary implements BarcodeLibrary {

    private BarcodeLibraryCallback mCallback;
    private Activity mActivity;
    private CameraSourcePreview mBarcodeViewMlkit;
    private GraphicOverlay mBarcodeViewMlkitGraphicOverlay;
    private MLKitBarcodeScanningProcessor mlKitBarcodeScanningProcessor;
    private CameraSource mCameraSource;

    private MLKitBarcodeListener mlKitBarcodeListener = new MLKitBarcodeListener () {
        public void onBarcodes(List<Barcode> barcodes) {
            ArrayList<MBarcode> result = new ArrayList<>();
            for (Barcode barcode : barcodes) {
                // Each result carries the raw value and a format name from getFormat; formats not
                // listed there give "".
                result.add(new MBarcode(barcode.getRawValue(), getFormat(barcode.getFormat())));
            }
            // Send to listener if barcode received
            if(result.size() > 0 ) {
                mCallback.onBarcodes(result);
            }
        }
    };


    private CameraSource.TorchListener mTorchListener = new CameraSource.TorchListener() {
        @Override
        public void onTorchOn() {
            if (mCallback != null) {
                mCallback.onTorchOn();
            }
        }

        @Override
        public void onTorchOff() {
            if (mCallback != null) {
                mCallback.onTorchOff();
            }
        }
    };

    public MLKitBarcodeLibrary(Activity mActivity, CameraSourcePreview mBarcodeViewMlkit, GraphicOverlay mBarcodeViewMlkitGraphicOverlay, BarcodeLibraryCallback callback, List<MLKitBarcodeOverlay> barcodesOverlay) {
        this.mActivity = mActivity;
        this.mBarcodeViewMlkit = mBarcodeViewMlkit;
        this.mBarcodeViewMlkitGraphicOverlay = mBarcodeViewMlkitGraphicOverlay;
        this.mCallback = callback;
        this.mlKitBarcodeScanningProcessor = new MLKitBarcodeScanningProcessor(mlKitBarcodeListener, barcodesOverlay);
    }

    public void setCallback(BarcodeLibraryCallback callback) {
        this.mCallback = callback;
    }

    public void createCamera(boolean reverse, boolean isPhoneCamera) {
        mBarcodeViewMlkit.setVisibility(View.VISIBLE);
        mBarcodeViewMlkitGraphicOverlay.setVisibility(View.VISIBLE);

        // The source is created once and kept across calls; with reverse set it gets camera id 1,
        // otherwise 0.
        if (mCameraSource == null) {
            mCameraSource =new CameraSource(mActivity,mBarcodeViewMlkitGraphicOverlay, reverse ? 1 : 0, mTorchListener);
            mCameraSource.setMachineLearningFrameProcessor(mlKitBarcodeScanningProcessor);
        }
    }

    @Override
    public void pauseCamera() {
        try {
            // Stops the preview only. mCameraSource stays set, so a later resumeCamera restarts
            // the same source.
            mBarcodeViewMlkit.stop();
        } catch (Throwable ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void resumeCamera() {

        try {
            if (mCameraSource != null) {
                try {
                    if (mBarcodeViewMlkit == null) {
                        Logger.d("resume: Preview is null");
                    }
                    if (mBarcodeViewMlkitGraphicOverlay == null) {
                        Logger.d("resume: graphOverlay is null");
                    }
                    // Errors other than IOException are only logged by the outer catch, and the
                    // camera source is kept.
                    mBarcodeViewMlkit.start(mCameraSource, mBarcodeViewMlkitGraphicOverlay);
                } catch (IOException e) {
                    Logger.e("Unable to start camera source." + e.getMessage());
                    // On IOException the preview is released and the camera source dropped, so
                    // createCamera builds a new one before the next resume.
                    mBarcodeViewMlkit.release();
                    mCameraSource = null;
                }
            }
        } catch (Throwable ex) {
            Logger.e(ex);
        }

    }

    public void destroyCamera() {
        try {
            if (mCameraSource != null) {
                // The source is released but the field still holds it.
                mCameraSource.release();
            }

            // Destroy event handling
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void setTorchOn() {
        if (mCameraSource != null) {
            mCameraSource.setTorchOn();
        }
    }

    @Override
    public void setTorchOff() {
        if (mCameraSource != null) {
            mCameraSource.setTorchOff();
        }
    }

    @Override
    public void addBarcodeOverlay(String pattern, int repeat, String text, String textColor, String overlayColor) {
        if (mlKitBarcodeScanningProcessor != null) {
            // Overlays added here are registered with the regex flag false.
            mlKitBarcodeScanningProcessor.addBarcodeOverlay(pattern, false, text, textColor, overlayColor);
        }
    }

    @Override
    public void removeBarcodeOverlay(String pattern) {
        if (mlKitBarcodeScanningProcessor != null) {
            mlKitBarcodeScanningProcessor.removeBarcodeOverlay(pattern, false);
        }
    }

    /**
     * Converts ML Kit format constants to this app's BarcodeFormat names. Constants not in the
     * switch give an empty string.
     */
    private String getFormat (int barcodeId) {
        switch (barcodeId) {
            case Barcode.FORMAT_CODABAR : return BarcodeFormat.CODABAR.format();
            case Barcode.FORMAT_CODE_39 : return BarcodeFormat.CODE_39.format();
            case Barcode.FORMAT_CODE_93 : return BarcodeFormat.CODE_93.format();
            case Barcode.FORMAT_CODE_128 : return BarcodeFormat.CODE_128.format();
            case Barcode.FORMAT_DATA_MATRIX : return BarcodeFormat.DATA_MATRIX.format();
            case Barcode.FORMAT_EAN_8 : return BarcodeFormat.EAN_8.format();
            case Barcode.FORMAT_EAN_13 : return BarcodeFormat.EAN_13.format();
            case Barcode.FORMAT_ITF : return BarcodeFormat.ITF.format();
            case Barcode.FORMAT_QR_CODE : return BarcodeFormat.QR_CODE.format();
            case Barcode.FORMAT_UPC_A : return BarcodeFormat.UPC_A.format();
            case Barcode.FORMAT_UPC_E : return BarcodeFormat.UPC_E.format();
            case Barcode.FORMAT_AZTEC: return BarcodeFormat.AZTEC.format();
            case Barcode.FORMAT_PDF417 : return BarcodeFormat.PDF_417.format();
            default: return "";
        }
    }
}
