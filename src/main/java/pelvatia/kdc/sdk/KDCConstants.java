/*
 * Holds the SDK's shared codes and enums: connection states and error codes for the listeners,
 * plus option and symbology enums whose constants carry bits of the device's configuration words.
 * BarcodeOption wraps one single-bit mask per option. Symbology stores a bit index for laser
 * readers, another for camera readers and the software decoder, and a category, and can list the
 * constants each reader kind supports.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

/**
 * Constants and enums of the KDC reader SDK.
 */
public class KDCConstants {

	/** Connection states passed to KDCConnectionListener(Ex). */
	public static final int CONNECTION_STATE_NONE = 0;
	/**
	 * These match the values KDCBtConnection reports: 3 after connect, 4 on a lost link, 5 on
	 * failure.
	 */
	public static final int CONNECTION_STATE_CONNECTED = 3;
	public static final int CONNECTION_STATE_LOST = 4;
	public static final int CONNECTION_STATE_FAILED = 5;

	/** Error codes passed to KDCErrorListener. */
	public static final int ERROR_CONNECTION_FAILED = 61440;
	public static final int ERROR_DEVICE_NOT_FOUND = 61441;
	public static final int ERROR_CONNECTION_LOST = 61442;

	public enum DataType { UNKNOWN, BARCODE, MSR, GPS, NFC, KEY_EVENT, UHF_LIST }

	public enum AppDataType { UNKNOWN, QUANTITY, KEY_PAD }

	public enum DataDelimiter { NONE, TAB, SPACE, COMMA, SEMICOLON }

	public enum RecordDelimiter { NONE, LF, CR, TAB, CRnLF }

	public enum DataProcess { WEDGE_ONLY, STORE_ONLY, STORE_IF_NOT_SENT, WEDGE_STORE }

	public enum MSRTrack { TRACK1, TRACK2, TRACK3 }

	public enum MRZMode { MRZ_MODE_NONE, MRZ_MODE_MRZ, MRZ_MODE_OCR }

	public enum NFCTag { UNKNOWN, MIFARE_ULTRALIGHT, MIFARE_1K, MIFARE_4K, MIFARE_DESFIRE, ISO14443A, ISO14443B, FELICA, ISO15693, RFID }

	public enum UHFDataType { EPC, PC_EPC, RSSI_EPC, RSSI_PC_EPC }

	public enum UHFPowerLevel { LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5, LEVEL6, LEVEL7, LEVEL8 }

	public enum UHFMemoryBank { RESERVED, EPC, TID, USER }

	public enum PartialDataAction { ERASE, SELECT }

	public enum DebugCategory {
		ALL_CATEGORY, KDC_READER, KDC_READER_LOCK, KDC_READER_READ, KDC_READER_WRITE, KDC_SERVICE,
		KDC_USB, KDC_USB_CDC, KDC_USB_READ, KDC_USB_WRITE, KDC_LE_SMART
	}

	/** Barcode options; each is one bit of the option word sent to the device. */
	public enum BarcodeOption {
		/**
		 * Each mask is one bit; CODABAR through UPCA fill bits 0 to 31 and the UPCE options
		 * restart at 1, so a mask is shared, e.g. 4 is both CODABAR_CONCATENATION_ON and
		 * UPCE_ADDENDA_REQUIRED.
		 */
		CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT(1),
		CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT(2),
		CODABAR_CONCATENATION_ON(4),
		CODABAR_CONCATENATION_REQUIRE(8),
		CODABAR_TRANSMIT_START_STOP(16),
		CODE11_CHECK_DIGIT(32),
		CODE128_ISBT_CONCATENATION_ON(64),
		CODE39_APPEND_ON(128),
		CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT(256),
		CODE39_CHECK_DIGIT_VERIFY_TRANSMIT(512),
		CODE39_FULL_ASCII_ON(1024),
		CODE39_TRANSMIT_START_STOP(2048),
		EAN13_2DIGIT_ADDENDA_ON(4096),
		EAN13_5DIGIT_ADDENDA_ON(8192),
		EAN13_ADDENDA_REQUIRED(16384),
		EAN13_ADDENDA_SEPARATOR_ON(32768),
		EAN13_ISBN_TRANSLATOR_ON(65536),
		EAN8_2DIGIT_ADDENDA_ON(131072),
		EAN8_5DIGIT_ADDENDA_ON(262144),
		EAN8_ADDENDA_REQUIRED(524288),
		EAN8_ADDENDA_SEPARATOR_ON(1048576),
		EAN8_VERIFY_CHECK_DIGIT(2097152),
		PLANETCODE_CHECK_DIGIT_TRANSMIT(4194304),
		POSTNET_CHECK_DIGIT_TRANSMIT(8388608),
		UPCA_2DIGIT_ADDENDA_ON(16777216),
		UPCA_5DIGIT_ADDENDA_ON(33554432),
		UPCA_ADDENDA_REQUIRED(67108864),
		UPCA_ADDENDA_SEPARATOR_ON(134217728),
		UPCA_AS_EAN13(268435456),
		UPCA_CHECK_DIGIT_VERIFY(536870912),
		UPCA_EXTENDED_COUPON_CODE_ON(1073741824),
		/**
		 * The sign bit, so GetMask() is negative here; test with (word & mask) != 0, not > 0.
		 */
		UPCA_NUMBER_SYSTEM_ON(0x80000000),
		UPCE_2DIGIT_ADDENDA_ON(1),
		UPCE_5DIGIT_ADDENDA_ON(2),
		UPCE_ADDENDA_REQUIRED(4),
		UPCE_ADDENDA_SEPARATOR_ON(8),
		UPCE_AS_UPCA(16),
		UPCE_CHECK_DIGIT_ON(32),
		UPCE_EXPAND_ON(64),
		UPCE_NUMBER_SYSTEM_ON(128);

		private final int mask;

		BarcodeOption(int mask) { this.mask = mask; }

		public int GetMask() { return mask; }
	}

	/**
	 * Symbologies. bitL is the bit in the 4-byte symbology word of laser (1D) readers, bitC the
	 * bit in the 8-byte word of camera (2D) readers and the software decoder; -1 = not available.
	 * Type: 1 linear, 2 two-dimensional, 3 postal, 4 OCR/MRZ.
	 */
	public enum Symbology {
		/**
		 * Entries up to TLC39 use the same index, 0 to 23, in both words; from GS1_COMPOSIT on
		 * bitL is -1, so only camera readers and the decoder have them.
		 */
		UPCA(0, 0, 1),
		UPCE(1, 1, 1),
		EAN13(2, 2, 1),
		EAN8(3, 3, 1),
		CODE39(4, 4, 1),
		CODE128(5, 5, 1),
		I2OF5(6, 6, 1),
		CODABAR(7, 7, 1),
		CODE93(8, 8, 1),
		CODE11(9, 9, 1),
		MSI(10, 10, 1),
		PLESSEY_CODE(11, 11, 1),
		S2OF5IND(12, 12, 1),
		S2OF5IATA(13, 13, 1),
		MATRIX2OF5(14, 14, 1),
		TELEPEN(15, 15, 1),
		TRIOPTIC(16, 16, 1),
		CODE32(17, 17, 1),
		GS1_OMNI(18, 18, 1),
		GS1_LIMITED(19, 19, 1),
		GS1_EXPANDED(20, 20, 1),
		UPCE0(21, 21, 1),
		UPCE1(22, 22, 1),
		TLC39(23, 23, 1),
		GS1_COMPOSIT(-1, 24, 1),
		PDF417(-1, 25, 2),
		MICROPDF417(-1, 26, 2),
		DATA_MATRIX(-1, 27, 2),
		QR_CODE(-1, 28, 2),
		MAXICODE(-1, 29, 2),
		AZTEC_CODE(-1, 30, 2),
		AZTEC_RUNES(-1, 31, 2),
		/**
		 * From index 32 the bit lies in the upper half of the camera word; GetMask keeps bitC %
		 * 32, so POSTNET's 35 gives 1 << 3 = 8, the same mask as EAN8.
		 */
		CODABLOCK_F(-1, 32, 2),
		CODE16K(-1, 33, 2),
		HANXIN(-1, 34, 2),
		POSTNET(-1, 35, 3),
		PLANET_CODE(-1, 36, 3),
		BRITISH_POST(-1, 37, 3),
		KIX_POST(-1, 38, 3),
		AUSTRALIAN_POST(-1, 39, 3),
		JAPANESE_POST(-1, 40, 3),
		CANADIAN_POST(-1, 41, 3),
		CHINA_POST(-1, 42, 3),
		KOREA_POST(-1, 43, 3),
		/**
		 * All OCR variants share camera bit 56 and differ only as constants.
		 */
		OCR_OFF(-1, 56, 4),
		OCR_A(-1, 56, 4),
		OCR_B(-1, 56, 4),
		OCR_US_CURRENCY(-1, 56, 4),
		OCR_MICR_E13B(-1, 56, 4),
		OCR_SEMI_FONT(-1, 56, 4),
		/**
		 * Bit 63 is the top bit of the upper half, so GetMask gives 1 << 31, a negative int.
		 */
		MRZ(-1, 63, 4),
		OCR(-1, 56, 4),
		/**
		 * No bit in either word and type 0: GetMask returns 0 and neither list includes it.
		 */
		UNDEFINED(-1, -1, 0);

		private final int bitL;
		private final int bitC;
		private final int type;

		Symbology(int bitL, int bitC, int type) {
			this.bitL = bitL;
			this.bitC = bitC;
			this.type = type;
		}

		public int GetBitL() { return bitL; }

		public int GetBitC() { return bitC; }

		public int GetType() { return type; }

		/** The symbology's bit inside its 32-bit half of the camera word (0 if none). */
		public int GetMask() { return bitC < 0 ? 0 : (1 << (bitC % 32)); }

		/**
		 * The 24 constants UPCA through TLC39, in declaration order, in a new list each call.
		 */
		public static ArrayList<Symbology> GetAllSymbologiesBitL() {
			ArrayList<Symbology> list = new ArrayList<>();
			for (Symbology s : values()) if (s.bitL >= 0) list.add(s);
			return list;
		}

		/**
		 * Every constant but UNDEFINED, 52 in all, including the seven OCR entries sharing bit 56.
		 */
		public static ArrayList<Symbology> GetAllSymbologiesBitC() {
			ArrayList<Symbology> list = new ArrayList<>();
			for (Symbology s : values()) if (s.bitC >= 0) list.add(s);
			return list;
		}
	}
}
