package it.custom.printer.api.android;

/**
 * The printer's full status: the 4 status bytes of the reply to EscPosCommands.STATUS_QUERY,
 * read little-endian into one long (byte 0 = paper, byte 1 = user, byte 2 = recoverable
 * errors, byte 3 = unrecoverable errors).
 */
public class PrinterStatus {

	// byte 0: paper status
	public boolean stsNOPAPER;
	public boolean stsNEARENDPAP;
	public boolean stsTICKETOUT;
	// byte 1: user status
	public boolean stsNOHEAD;
	public boolean stsNOCOVER;
	public boolean stsSPOOLING;
	public boolean stsPAPERROLLING;
	public boolean stsLFPRESSED;
	public boolean stsFFPRESSED;
	// byte 2: recoverable errors
	public boolean stsOVERTEMP;
	public boolean stsHLVOLT;
	public boolean stsBADCOMMAND;
	public boolean stsPAPERJAM;
	// byte 3: unrecoverable errors
	public boolean stsCUTERROR;
	public boolean stsRAMERROR;
	public boolean stsEEPROMERROR;

	/** The raw value the flags were read from. */
	public long fullStatus;

	/**
	 * Bits with no flag (e.g. 1, 3, 4) survive only in fullStatus. Example: 0x01000001 sets
	 * stsNOPAPER (bit 0) and stsCUTERROR (bit 24).
	 */
	public static PrinterStatus FillPrinterStatusFromPrinterFullStatus(long status) {
		PrinterStatus ps = new PrinterStatus();
		ps.fullStatus = status;
		ps.stsNOPAPER = bit(status, 0);
		ps.stsNEARENDPAP = bit(status, 2);
		ps.stsTICKETOUT = bit(status, 5);
		ps.stsNOHEAD = bit(status, 8);
		ps.stsNOCOVER = bit(status, 9);
		ps.stsSPOOLING = bit(status, 10);
		ps.stsPAPERROLLING = bit(status, 11);
		ps.stsLFPRESSED = bit(status, 13);
		ps.stsFFPRESSED = bit(status, 14);
		ps.stsOVERTEMP = bit(status, 16);
		ps.stsHLVOLT = bit(status, 19);
		ps.stsBADCOMMAND = bit(status, 21);
		ps.stsPAPERJAM = bit(status, 22);
		ps.stsCUTERROR = bit(status, 24);
		ps.stsRAMERROR = bit(status, 26);
		ps.stsEEPROMERROR = bit(status, 27);
		return ps;
	}

	/**
	 * n counts from the least significant bit; on a long it may run 0..63.
	 */
	static boolean bit(long value, int n) {
		return ((value >> n) & 1L) != 0;
	}
}
