/*
 * Turns a PrinterFont, a cut spacing and an empty-line count into a byte sequence of printer
 * commands, assembled with ByteList and ByteUtils. buildFontCommand packs the style flags and the
 * size into single parameter bytes and appends cut and line-spacing settings taken from
 * EscPosCommands constants. buildBasicFontCommand emits a fixed set of raw sequences chosen by the
 * same font flags. Each call starts a new ByteList, so the two methods share no state apart from
 * logging.
 */
package it.custom.printer.api.android.encoding;

import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class FontCommands {

	/**
	 * Commands are appended in a fixed order: print mode, justification, size, cut space, optional
	 * empty lines, line spacing. getCharHeight and getCharWidth index eight-entry tables, so each
	 * must be 0..7 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] buildFontCommand(PrinterFont font, int cutSpace, int emptyLines) {
		int[] fontSizeValues = { 0, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70 };
		int[] fontHeightValues = { 0, 1, 0x2, 3, 4, 5, 6, 7 };
		ByteList result = new ByteList();

		// The flags combine with OR, so a type B, bold, underlined font gives 1|8|128 = 137.
		int fontValue = 0;
		if (font.getCharFontType()!= 0) {
			fontValue = 1;
			Logger2.info("Font - Type B");
		}
		if (font.getEmphasized()) {
			fontValue = fontValue | 8;
			Logger2.info("Font - Bold");
		}
		if (font.getItalic()) {
			fontValue = fontValue | 64;
			Logger2.info("Font - Italic");
		}
		if (font.getUnderline()) {
			fontValue = fontValue | 128;
			Logger2.info("Font - Underline");
		}

		// add font type and underline
		result.addBytes(ByteUtils.toSignedBytesWithByte(EscPosCommands.SELECT_PRINT_MODE, fontValue));

		// add justification
		result.addBytes(ByteUtils.toSignedBytesWithByte(EscPosCommands.SELECT_CHARSET,
				font.getJustification()));

		// add font size
		int totalFontValue = fontHeightValues[font.getCharHeight()]
				| fontSizeValues[font.getCharWidth()];
		// The height sets the low bits and the width the high nibble, so height 1 and width 1 give
		// 0x01|0x10 = 0x11 (17).
		Logger2.info("Font - Size " + totalFontValue);
		result.addBytes(ByteUtils.toSignedBytesWithByte(EscPosCommands.SET_UNDERLINE_FLAG,
				totalFontValue));

		// now cutter SPACE
		result.addBytes(ByteUtils.toSignedBytesWithTwoBytes(EscPosCommands.CUT_PARTIAL, cutSpace & 0xff, cutSpace >> 8));
		// Both counts are split low byte first, so a cutSpace of 300 sends 44 then 1. An
		// emptyLines value of -1 leaves out the second command entirely.
		if (emptyLines!=-1)
		  result.addBytes(ByteUtils.toSignedBytesWithTwoBytes(EscPosCommands.CUT_FULL, emptyLines & 0xff, emptyLines >> 8));
		
		// set line spacing
		int lineSpacing = font.getLineSpacing();
		Logger2.info("Font - Line Spacing " + lineSpacing);
		result.addBytes(ByteUtils.toSignedBytesWithByte(EscPosCommands.SET_LINE_SPACING, lineSpacing));

		return result.toArray();

	}

	/**
	 * Any non-zero width or height adds the same single byte, so every enlarged size is treated
	 * alike. Bold, underline, width and height sequences are appended only when requested, after
	 * the fixed reset and charset bytes.
	 */
	public static byte[] buildBasicFontCommand(PrinterFont font, int cutSpace, int emptyLines) {
		final int[] RESET_PRINTER = { 0 };
		final int[] SMALL_FONT_CHARSET = { 0x7, 0x4 };
		final int[] SET_BIG_ITALIC_CHARSET = { 0x1b, 0x71 };
		final int[] CHAR_BOLD = { 3 };
		final int[] CHAR_UNDERLINE = { 0x1b, 0x51 };
		final int[] CHAR_WIDTH_2 = { 0x02 };
		final int[] CHAR_HEIGHT_1_2 = { 0x01 };

		// set default font
		ByteList result = new ByteList();
		result.addBytes(ByteUtils.toSignedBytes(RESET_PRINTER));

		// now reset font in small and setup charset
		result.addBytes(ByteUtils.toSignedBytes(SMALL_FONT_CHARSET));
		result.addBytes(ByteUtils.toSignedBytes(SET_BIG_ITALIC_CHARSET));

		// now set bold true or false
		if (font.getEmphasized()) {
			result.addBytes(ByteUtils.toSignedBytes(CHAR_BOLD));
			Logger2.info("Font - Bold");
		}

		// now set undeline true or false
		if (font.getUnderline()) {
			result.addBytes(ByteUtils.toSignedBytes(CHAR_UNDERLINE));
			Logger2.info("Font - Underline");
		}

		// we request to double width font
		if (font.getCharWidth() != 0) {
			result.addBytes(ByteUtils.toSignedBytes(CHAR_WIDTH_2));
		}

		// now double heigth if requested
		if (font.getCharHeight() != 0) {
			result.addBytes(ByteUtils.toSignedBytes(CHAR_HEIGHT_1_2));
		}

		return result.toArray();

	}
}
