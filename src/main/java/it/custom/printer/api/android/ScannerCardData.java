package it.custom.printer.api.android;

/**
 * A card read by the scanner unit: the raw reply kept by BasePrinter.scannerGetCardData,
 * laid out as status byte, data length (2 bytes, low first), data.
 */
public class ScannerCardData {

	private final int status;
	private final byte[] data;

	public ScannerCardData(byte[] raw) throws CustomException {
		if (raw == null || raw.length < 3) throw new CustomException(2L, "Card data too short");
		// Length is low byte first: raw[1]=0x10, raw[2]=0x01 gives 272.
		int len = (raw[1] & 0xFF) | ((raw[2] & 0xFF) << 8);
		// A reply shorter than its stated length throws code 2; bytes past the stated length are
		// dropped.
		if (raw.length < len + 3) throw new CustomException(2L, "Card data too short");
		this.status = raw[0] & 0xFF;
		this.data = new byte[len];
		System.arraycopy(raw, 3, this.data, 0, len);
	}
}
