/*
 * Declares every printer and scanner operation as an abstract method, with no state of its own,
 * plus integer codes for their parameters. Callers get a concrete instance from CustomAndroidAPI
 * and call these methods on it directly. Most methods report failure as CustomException, whose
 * numeric code says what failed, while a few informational getters declare no exception at all.
 */
package it.custom.printer.api.android;

import android.graphics.Bitmap;

/**
 * A printer driver of the Custom API. The model drivers (it.custom.printer.api.android.models)
 * extend BasePrinter, which implements these calls over a PrinterConnection; CustomAndroidAPI
 * hands them out.
 *
 * Alignment values of the image and barcode calls: 0 left, -1 centre, -2 right, other = margin
 * in dots. Barcode symbologies: -1 CODABAR, -2 UPC-A, -3 UPC-E, -4 EAN13, -5 EAN8, -6 CODE39,
 * -7 ITF, -8 CODE93, -9 CODE128, -10 CODE32; 2D: -101 QR code. HRI: 0 none, 1 above, 2 below,
 * 3 both.
 */
public abstract class CustomPrinter {

	/**
	 * Using zero and negative codes for named positions leaves the positive range free for a
	 * margin, so 30 means a 30-dot margin rather than a position.
	 */
	public static final int IMAGE_ALIGN_TO_LEFT = 0;
	public static final int IMAGE_ALIGN_TO_CENTER = -1;
	public static final int IMAGE_ALIGN_TO_RIGHT = -2;

	/**
	 * BarcodeEncoder.encodeData maps -1 to its Codabar writer and rejects any value outside
	 * -1..-10 with code 2, so -101 belongs to the printBarcode2D calls.
	 */
	public static final int BARCODE_TYPE_CODABAR = -1;
	public static final int BARCODE_TYPE_QRCODE = -101;

	public static final int BARCODE_HRI_NONE = 0;

	public static final int CUT_TOTAL = 0;
	public static final int CUT_PARTIAL = 1;

	public abstract void align(int align) throws CustomException;
	public abstract void clearReadBuffer() throws CustomException;
	/**
	 * getPrinterDriverBT builds a new connection and driver on every call, and no open method is
	 * declared here, so a closed driver is replaced by calling it again.
	 */
	public abstract void close() throws CustomException;
	public abstract void cut(int cut) throws CustomException;
	public abstract void eject(int pos) throws CustomException;
	public abstract void feed(int count) throws CustomException;
	public abstract String getAPIVersion() throws CustomException;
	public abstract int getCommPortType() throws CustomException;
	public abstract String getFirmwareVersion() throws CustomException;
	/**
	 * This getter and the others without a throws clause (getPrinterInfo, getPrinterName,
	 * getResolution and the is...Available checks) can be called without handling CustomException.
	 */
	public abstract int getPageWidth();
	/**
	 * PrinterStatus.FillPrinterStatusFromPrinterFullStatus turns a status value into flags; for
	 * example 0x00000005 sets stsNOPAPER and stsNEARENDPAP.
	 */
	public abstract PrinterStatus getPrinterFullStatus() throws CustomException;
	public abstract byte[] getPrinterFullStatusBuffer() throws CustomException;
	public abstract int getPrinterId() throws CustomException;
	public abstract String getPrinterInfo();
	public abstract String getPrinterName();
	/**
	 * Timeouts are set as int milliseconds but read back as long.
	 */
	public abstract long getReadTimeout() throws CustomException;
	public abstract int getResolution();
	public abstract long getWriteTimeout() throws CustomException;
	public abstract void ignoreWhiteImages(boolean ignore) throws CustomException;
	public abstract boolean isPrintAvailable();
	public abstract boolean isPrinterOnline() throws CustomException;
	public abstract boolean isScannerAvailable();
	public abstract boolean isVeriprintAvailable();
	public abstract void present(int pos) throws CustomException;
	public abstract void printBarcode(String text, int sym, int hri, int align, int typeFont, int height) throws CustomException;
	public abstract void printBarcode(byte[] b, int len, int sym, int hri, int align, int typeFont, int height) throws CustomException;
	public abstract void printBarcode2D(String text, int dimension, int imageAlignment, int imageSize) throws CustomException;
	public abstract void printBarcode2D(byte[] b, int len, int dimension, int imageAlignment, int imageSize) throws CustomException;
	public abstract boolean printImage(Bitmap bmp) throws CustomException;
	public abstract boolean printImage(Bitmap bmp, int align, int number, int feeds) throws CustomException;
	public abstract void printText(String text) throws CustomException;
	public abstract void printText(String text, int offset, int width, PrinterFont f) throws CustomException;
	/**
	 * A PrinterFont passed here has already had its numeric values range-checked by its setters,
	 * which raise code 2 on bad input.
	 */
	public abstract void printText(String text, PrinterFont f) throws CustomException;
	public abstract void printTextLF(String text) throws CustomException;
	public abstract void printTextLF(String text, int offset, int width, PrinterFont f) throws CustomException;
	public abstract void printTextLF(String text, PrinterFont f) throws CustomException;
	public abstract int[] readData() throws CustomException;
	public abstract void scannerCleanBuffers() throws CustomException;
	public abstract void scannerEject(int eject) throws CustomException;
	public abstract void scannerFeeder(int feed) throws CustomException;
	public abstract byte[] scannerGetBarcode() throws CustomException;
	/**
	 * ScannerCardData rejects data shorter than its 3-byte header plus the stated length with code
	 * 2; for example, header bytes 0x00, 0x05, 0x00 need at least 8 bytes.
	 */
	public abstract ScannerCardData scannerGetCardData() throws CustomException;
	public abstract ScannerStatus scannerGetFullStatus() throws CustomException;
	public abstract byte[] scannerGetFullStatusBuffer() throws CustomException;
	/**
	 * ScannerImage throws code 1 when no bitmap was decoded and keeps a copy of the header, or an
	 * empty array when none is given.
	 */
	public abstract ScannerImage scannerGetImage(int imageType, boolean incrementID) throws CustomException;
	public abstract int scannerGetImageScannedID() throws CustomException;
	public abstract Bitmap scannerGetImageVeriprint() throws CustomException;
	public abstract int[] scannerGetThresholds() throws CustomException;
	public abstract boolean scannerPrintBarcodeAndVerify(String barcode, int symbology, int hri, int justification, int binSize, int height) throws CustomException;
	public abstract boolean scannerPrintBarcodeAndVerify(byte[] barcode, int len, int symbology, int hri, int justification, int binSize, int height) throws CustomException;
	public abstract boolean scannerProgramTickets(byte[] imageFileData, boolean skipFlash) throws CustomException;
	public abstract void scannerSetEndScanMovement(int move) throws CustomException;
	public abstract void scannerSetSearchType(int type, boolean mode) throws CustomException;
	public abstract void scannerSetThresholds(int hw, int sw) throws CustomException;
	public abstract void scannerVoidBarcode(Bitmap voidLogo) throws CustomException;
	public abstract void scannerVoidTicket(Bitmap voidLogo, int cutheight) throws CustomException;
	public abstract void setGrModeToBlackWhite(int mode, int[] args) throws CustomException;
	public abstract void setPageModeToRoll(boolean roll) throws CustomException;
	public abstract void setPageWidth(int w) throws CustomException;
	public abstract void setReadTimeout(int ms) throws CustomException;
	public abstract void setWriteTimeout(int ms) throws CustomException;
	public abstract void writeData(byte[] b) throws CustomException;
	public abstract void writeData(byte[] b, int offset, int size) throws CustomException;
	public abstract void writeData(int[] cmd) throws CustomException;
	public abstract void writeData(int[] cmd, int offset, int size) throws CustomException;
}
