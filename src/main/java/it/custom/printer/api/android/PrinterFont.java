/*
 * Holds one set of text attributes as mutable fields. A new font starts as font A at normal size,
 * with no styles, left justification, the default character set and 64-dot line spacing. The
 * numeric setters check the range before storing and throw CustomException code 2 (Wrong Parameter
 * Value) on a bad value, so the old value stays in place. The boolean setters take any value.
 */
package it.custom.printer.api.android;

/**
 * Font settings for the text printing calls. Sizes are multipliers 0..7 (0 = normal), as
 * FontCommands sends them; the line spacing is in dots (64 is the printers' default,
 * see EscPosCommands.SET_LINE_SPACING_DEFAULT).
 */
public class PrinterFont {

	public static final int FONT_TYPE_A = 0;
	public static final int FONT_TYPE_B = 1;

	public static final int FONT_JUSTIFICATION_LEFT = 0;
	public static final int FONT_JUSTIFICATION_CENTER = 1;
	public static final int FONT_JUSTIFICATION_RIGHT = 2;

	public static final int FONT_CS_DEFAULT = 0;
	/**
	 * setInternationalCharSet has no range check, so this negative value is stored like any other.
	 */
	public static final int FONT_CS_AUTO = -1;

	public static final int DEFAULT_LINE_SPACING = 64;

	private int charFontType = FONT_TYPE_A;
	private int charHeight = 0;
	private int charWidth = 0;
	private boolean emphasized = false;
	private boolean italic = false;
	private boolean underline = false;
	private int justification = FONT_JUSTIFICATION_LEFT;
	private int internationalCharSet = FONT_CS_DEFAULT;
	private String internationalCharSetString = "UTF-8";
	private int lineSpacing = DEFAULT_LINE_SPACING;

	public int getCharFontType() { return charFontType; }

	public int getCharHeight() { return charHeight; }

	/**
	 * Example: setCharHeight(8) throws before assigning, so a font at height 2 stays at 2; 0 and 7
	 * are both accepted.
	 */
	public void setCharHeight(int height) throws CustomException {
		if (height < 0 || height > 7) throw new CustomException(2L);
		this.charHeight = height;
	}

	public int getCharWidth() { return charWidth; }

	public void setCharWidth(int width) throws CustomException {
		if (width < 0 || width > 7) throw new CustomException(2L);
		this.charWidth = width;
	}

	public boolean getEmphasized() { return emphasized; }

	public void setEmphasized(boolean emphasized) { this.emphasized = emphasized; }

	public boolean getItalic() { return italic; }

	public void setItalic(boolean italic) { this.italic = italic; }

	public boolean getUnderline() { return underline; }

	public void setUnderline(boolean underline) { this.underline = underline; }

	public int getJustification() { return justification; }

	/**
	 * The bounds are the LEFT and RIGHT constants, so the check relies on the three codes being 0,
	 * 1 and 2 in order.
	 */
	public void setJustification(int justification) throws CustomException {
		if (justification < FONT_JUSTIFICATION_LEFT || justification > FONT_JUSTIFICATION_RIGHT)
			throw new CustomException(2L);
		this.justification = justification;
	}

	public int getInternationalCharSet() { return internationalCharSet; }

	public void setInternationalCharSet(int charSet) { this.internationalCharSet = charSet; }

	public String getInternationalCharSetString() { return internationalCharSetString; }

	public int getLineSpacing() { return lineSpacing; }

	/**
	 * 255 is the largest unsigned byte value; 256 or -1 raise code 2.
	 */
	public void setLineSpacing(int lineSpacing) throws CustomException {
		if (lineSpacing < 0 || lineSpacing > 255) throw new CustomException(2L);
		this.lineSpacing = lineSpacing;
	}
}
