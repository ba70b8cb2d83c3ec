package it.custom.printer.api.android.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteList;

/**
 * Turns 1D barcode data into one raster row of dots (8 dots a byte, leftmost dot in the high bit)
 * that BitmapPrinter.printBarcodeData repeats down the barcode's height, and draws the
 * human-readable line (HRI) as a bitmap. The bar patterns come from zxing's 1D writers.
 */
public class BarcodeEncoder {

	private static final int DEFAULT_MODULE_WIDTH = 2;
	private static final int MAX_MODULE_WIDTH = 8;
	private static final String CODE32_DIGITS = "0123456789BCDFGHJKLMNPQRSTUVWXYZ";

	/**
	 * @param conn     connection the barcode will be printed on (must be open)
	 * @param b        barcode data
	 * @param len      number of data bytes to use
	 * @param hriData  out: hriData[0] receives the text to print as HRI
	 * @param sym      symbology (CustomPrinter.BARCODE_TYPE_*)
	 * @param typeFont width of the narrowest bar in dots (1..8; other values use 2)
	 * @return the dot row, one byte per 8 dots
	 */
	public ByteList encodeData(PrinterConnection conn, byte[] b, int len, String[] hriData, int sym, int typeFont) throws CustomException {
		// Only null is checked here; the connection is not used for encoding.
		if (conn == null) throw new CustomException(3L);
		// len must be 1..b.length; zero or an overrun throws code 2 before any symbology is tried.
		if (b == null || len <= 0 || len > b.length) throw new CustomException(2L, "Wrong barcode data");
		// ISO-8859-1 maps each byte to exactly one char, so the writers see as many chars as len.
		String text = new String(b, 0, len, java.nio.charset.StandardCharsets.ISO_8859_1);
		String hri = text;
		OneDimensionalCodeWriter writer;
		switch (sym) {
			case -1: writer = new CodaBarWriter(); break;
			// UPC-A is encoded as EAN-13 with a leading zero; the HRI keeps the 12-digit form with
			// its check digit.
			case -2: writer = new EAN13Writer(); hri = withCheckDigit(text, sym); text = "0" + text; break;
			case -3: writer = new UPCEWriter(); break;
			case -4: writer = new EAN13Writer(); hri = withCheckDigit(text, sym); break;
			case -5: writer = new EAN8Writer(); hri = withCheckDigit(text, sym); break;
			// The HRI shows the CODE39 start and stop asterisks that the bars carry.
			case -6: writer = new Code39Writer(); hri = "*" + text + "*"; break;
			case -7: writer = new ITFWriter(); break;
			case -8: writer = new Code93Writer(); break;
			case -9: writer = new Code128Writer(); break;
			case -10:
				// Italian pharmaceutical code: 8 digits + check digit, written in base 32 as CODE39
				hri = "A" + code32Check(text);
				// hri.substring(1) is the 8 digits plus check digit; the bars hold its six base-32
				// characters.
				text = toCode32(hri.substring(1));
				writer = new Code39Writer();
				break;
			default:
				Logger2.error("Barcode type not supported: " + sym);
				throw new CustomException(2L, "Barcode type not supported");
		}
		boolean[] modules;
		try {
			// zxing rejects bad content with IllegalArgumentException, reported here as code 2.
			modules = writer.encode(text);
		} catch (IllegalArgumentException e) {
			Logger2.error("Barcode data error: " + e.getMessage());
			throw new CustomException(2L, "Wrong barcode data");
		}
		// hriData is written only once encoding has succeeded, so a failed call leaves it as it
		// was.
		if (hriData != null && hriData.length > 0) hriData[0] = hri;

		// Example: 95 modules at width 2 give 190 dots, written as 24 bytes, the last 2 bits zero.
		int moduleWidth = (typeFont >= 1 && typeFont <= MAX_MODULE_WIDTH) ? typeFont : DEFAULT_MODULE_WIDTH;
		int dots = modules.length * moduleWidth;
		int bytes = (dots + 7) / 8;
		ByteList out = new ByteList();
		for (int i = 0; i < bytes; i++) {
			int value = 0;
			for (int bit = 0; bit < 8; bit++) {
				int dot = i * 8 + bit;
				// Each dot takes the value of its module (dot / moduleWidth); the first dot goes
				// to the high bit.
				if (dot < dots && modules[dot / moduleWidth]) value |= 0x80 >> bit;
			}
			out.addUnsignedByte(value);
		}
		Logger2.info("Barcode encoded: " + modules.length + " modules, " + bytes + " bytes");
		return out;
	}

	/**
	 * Draws text centred in black on a white bitmap width dots wide; its height follows the
	 * barcode height (a third of it, 16..32 dots) plus a small margin.
	 */
	public Bitmap createHriBitmap(String text, int width, int height) throws CustomException {
		if (text == null || width <= 0) throw new CustomException(2L, "Wrong HRI data");
		// A third of the barcode height, kept within 16..32; e.g. height 60 gives size 20 and a
		// bitmap 26 dots high.
		int textSize = Math.max(16, Math.min(32, height / 3));
		Bitmap bmp = Bitmap.createBitmap(width, textSize + 6, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits at textSize, which leaves the 6 extra rows below for descenders.
		canvas.drawText(text, width / 2f, textSize, paint);
		return bmp;
	}

	private static String withCheckDigit(String digits, int sym) {
		// Full length including the check digit; data already that long, or not all digits, is
		// returned unchanged.
		int full = sym == -2 ? 12 : sym == -4 ? 13 : 8;
		if (digits.length() >= full || !digits.matches("\\d+")) return digits;
		int sum = 0;
		// Weights alternate 3,1 from the rightmost digit: "123456789012" sums to 92, so the check
		// digit is 8.
		for (int i = digits.length() - 1, w = 3; i >= 0; i--, w = 4 - w) sum += (digits.charAt(i) - '0') * w;
		return digits + ((10 - sum % 10) % 10);
	}

	private static String code32Check(String digits) throws CustomException {
		// 8 or 9 digits pass; a ninth digit is dropped and recomputed.
		if (!digits.matches("\\d{8,9}")) throw new CustomException(2L, "CODE32 needs 8 digits");
		String d = digits.substring(0, 8);
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			int v = d.charAt(i) - '0';
			// Digits at odd positions are doubled and reduced to one digit, e.g. 7 becomes 14,
			// then 5.
			if (i % 2 == 1) { v *= 2; if (v > 9) v -= 9; }
			sum += v;
		}
		return d + (sum % 10);
	}

	/**
	 * Nine digits stay below 10^9, and 32^6 is 1073741824, so six base-32 digits always hold the
	 * value.
	 */
	private static String toCode32(String nineDigits) {
		long value = Long.parseLong(nineDigits);
		char[] out = new char[6];
		for (int i = 5; i >= 0; i--) {
			out[i] = CODE32_DIGITS.charAt((int) (value % 32));
			value /= 32;
		}
		return new String(out);
	}
}
