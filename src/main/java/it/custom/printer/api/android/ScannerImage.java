package it.custom.printer.api.android;

import android.graphics.Bitmap;

/**
 * An image read from the scanner unit with the first bytes of its file (the header the scanner
 * sends before the picture).
 */
public class ScannerImage {

	private final Bitmap image;
	private final byte[] header;

	public ScannerImage(Bitmap image, byte[] header) throws CustomException {
		if (image == null) throw new CustomException(1L, "Image not decoded");
		this.image = image;
		// The caller's array is copied, so later changes to it do not reach this object; null
		// becomes an empty header.
		this.header = header != null ? header.clone() : new byte[0];
	}
}
