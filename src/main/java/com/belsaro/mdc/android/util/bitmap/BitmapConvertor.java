package com.belsaro.mdc.android.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belsaro.mdc.android.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a bitmap into a 1 bit per pixel (black and white) BMP file, the image format label printers
 * take (TSC DOWNLOAD/PUTBMP). Pixels darker than the middle grey become black.
 */
public class BitmapConvertor {

	private static final String TAG = "BITMAP_CONVERTOR";

	private static final int BMP_FILE_HEADER_SIZE = 14;
	private static final int BMP_INFO_HEADER_SIZE = 40;
	private static final int BMP_PALETTE_SIZE = 8;

	/**
	 * Writes the monochrome BMP of inputBitmap to fileName.
	 *
	 * @return fileName, or null when the file can't be written
	 */
	public String convertBitmap(Bitmap inputBitmap, String fileName) {
		int width = inputBitmap.getWidth();
		int height = inputBitmap.getHeight();
		byte[] bmp = toMonochromeBmp(inputBitmap, width, height);
		// On an IOException the method returns null; the file may then be absent or incomplete.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write(bmp);
			return fileName;
		} catch (IOException e) {
			Logger.e(TAG, "convertBitmap", e);
			return null;
		}
	}

	private static byte[] toMonochromeBmp(Bitmap bitmap, int width, int height) {
		// Rows are padded to 4 bytes and stored bottom-up
		int rowSize = ((width + 31) / 32) * 4;
		// For example, width 100 needs 100 bits, which is 12.5 bytes, padded to 16. One bit per
		// pixel, and 1 means white.
		int imageSize = rowSize * height;
		// Pixels start right after 14 + 40 + 8 = 62 header bytes; the palette holds two 4-byte
		// entries.
		int offset = BMP_FILE_HEADER_SIZE + BMP_INFO_HEADER_SIZE + BMP_PALETTE_SIZE;
		byte[] bmp = new byte[offset + imageSize];

		// File header
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, bmp.length);
		putInt(bmp, 10, offset);
		// Info header
		putInt(bmp, 14, BMP_INFO_HEADER_SIZE);
		putInt(bmp, 18, width);
		putInt(bmp, 22, height);
		// One plane and one bit per pixel. Compression at offset 30 stays 0, meaning uncompressed.
		putShort(bmp, 26, 1);
		putShort(bmp, 28, 1);
		putInt(bmp, 34, imageSize);
		// 2835 pixels per metre is about 72 dpi, horizontally and vertically.
		putInt(bmp, 38, 2835);
		putInt(bmp, 42, 2835);
		// There are two palette colours. Entry 0, at offset 54, stays all zero bytes, which is
		// black.
		putInt(bmp, 46, 2);
		// Palette: 0 = black, 1 = white
		putInt(bmp, 58, 0x00FFFFFF);

		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			// Bitmap row y goes to file row height-1-y, since BMP rows run bottom-up.
			int rowStart = offset + (height - 1 - y) * rowSize;
			for (int x = 0; x < width; x++) {
				int c = pixels[x];
				// This is integer luma with weights 299/587/114 per thousand. Alpha below 128
				// counts as white, i.e. blank paper.
				int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				boolean white = Color.alpha(c) < 128 || gray >= 128;
				if (white) {
					// The leftmost pixel is the high bit: x = 10 sets bit 0x20 of byte 1.
					bmp[rowStart + (x >> 3)] |= (byte) (0x80 >> (x & 7));
				}
			}
		}
		return bmp;
	}

	private static void putInt(byte[] b, int off, int v) {
		// Little-endian, as BMP header fields are.
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
