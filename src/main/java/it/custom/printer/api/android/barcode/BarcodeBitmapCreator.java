/*
 * Turns a text and a numeric 2D symbology code into a black-on-white Android bitmap. createBarcode
 * maps the code to a ZXing format and hands it to renderBitmap. renderBitmap encodes the text at
 * its smallest size, then scales each module up to a square of whole pixels. Any exception raised
 * while rendering reaches the caller as CustomException code 2.
 */
package it.custom.printer.api.android.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger2;

public class BarcodeBitmapCreator {   
    private Bitmap renderBitmap(String contents, BarcodeFormat codeformat, int imgSize ) throws WriterException {
        if (contents == null) {
            return null;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = null;
		
		try {
			// Asking for width and height 0 yields the minimal matrix, one cell per module.
			matrix = writer.encode(contents, codeformat, 0, 0, null);
			
		} catch (IllegalArgumentException e) {
			// Unsupported format
    		return null;
		}
           
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        
        // The scale uses integer division and the width only, so modules stay square; e.g. imgSize
        // 300 with a 29-wide matrix gives 10, so the bitmap is 290 wide.
        int size = imgSize / matrix.getWidth();
        
        int fullWidth = matrix.getWidth() * size;
        int fullHeight = matrix.getHeight() * size;

        Bitmap bitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White background
        canvas.drawARGB(255, 255, 255, 255);
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        Rect rect = new Rect();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix.get(x, y)) {
                	// Each dark module fills a size-by-size square at its scaled position.
                	rect.set(x*size, y*size, (x*size)+size,(y*size)+size);
                	canvas.drawRect(rect, paint);
                }
            }
        }

        return bitmap;
    }

    
    /**
     * A null buffer, or a format the writer rejects, yields null instead of an exception.
     */
    public Bitmap createBarcode(String buffer, int type, int dimension) throws CustomException {
    	BarcodeFormat internalBarcodeFormat=null;
		switch (type)
		{
		
		case -101:
			Logger2.info("Barcode 2D BARCODE_TYPE_QRCODE");
			internalBarcodeFormat=BarcodeFormat.QR_CODE; 
			break;
		case -102:
			Logger2.info("Barcode 2D BARCODE_TYPE_PDF417");
			internalBarcodeFormat=BarcodeFormat.PDF_417; 
			break;
		case -103:
			Logger2.info("Barcode 2D BARCODE_TYPE_DATAMATRIX");
			internalBarcodeFormat=BarcodeFormat.DATA_MATRIX; 
			break;
		case -104:
			Logger2.info("Barcode 2D BARCODE_TYPE_AZTEC");
			internalBarcodeFormat=BarcodeFormat.AZTEC; 
			break;
		default:
			Logger2.error( "Barcode 2D Type "+type+" Not supported");
			throw new CustomException(2L,"Barcode 2D Type not Found");
		}
		
		try {
			// WriterException and any other failure are wrapped as code 2.
			return this.renderBitmap(buffer, internalBarcodeFormat,dimension);
		} catch (Exception e) {
			throw new CustomException(2L,"Barcode 2D Creation Error");
		}
    }
}
