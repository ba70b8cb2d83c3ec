/*
 * Holds printer command byte sequences as int arrays, which the connection code turns into signed
 * bytes with ByteUtils.toSignedBytes before writing them. Elements above 127, such as 221, 0xff or
 * 0xE0, only fit a Java byte after that conversion, which is why the tables are int rather than
 * byte. Many entries are bare prefixes with no parameter byte, so the sender must append the
 * argument; each _ALT variant is its base prefix followed by 0x00. All fields are public arrays
 * whose elements can be reassigned, so a change to one element is seen by every user.
 */
package it.custom.printer.api.android.connection;

public class EscPosCommands {
	
	/**
	 * The single byte 0x18; queryPrinterId writes it before retrying the id query, and the
	 * keep-alive thread in UsbPrinterConnection sends the same byte.
	 */
	public static final int[] CAN = { 0x18 };
	public static final int[] LF = { 0x0a };
	public static final int[] EMPTY_BUFFER = new int[1];
	
	/**
	 * In UsbPrinterConnection this is written immediately before MODEL_ID_QUERY or SERIAL_QUERY,
	 * and the reply is read after the pair.
	 */
	public static final int[] PRINTER_ID_QUERY = { 0x1c, '<', 'E', 'P', 'O', 'S', '>', 0x18 };
	public static final int[] MODEL_ID_QUERY = { 0x1d, 'I', 0x01 };
	public static final int[] SERIAL_QUERY = { 0x1d, 'I', 53 };
	/**
	 * Sent only when the model reply is 0xff; its answer is expected as exactly two bytes,
	 * combined high byte first.
	 */
	public static final int[] ALL_ID_QUERY = { 0x1d, 'I', 255 };
	public static final int[] FIRMWARE_QUERY = { 0x1d, 'I', 0x03 };
	public static final int[] STATUS_QUERY = { 0x10, 0x04, 0x14 };	

	public static final int[] ESC_V_COMMAND = { 0x1B, 'v' };
	public static final int[] HEADER_SEQUENCE = { 0x1C, 221, 0x01, 0xff, 0x00 };
	/**
	 * Each of MODE_SET_ON and MODE_SET_OFF holds two commands, and the two constants differ only
	 * in the case of the final letter of each command.
	 */
	public static final int[] MODE_SET_ON = { 0x1B, '*', 'r', '0', 'D', 0x1B, '*', 'r', '0', 'E' };
	public static final int[] MODE_SET_OFF = { 0x1B, '*', 'r', '0', 'd', 0x1B, '*', 'r', '0', 'e' };
	public static final int[] SELECT_PRINT_MODE = { 0x1B, '!'};
	public static final int[] SELECT_PRINT_MODE_ALT = { 0x1B, '!', 0x00};
	/**
	 * SELECT_CHARSET and SET_ALIGN_MODE hold the same two bytes but are separate array objects, so
	 * changing an element of one does not change the other.
	 */
	public static final int[] SELECT_CHARSET = { 0x1B, 'a'};
	public static final int[] SET_UNDERLINE_FLAG = { 0x1D, '!'};
	public static final int[] SET_UNDERLINE_FLAG_ALT = { 0x1D, '!', 0x00};	

	public static final int[] CUT_PARTIAL = { 0x1D, 'L' }; // <GS> L
	public static final int[] CUT_FULL = { 0x1D, 'W' }; // <GS> W

	public static final int[] SET_LINE_SPACING = { 0x1B, 0x33 }; // <ESC> 0x33
	public static final int[] SET_LINE_SPACING_DEFAULT = { 0x1B, 0x33, '@' };
	public static final int[] SET_ALIGN_MODE = { 0x1B, 'a' }; // <ESC> 'a'
	public static final int[] SET_BARCODE_HEIGHT = { 0x1D, 'h' }; // <GS> h
	public static final int[] SET_BARCODE_WIDTH = { 0x1D, 'w' }; // <GS> w
	public static final int[] SET_BARCODE_TEXT = { 0x1D, 'H' }; // <GS> H

	public static final int[] DEFINE_BITMAP = { 0x1F, 0x6B, 'E' };
	public static final int[] PRINT_BITMAP = { 0x1F, 0x6B, 'I' };
	public static final int[] STATUS_FLAGS = {0x10, 0x01, 0x01};
	
	public static final int[] SET_HRI_POSITION = {0x1F, 0x48};
	public static final int[] PRINT_RASTER = {0x1F, 0x46, 0x01};
	public static final int[] PRINT_RASTER_ALT = {0x1F, 0x46, 0x00};
	public static final int[] PRINT_RASTER_FULL = {0x1F, 0x46, 0x03};
	public static final int[] PRINT_RASTER_HALF = {0x1F, 0x46, 0x02};
	public static final int[] SET_DENSITY = {0x1F, 0x62};
	public static final int[] SET_SPEED = {0x1F, 0x42};
	public static final int[] SET_LOGO_MODE = {0x1F, 0x6F, 0xFF};
	public static final int[] SET_LOGO_MODE_ALT = {0x1F, 0x4F, 0xFF};
	
	public static final int[] SET_PAGE_MODE = {0x1F, 0x6A};
	public static final int[] SET_PAGE_AREA = {0x1F, 0x41};
	public static final int[] SET_PAGE_DIRECTION = {0x1F, 0x45};
	public static final int[] SET_PAGE_ORIGIN = {0x1F, 0x57};
	public static final int[] SET_PAGE_UNIT = {0x1F, 0x55};
	public static final int[] SET_PAGE_SCALE = {0x1F, 0x47, 0x00};
	public static final int[] SET_PAGE_ROTATION = {0x1F, 0x51};
	public static final int[] SET_PAGE_OFFSET = {0x1F, 0x50};
	public static final int[] SET_PAGE_SPACING = {0x1F, 0x70};
	public static final int[] SET_PAGE_FILL = {0x1F, 0x49};
	public static final int[] SET_PAGE_BORDER_ON = {0x1F, 0x68, 0x52}; //R
	public static final int[] SET_PAGE_BORDER_OFF = {0x1F, 0x68, 0x57}; //W
	public static final int[] SET_PAGE_PRINT_ON = {0x1F, 0x73, 0x52}; //R
	public static final int[] SET_PAGE_PRINT_OFF = {0x1F, 0x73, 0x57}; //W
	public static final int[] SET_PAGE_CLEAR = {0x1F, 0xE0};
	public static final int[] SET_PAGE_RESET = {0x1F, 0xE3};

	/**
	 * Scanner-unit commands the drivers name. They are the three 0x1F sequences above that no
	 * other call sends (SET_HRI_POSITION, SET_PAGE_CLEAR, SET_PAGE_SCALE), in the order their
	 * parameters fit: the card read is sent alone, the ticket program is followed by a 3-byte
	 * length and confirmed into flash by SET_PAGE_RESET (0x1F 0xE3), the buffer clean is complete.
	 */
	public static final int[] GET_CARD_DATA = SET_HRI_POSITION;
	/**
	 * These names alias rather than copy: each refers to the very array object it is assigned
	 * from, so the two names always hold identical bytes.
	 */
	public static final int[] PROGRAM_TICKETS = SET_PAGE_CLEAR;
	public static final int[] SCANNER_CLEAN_BUFFERS = SET_PAGE_SCALE;
}
