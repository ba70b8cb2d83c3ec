/*
 * Converts a Java string into printer bytes, sending ASCII characters unchanged and encoding each
 * other character according to a mode. Modes 1 to 5 encode with one fixed code page from the
 * table, and AUTO_MODE uses a Java charset named by the caller. Mode 0 searches the table for the
 * first code page that can encode each character and inserts a selection command whenever the page
 * changes. A character the chosen mode cannot encode becomes '?', and unlisted modes drop it.
 */
package it.custom.printer.api.android.encoding;

import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class TextEncoder {
	public final static int AUTO_MODE = -1;

	private final static int REPLACEMENT_CHAR = 63; // '?'
	private final static int[] SELECT_CODEPAGE_PREFIX = { 0x1b, 0x74 };
	private final static int[] SELECT_CHARSET_PREFIX = { 0x1c, 0x25 };
	private final static int[] SELECT_KANJI_PREFIX = { 0x1c, 0x25, 0x00 };

	/**
	 * Returns null on any exception, and also when the result is empty or a single byte below 128.
	 * Since callers pass one non-ASCII character, a lone low byte means the charset substituted
	 * its replacement byte, so that case counts as not encodable.
	 */
	private static ByteList encodeStringBytes(String text, int mode) {
		ByteList result = new ByteList();
		byte[] textBytes;
		try {
			textBytes = text.getBytes(CodePageTable.getCodePageName(mode));

			if (textBytes == null || textBytes.length == 0)
				return null;
			if (textBytes.length == 1 && ByteUtils.toUnsigned(textBytes[0]) < 128)
				return null;

			for (int i = 0; i < textBytes.length; i++) {
				result.add(textBytes[i]);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Charset.encode substitutes replacement bytes for unmappable input instead of failing, so
	 * null comes only from an exception such as an unknown charset name. Only the first limit()
	 * bytes are copied, because the backing array can be longer than the encoded data.
	 */
	public static byte[] encodeCodePoint(int codePoint, String charset) {
		try {
			
			String chunk = new String(Character.toChars(codePoint));
			
			ByteBuffer bf = Charset.forName(charset).encode(chunk);
			if (bf == null)
				return null;
			byte[] result = new byte[bf.limit()];
			for (int i = 0; i < bf.limit(); i++) {
				result[i] = bf.array()[i];
			}

			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encodeText(String text, int[][] codePages, int mode, String charset) {
		ByteList result = new ByteList();
		
		
		ByteList temp = new ByteList();
		// Kept local, so every call starts with no page selected, and mode 0 selects row 0 again
		// at its first non-ASCII character.
		int currentCodePage = -1;
		int textLenght = text.length();
		// Each pass consumes one UTF-16 char: codePoint is read with charAt, so charCount returns
		// 1 and chunk is that single char.
		for (int i = 0; i < textLenght; ) {
			char current = text.charAt(i);
			int codePoint =  text.charAt(i);
			i += Character.charCount(codePoint);
			String chunk = text.substring(i-1,i);
			// ASCII character
			if (current <= 127) {
				result.addUnsignedByte(current);
				continue;
			}

			// Modes 1 to 5 map to fixed ids (1: 866, 2: 857, 3: 852, 4: 862, 5: 737) and send no
			// selection command. The table must contain that id, because a -1 from indexOfCodePage
			// would index out of bounds.
			switch (mode) {
			case 1:
				// ASCII-866
				temp = encodeStringBytes(chunk, codePages[CodePageTable
						.indexOfCodePage(codePages, 866)][0]);

				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;
			case 5:
				temp = encodeStringBytes(chunk, codePages[CodePageTable
						.indexOfCodePage(codePages, 737)][0]);
				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;
			case 3:
				temp = encodeStringBytes(chunk, codePages[CodePageTable
						.indexOfCodePage(codePages, 852)][0]);
				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;

			case 4:
				temp = encodeStringBytes(chunk, codePages[CodePageTable
						.indexOfCodePage(codePages, 862)][0]);
				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;

			case 2:
				temp = encodeStringBytes(chunk, codePages[CodePageTable
						.indexOfCodePage(codePages, 857)][0]);
				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;

			// unicode CodePoint Mode
			case AUTO_MODE:
				temp = encodeCodePointChunk(current, charset);
				if (temp != null) {
					result.append(temp);
					continue;
				}
				break;
			case 0:
				// smart code page. Try all the available in order
				// if replacement char is thrown for every code page current one
				boolean found = false;

				// step 1 if we do not have a current code page
				if (currentCodePage == -1) {
					// Selects row 0 before the first non-ASCII character so the printer's page is
					// known. Column 2 picks the kanji prefix followed by ESC t, or else FS %
					// followed by the table number.
					if (codePages[0][2] == 1) {
						result.addInts(SELECT_KANJI_PREFIX);
						result.addInts(SELECT_CODEPAGE_PREFIX);
						result.addUnsignedByte(codePages[0][1]);
					} else {
						result.addInts(SELECT_CHARSET_PREFIX);
						result.addUnsignedByte(codePages[0][1]);
					}
					currentCodePage = 0;
				}

				// get the byte string relative to the selected code page
				for (int y = 0; y < codePages.length; y++) {
					// Rows are tried top to bottom and the first success wins. A character row 0
					// can encode never causes a switch, while one found only in row 5 first emits
					// row 5's selection and then its bytes.
					temp = encodeStringBytes(chunk, codePages[y][0]);

					if (temp != null) {
						// replace the current code page, we jump this step if
						// the
						// current code page is still alive
						if (currentCodePage != y) {
							if (codePages[y][2] == 1) {
								result.addInts(SELECT_KANJI_PREFIX);
								result.addInts(SELECT_CODEPAGE_PREFIX);
								result.addUnsignedByte(codePages[y][1]);
							} else {
								result.addInts(SELECT_CHARSET_PREFIX);
								result.addUnsignedByte(codePages[y][1]);
							}
							currentCodePage = y;
						}
						result.append(temp);
						found = true;
						break;
					}
				}
				if (found == true) {
					continue;
				}
				break;
			default:
				// other modes leave the character out
				continue;
			}

			// replacement character
			result.addUnsignedByte(REPLACEMENT_CHAR);
		}

		return result.toArray();
	}

	/**
	 * Wraps encodeCodePoint's bytes in a ByteList, passing a null result through unchanged.
	 */
	private static ByteList encodeCodePointChunk(int codePoint, String charset) {
		ByteList result = new ByteList();
		byte[] dataBytes = encodeCodePoint(codePoint, charset);
		if (dataBytes == null)
			return null;

		for (int i = 0; i < dataBytes.length; i++) {
			result.add(dataBytes[i]);
		}
		return result;
	}
}
