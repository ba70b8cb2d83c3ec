/*
 * Adapts the journeyapps DecoratedBarcodeView scanner to the app's BarcodeLibrary interface.
 * createCamera configures the view with an optional front camera, hidden status text, a torch
 * listener and a decoder for the listed formats, and then starts decoding. Each scan result
 * reaches the private callback field, which maps the ZXing format to the app's format name and
 * forwards an MBarcode to the current BarcodeLibraryCallback. Torch events from the view go to
 * that same callback, which setCallback can replace at any time. Pause and resume pass straight to
 * the view and only log failures; the overlay methods throw UnsupportedOperationException and
 * destroyCamera does nothing.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.zxing;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibraryCallback;
import com.belsaro.mdc.android.advancedfeatures.barcode.MBarcode;
import com.belsaro.mdc.android.log.Logger;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

/**
 * This class is the ZXING implementation of the BarcodeLibrary interface
 */

public class ZxingBarcodeLibrary implements BarcodeLibrary, DecoratedBarcodeView.TorchListener {

	/**
	 * The view this class drives; it is given at construction and used by every camera method.
	 */
	private DecoratedBarcodeView mBarcodeScannerView;
	/**
	 * May be null; barcode results and torch events are dropped while it is.
	 */
	private BarcodeLibraryCallback mCallback;
	
	// Constructor
	public ZxingBarcodeLibrary(DecoratedBarcodeView barcodeScannerView, BarcodeLibraryCallback barcodeCallback){
		mBarcodeScannerView = barcodeScannerView;
		mCallback = barcodeCallback;
	}
	
	
	@Override
	public void setCallback(BarcodeLibraryCallback callback) {
		// Takes effect for later results, because the callback field reads mCallback anew on each
		// result.
		mCallback = callback;
	}


	@Override
	public void createCamera(boolean useFrontCamera, boolean continuousMode) {
	    
		// Formats handed to DefaultDecoderFactory below; a format missing from this list is not
		// decoded.
		List<com.google.zxing.BarcodeFormat> formats = Arrays.asList(
					com.google.zxing.BarcodeFormat.AZTEC, 
					com.google.zxing.BarcodeFormat.CODABAR, 
					com.google.zxing.BarcodeFormat.CODE_39, 
					com.google.zxing.BarcodeFormat.CODE_93, 
					com.google.zxing.BarcodeFormat.CODE_128,					
					com.google.zxing.BarcodeFormat.DATA_MATRIX, 
					com.google.zxing.BarcodeFormat.EAN_8, 
					com.google.zxing.BarcodeFormat.EAN_13,
					com.google.zxing.BarcodeFormat.ITF,
					com.google.zxing.BarcodeFormat.MAXICODE,
					com.google.zxing.BarcodeFormat.PDF_417,
					com.google.zxing.BarcodeFormat.QR_CODE,
					com.google.zxing.BarcodeFormat.RSS_14,
					com.google.zxing.BarcodeFormat.RSS_EXPANDED,
					com.google.zxing.BarcodeFormat.UPC_A, 
					com.google.zxing.BarcodeFormat.UPC_E
				);
		
		/*
		 * Select front/back camera
		 */
		if(useFrontCamera){
			// Holds -1 when no front camera is found or the lookup fails.
			int frontFacingCamera = findFrontFacingCamera();
			if(frontFacingCamera >= 0) {
				// Set only when a front camera exists; otherwise the view keeps its default
				// camera. The setting has to be made before decoding starts at the end of this
				// method.
				mBarcodeScannerView.getBarcodeView().getCameraSettings().setRequestedCameraId(frontFacingCamera);
			}
		}
		
		
		/*
		 * Hiding status text
		 */
		mBarcodeScannerView.getStatusView().setVisibility(View.GONE);
		
		
		/*
		 * Listen for torch state changes
		 */
		mBarcodeScannerView.setTorchListener(this);
		
		
		/*
		 * Add barcodes for reading
		 */
		mBarcodeScannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
		
		
		/*
		 * Start reading
		 */
		if(continuousMode){
			// decodeContinuous keeps delivering results, while decodeSingle stops after the first
			// one.
			mBarcodeScannerView.decodeContinuous(callback);	
		}
		else {
			mBarcodeScannerView.decodeSingle(callback);	
		}
	}


	/** Find id of the front camera. */
	private int findFrontFacingCamera() {
		// -1 means no front camera was found.
		int cameraId = -1;
		
		try {
			// Search for the front facing camera
			int numberOfCameras = Camera.getNumberOfCameras();
			// The first camera whose facing is FRONT wins; later ones are not checked.
			for (int i = 0; i < numberOfCameras; i++) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}	
		} catch (Throwable e) {
			// Any Throwable from the Camera API is logged and leaves -1 as the result.
			Logger.e(e);
		}

		return cameraId;
	}

	
	@Override
	public void destroyCamera() {
		// Unsupported
	}


	
    @Override
	public void pauseCamera() {
    	try {
    		// Throwables are logged and not rethrown, so the lifecycle caller carries on.
    		mBarcodeScannerView.pause();
        } catch (Throwable e) {
			Logger.e(e);
		}
	}


	@Override
	public void resumeCamera() {
    	try {
    		mBarcodeScannerView.resume();
        } catch (Throwable e) {
    		Logger.e(e);
        }
	}


	@Override
	public void setTorchOn() {
    	mBarcodeScannerView.setTorchOn();
    }


	@Override
	public void setTorchOff() {
    	mBarcodeScannerView.setTorchOff();
    }


	@Override
	public void addBarcodeOverlay(String bgColor, int opacity, String hAlignStart, String vAlignStart, String vAlignEnd) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void removeBarcodeOverlay(String bgColor) {
		throw new UnsupportedOperationException();
	}

	 /**
	  * Initialised when the instance is created, so it already exists when createCamera hands it
	  * to the view. A null result or a null mCallback is ignored.
	  */
	 private BarcodeCallback callback = new BarcodeCallback() {
	        @Override
	        public void barcodeResult(BarcodeResult result) {
	        	if(mCallback != null && result != null){
	        		String value = result.getText();
	        		// getFormatName returns an empty string for a format that has no case in its
	        		// switch.
	        		mCallback.onBarcode(new MBarcode(value, getFormatName(result.getBarcodeFormat())));
	        	}
	        }

	        @Override
	        public void possibleResultPoints(List<ResultPoint> resultPoints) {
	        }
	    };
	    
	    
	    private String getFormatName(com.google.zxing.BarcodeFormat format){
	    	// Value returned for any format without a matching case.
	    	String formatName = "";
	    	
	    	// Each ZXing format maps to the constant of the same name in
	    	// BarcodeLibrary.BarcodeFormat, and format() gives the string sent to the callback.
	    	switch (format) {
	    		case AZTEC:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.AZTEC.format();
	    			break;
	    		case CODABAR:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.CODABAR.format();
	    			break;
	    		case CODE_39:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.CODE_39.format();
	    			break;
	    		case CODE_93:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.CODE_93.format();
	    			break;
	    		case CODE_128:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.CODE_128.format();
	    			break;
	    		case DATA_MATRIX:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.DATA_MATRIX.format();
	    			break;
	    		case EAN_8:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.EAN_8.format();
	    			break;
	    		case EAN_13:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.EAN_13.format();
	    			break;
	    		case ITF:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.ITF.format();
	    			break;
	    		case MAXICODE:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.MAXICODE.format();
	    			break;
	    		case PDF_417:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.PDF_417.format();
	    			break;
	    		case QR_CODE:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.QR_CODE.format();
	    			break;
	    		case RSS_14:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.RSS_14.format();
	    			break;
	    		case RSS_EXPANDED:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.RSS_EXPANDED.format();
	    			break;
	    		case UPC_A:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.UPC_A.format();
	    			break;
	    		case UPC_E:
	    			formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.UPC_E.format();
					break;
				case UPC_EAN_EXTENSION:
					formatName = com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary.BarcodeFormat.UPC_EAN_EXTENSION.format();
					break;
	    	}
	    	
	    	return formatName;

	    }

	@Override
	public void onTorchOn() {
		// Forwarded only when a callback is set; the same holds for onTorchOff.
		if(mCallback != null){
			mCallback.onTorchOn();
		}
	}


	@Override
	public void onTorchOff() {
		if(mCallback != null){
			mCallback.onTorchOff();
		}
	}
		
}
