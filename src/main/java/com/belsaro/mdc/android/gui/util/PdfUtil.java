/*
 * Renders each page of a PDF file, in order, into its own ARGB_4444 bitmap and returns the list.
 * Bitmap size is the page size times densityDpi / 72 in integer arithmetic, so 480 dpi gives 6 and
 * a 612-point page becomes 3672 pixels wide. Each page is closed before the next is opened,
 * because the renderer allows only one open page at a time. On failure the open page, the renderer
 * and every bitmap made so far are released, and the error is rethrown wrapped.
 */
package com.belsaro.mdc.android.gui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.PdfRenderer.Page;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;

public class PdfUtil {

	public static ArrayList<Bitmap> pdfToBitmap(Context context, File pdf) throws Exception {

		ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>(); 

		PdfRenderer renderer = null;
		Page currentPage = null;
		Bitmap bitmap = null;
		
		try {
			
			renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
			
			int pageCount = renderer.getPageCount();
			
			for (int i = 0; i < pageCount; i++) {
				
				currentPage = renderer.openPage(i);

				// Create a bitmap big enough for our page
				bitmap = Bitmap.createBitmap(
						context.getResources().getDisplayMetrics().densityDpi / 72 * currentPage.getWidth(),
						context.getResources().getDisplayMetrics().densityDpi / 72 * currentPage.getHeight(),
						Bitmap.Config.ARGB_4444
				);

				// Render the page onto the Bitmap
				currentPage.render(bitmap, null, null, Page.RENDER_MODE_FOR_DISPLAY);

				// Add the bitmap to the collection
				bmpList.add(bitmap);

				// Close the current page before opening another one.
				currentPage.close();
				
			}
			
			renderer.close();
			
			return bmpList;
			
		} catch (Exception e) {

			if (bitmap != null)
				bitmap.recycle();

			if (currentPage != null)
				currentPage.close();
			
			if (renderer != null)
				renderer.close();
			
			for (Bitmap bmp : bmpList)
				bmp.recycle();
			
			bmpList.clear();
			
			// Callers get the original failure as the cause.
			throw new Exception(e);
			
		}

	}

}
