package it.custom.printer.api.android;

/**
 * The scanner unit's status: the reply to EscPosCommands.STATUS_FLAGS read big-endian, so the
 * flags sit in its first byte (bits 24..31 of the long).
 */
public class ScannerStatus {

	public boolean stsSCANNERSEARCHING;
	public boolean stsSCANNERBARCODEFOUND;
	public boolean stsSCANNERCARDFOUND;
	public boolean stsSCANNERGRAYCREATED;
	public boolean stsSCANNERBWCREATED;

	public long fullStatus;

	/**
	 * The first reply byte lands in bits 24..31, so bit 24 is its low bit; e.g. 0x02000000 sets
	 * only stsSCANNERBARCODEFOUND.
	 */
	public static ScannerStatus FillScannerStatusFromScannerFullStatus(long status) {
		ScannerStatus ss = new ScannerStatus();
		ss.fullStatus = status;
		ss.stsSCANNERSEARCHING = PrinterStatus.bit(status, 24);
		ss.stsSCANNERBARCODEFOUND = PrinterStatus.bit(status, 25);
		ss.stsSCANNERCARDFOUND = PrinterStatus.bit(status, 26);
		ss.stsSCANNERGRAYCREATED = PrinterStatus.bit(status, 27);
		ss.stsSCANNERBWCREATED = PrinterStatus.bit(status, 28);
		return ss;
	}
}
