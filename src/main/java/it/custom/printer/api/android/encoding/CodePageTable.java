/*
 * Holds the printer's code-page table and maps numeric code-page ids to Java charset names, so an
 * encoder can encode a character with the Java charset and then send the printer the matching
 * table number. Each row of codePages gives a code-page id, the printer's table number, and a flag
 * for which selection command to use. TextEncoder's mode 0 tries the rows from top to bottom, so
 * row order decides which page wins. The table and currentIndex are public mutable statics shared
 * by every caller.
 */
package it.custom.printer.api.android.encoding;

public class CodePageTable {
	// { code page id, printer table number, 1 = selected with ESC t / otherwise FS % }
	public static int[][] codePages = { 
		{ 437, 0x00, 0x01 },
		{ 850, 0x02, 0x01 },
		{ 860, 0x03, 0x01 },
		{ 863, 0x04, 0x01 },
		{ 865, 0x05, 0x01 },
		{ 858, 0x13, 0x01 },
		{ 290, 0x01, 0x01 },
		{ 0, 0x06, 0x01 },
		{ 0, 0x07, 0x01 },
		{ 851, 0x0B, 0x01 },
		{ 853, 0x0C, 0x01 },
		{ 857, 0x0D, 0x01 },
		{ 737, 0x0E, 0x01 },
		{ 28597, 0x0F, 0x01 },
		{ 1252, 0x10, 0x01 },
		{ 866, 0x11, 0x01 },
		{ 852, 0x12, 0x01 },
		{ 874, 0x14, 0x01 },
		{ 0, 0x15, 0x01 },
		{ 0, 0x16, 0x01 },
		{ 0, 0x17, 0x01 },
		{ 0, 0x18, 0x01 },
		{ 0, 0x19, 0x01 },
		{ 0, 0x1A, 0x01 },
		{ 0, 0x1E, 0x01 },
		{ 0, 0x1F, 0x01 },
		{ 720, 0x20, 0x01 },
		{ 755, 0x21, 0x01 },
		{ 855, 0x22, 0x01 },
		{ 861, 0x23, 0x01 },
		{ 862, 0x24, 0x01 },
		{ 864, 0x25, 0x01 },
		{ 869, 0x26, 0x01 },
		{ 28592, 0x27, 0x01 },
		{ 28605, 0x28, 0x01 },
		{ 1098, 0x29, 0x01 },
		{ 1118, 0x2A, 0x01 },
		{ 1119, 0x2B, 0x01 },
		{ 1125, 0x2C, 0x01 },
		{ 1250, 0x2D, 0x01 },
		{ 1251, 0x2E, 0x01 },
		{ 1253, 0x2F, 0x01 },
		{ 1254, 0x30, 0x01 },
		{ 1255, 0x31, 0x01 },
		{ 1256, 0x32, 0x01 },
		{ 1257, 0x33, 0x01 },
		{ 1258, 0x34, 0x01 },
		{ 1048, 0x35, 0x01 },
		{ 18030, 0x01, 0x00 },
		{ 949, 0x02, 0x00 } };
	
	
	/**
	 * Row index read by getCurrentCodePageId; it must stay within 0..codePages.length-1. The
	 * default 0 points at the 437 row.
	 */
	public static int currentIndex = 0;

	public static int getCurrentCodePageId(){
		return codePages[currentIndex][0];
	}

	/**
	 * Linear search that returns the first row whose id matches, or -1 when none does. With the
	 * default table, id 0 matches the first id-0 row, not row 0.
	 */
	public static int indexOfCodePage(int[][] codePages, int codePageId) {
		int listSize = codePages.length;
		for (int i = 0; i < listSize; i++) {
			if (codePages[i][0] == codePageId)
				return i;
		}
		return -1;
	}

	/**
	 * Several ids can share one name, and any id not listed, including 0, falls to IBM437. The ids
	 * grouped under the existing comment return an empty name, and encodeStringBytes turns the
	 * resulting failure into null.
	 */
	public static String getCodePageName(int codePageId) {
		switch (codePageId) {
		case 18030:
			return "GB18030";
		case 28597:
		case 88597:
			return "ISO-8859-7";
		case 28605:
		case 885915:
			return "ISO-8859-15";
		case 28592:
		case 88592:
			return "ISO-8859-2";
		case 775:
			return "IBM775";
		case 720:
			return "x-IBM720";
		case 737:
			return "x-IBM737";
		case 1251:
			return "windows-1251";
		case 1257:
			return "windows-1257";
		case 1256:
			return "windows-1256";
		case 1118:
			return "x-IBM1118";
		case 1119:
			return "x-IBM1119";
		case 1250:
			return "windows-1250";
		case 1253:
			return "windows-1253";
		case 866:
			return "IBM866";
		case 949:
			return "x-IBM949";
		case 1255:
		case 1254:
		case 1252:
			// Builds the name from the id itself, for example 1254 gives "windows-1254".
			return "windows-" + Integer.toString(codePageId);
		case 1048:
			return "KZ-1048";
		case 874:
			return "x-IBM874";
		case 1258:
			return "windows-1258";
		case 855:
			return "IBM855";
		case 861:
			return "IBM861";
		case 860:
			return "IBM860";
		case 850:
			return "IBM850";
		case 863:
			return "IBM863";
		case 862:
			return "IBM862";
		case 865:
			return "IBM865";
		case 1098:
			return "x-IBM1098";
		case 1125:
			return "x-IBM1125";
		case 851:
		case 11:
		case 42:
		case 18:
		case 853: // not supported by java encoding
			return "";
		case 857:
			return "IBM857";
		case 852:
			return "IBM852";
		case 858:
			return "IBM00858";
		case 290:
			return "IBM290";
		case 864:
			return "IBM864";
		case 869:
			return "IBM869";
		default:
			return "IBM437";
		}
	}

	/**
	 * Returns the shared array itself, not a copy, so a caller's edits change the table for every
	 * user.
	 */
	public static int[][] getCodePages() {
		return codePages;
	}

	/**
	 * Joins the non-zero ids in table order with commas. With the default table the result starts
	 * "437,850,860" and omits the rows whose id is 0.
	 */
	public static String getCodePageIds() {
		String out = "";
		int length = codePages.length;
		for (int i = 0; i < length; i++) {
			int value = codePages[i][0];
			if (value != 0){
				if (i == 0){
					out = Integer.toString(value);
				}else{
					out = out + "," + Integer.toString(value);
				}
			}
		}
		return out;
	}
}
