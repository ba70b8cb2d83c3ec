package com.belsaro.mdc.android.advancedfeatures.barcode;

/**
 * A camera barcode reader shown inside a form (FrmBarcode): ZXing (ZxingBarcodeLibrary) or ML Kit
 * (MLKitBarcodeLibrary). The codes read go to the BarcodeLibraryCallback.
 */
public interface BarcodeLibrary {

	/**
	 * Names of the barcode formats reported in MBarcode.getFormatName(), the same for every
	 * library.
	 */
	enum BarcodeFormat {
		/**
		 * Each constant carries its own name as its string. A renamed constant must keep its old
		 * string, because the string is the reported format name.
		 */
		AZTEC("AZTEC"),
		CODABAR("CODABAR"),
		CODE_39("CODE_39"),
		CODE_93("CODE_93"),
		CODE_128("CODE_128"),
		DATA_MATRIX("DATA_MATRIX"),
		EAN_8("EAN_8"),
		EAN_13("EAN_13"),
		ITF("ITF"),
		MAXICODE("MAXICODE"),
		PDF_417("PDF_417"),
		QR_CODE("QR_CODE"),
		RSS_14("RSS_14"),
		RSS_EXPANDED("RSS_EXPANDED"),
		UPC_A("UPC_A"),
		UPC_E("UPC_E"),
		UPC_EAN_EXTENSION("UPC_EAN_EXTENSION");

		private final String mFormat;

		BarcodeFormat(String format) {
			mFormat = format;
		}

		public String format() {
			return mFormat;
		}
	}

	void setCallback(BarcodeLibraryCallback callback);

	/**
	 * Builds the camera reader.
	 *
	 * @param useFrontCamera true for the front camera
	 * @param continuousMode ZXing: keep reading after the first code (ML Kit always reads continuously)
	 */
	void createCamera(boolean useFrontCamera, boolean continuousMode);

	/**
	 * Releases the camera built by createCamera.
	 */
	void destroyCamera();

	void pauseCamera();

	void resumeCamera();

	void setTorchOn();

	void setTorchOff();

	/** Paints text and color over the codes matching pattern (ML Kit only). */
	void addBarcodeOverlay(String pattern, int repeat, String text, String textColor, String overlayColor);

	/**
	 * Removes the overlay added with the same pattern.
	 */
	void removeBarcodeOverlay(String pattern);
}
