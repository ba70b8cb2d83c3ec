/*
 * Takes a single still picture through the legacy camera API and decodes barcodes from it instead
 * of from preview frames. scanBarcode stores the context, sets zoom, hands over a callback buffer
 * and requests a JPEG picture. The JPEG callback converts the bitmap to one grey byte per pixel,
 * decodes it, reports the outcome to PluginManager and restarts the preview. The RAW callback
 * instead decodes the shared callbackBuffer at a fixed resolution. Both callbacks read the static
 * context, so scanBarcode must run before either fires.
 */
package com.honeywell.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.ImageUtils;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

public class FullResolutionDecode {
    static Context context;
    static byte[] callbackBuffer = new byte[5038848];
    static Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Toast.makeText(context, "On RAW length = " + (data == null ? "null" : data.length), Toast.LENGTH_SHORT).show();

            // Decodes callbackBuffer, not the data argument, as 2528 by 1856 pixels with a
            // 2528-byte row stride.
            HSMDecodeResult[] decodeResults = DecodeManager.getInstance(context).decode(callbackBuffer, 2528, 1856, 2528);
            // An empty result array is reported as a failed decode.
            if (decodeResults.length > 0) {
                PluginManager.onDecode(decodeResults);
            } else
                PluginManager.onDecodeFailed();

            // takePicture stops the camera preview, so it is started again after each capture.
            CameraManager.getInstance(context).startPreview();
        }
    };
    static Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = null;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            Toast.makeText(context, "On BMP length = " + bitmap.getByteCount() + " " + bitmap.getWidth() + "," + bitmap.getHeight(), Toast.LENGTH_LONG).show();

            // Sized to getByteCount so that all of the bitmap's pixel data fits in the buffer.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());

            bitmap.copyPixelsToBuffer(byteBuffer);

            byte[] rgbByteArray = byteBuffer.array();

            byte[] rawPixelBytes = new byte[bitmap.getWidth() * bitmap.getHeight()];

            // Reads four bytes per pixel (R, G, B, A order) and takes offsets 0 to 2 as r, g, b,
            // masked to unsigned values.
            for (int i = 0, j = 0; i < rawPixelBytes.length; i++, j = j + 4) {

                double r = rgbByteArray[j] & 0xFF;
                double g = rgbByteArray[j + 1] & 0xFF;
                double b = rgbByteArray[j + 2] & 0xFF;

                // The luma weights sum to 1, so the result stays within 0..255; e.g. r=200, g=100,
                // b=50 gives 42.52+71.52+3.61=117.65, which truncates to 117.
                int grayLevel = (int) (0.2126 * r + 0.7152 * g + 0.0722 * b);

                // Values above 127 become negative bytes but keep their unsigned bit pattern.
                rawPixelBytes[i] = (byte) grayLevel;
            }

            // Writes the grey buffer to a file named rawBMP.bmp before decoding.
            ImageUtils.SaveRawImage("rawBMP.bmp", rawPixelBytes);

            // The row stride equals the width because the grey buffer has no row padding.
            HSMDecodeResult[] decodeResults = DecodeManager.getInstance(context).decode(rawPixelBytes, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth());
            if (decodeResults.length > 0) {
                PluginManager.onDecode(decodeResults);
            } else
                PluginManager.onDecodeFailed();

            CameraManager.getInstance(context).startPreview();

        }
    };

    public static void scanBarcode(Context context) {
        FullResolutionDecode.context = context;
        Camera.Parameters cameraParams = CameraManager.getInstance(context).getCameraManager().getParameters();

        // Sets zoom level 15, then writes the parameters back so they take effect before the
        // capture.
        cameraParams.setZoom(15);
        CameraManager.getInstance(context).getCameraManager().setParameters(cameraParams);

        CameraManager.getInstance(context).getCameraManager().addCallbackBuffer(callbackBuffer);

        // The shutter and raw callbacks are null, so the JPEG callback receives the picture.
        CameraManager.getInstance(context).getCameraManager().takePicture(null, null, myPictureCallback_JPG);

    }
}
