/*
 * Loads an image file into a Bitmap, optionally resized, and tries to read a QR code from it with
 * the ZXing QRCodeReader. validateBitMap first decodes the bitmap it is given as it is. Only if
 * that yields null does it reload the file at each of a few target sizes through imgToBitmap,
 * decode each with parseInfoFromBitmap, and stop at the first text found. Failures are logged and
 * turned into a null result rather than thrown, so callers must treat null as "no code found".
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.BitmapUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Barcode utilities
 */
public class BarcodeUtils {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "BARCODE_UTILS";

    /**
     * Holds only static helpers, so no instances are made.
     */
    private BarcodeUtils(){
        // private constructor to avoid instantiation
    }


    /**
     *  Load an image from a file.
     */
    public static Bitmap imgToBitmap(File file, boolean scaleToTarget, int targetWidth, int targetHeight)
			throws OutOfMemoryError {
		// The file is decoded at full size even when scaling is asked for.
		// BitmapFactory.decodeFile returns null for an unreadable file, and the getWidth call
		// below then throws a NullPointerException, which validateBitMap catches.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        Logger.d(TAG, "Input Bitmap size W:"+bitmap.getWidth()+" H:"+bitmap.getHeight());

        if(scaleToTarget) {
            // Replaces the full-size bitmap with the output of BitmapUtils.resizeBitmap for the
            // requested target.
            bitmap = BitmapUtils.resizeBitmap(bitmap, targetWidth, targetHeight);
            Logger.d(TAG, "Scaled Bitmap size W:"+bitmap.getWidth()+" H:"+bitmap.getHeight());
        }

        return bitmap;
	}


	/**
	 * Best effort to recognize and bar-code.
	 */
	public static String validateBitMap(Bitmap initialConvertedBitmap, File imgFile) {
        // Stays null until some attempt decodes text, and null is what the method returns when
        // every attempt fails.
        String validatedQrCode;

        // resolutions to try
        Map<Integer,Integer> resolutions = new HashMap<Integer,Integer>();
        // Keys are widths and values are heights, so two targets cannot share a width. HashMap
        // iteration order is unspecified, so the retries may run in any order.
        resolutions.put(640,480);       // VGA
        resolutions.put(1280,720);      // HD Ready (WXGA, HDTV)
        resolutions.put(1920,720);


        // 1. Try with the initialConvertedBitmap (no-resize)
        validatedQrCode = parseInfoFromBitmap(initialConvertedBitmap);

        // 2. Try to resize in different resolutions
        if(validatedQrCode == null) {
            // An explicit iterator is used so that a failing size can be dropped with it.remove()
            // in the middle of the loop; the map is local to this call.
            for (Iterator<Map.Entry<Integer, Integer>> it = resolutions.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Integer> entry = it.next();
                try {

                    int targetWidth = entry.getKey();
                    int targetHeigth = entry.getValue();

					// Each retry reloads the original file rather than resizing
					// initialConvertedBitmap.
					Bitmap retryBitmap = imgToBitmap(imgFile, true, targetWidth, targetHeigth);
					validatedQrCode = parseInfoFromBitmap(retryBitmap);
					if(validatedQrCode != null){
						break;
					}
                } catch (Exception e2){
                    // Any exception, such as a null bitmap from an unreadable file, is logged;
                    // that size is dropped and the loop moves on to the next.
                    Logger.e(TAG, "validateBitMap(Bitmap initialConvertedBitmap, File imgFile)", e2);
                    it.remove();
                }
            }
        }
        return validatedQrCode;
    }



    /**
     * Search for QR-Code.
     */
    public static String parseInfoFromBitmap(Bitmap bitmap) {

        // Allocates width times height ints; for example, 1280x720 needs 921,600 entries.
        int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
        // The stride equals the width, so the pixels are packed row by row as ARGB ints.
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Converts the ARGB pixels to luminance, which HybridBinarizer then thresholds locally
        // into black and white.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        HybridBinarizer hybridBinarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(hybridBinarizer);

        Map<DecodeHintType, Boolean> hints = new HashMap<>();
        // TRY_HARDER makes the reader spend more time searching in exchange for better
        // recognition.
        hints.put(DecodeHintType.TRY_HARDER, true);

        try {
            QRCodeReader qrCodeReader = new QRCodeReader();
            // decode throws when no QR code is found; the catch below turns that into null.
            Result result = qrCodeReader.decode(binaryBitmap,hints);
            return result.getText();
        } catch (Exception e) {
            Logger.e(TAG, "parseInfoFromBitmap(Bitmap bitmap)", e);
            return null;
        }
    }
}
