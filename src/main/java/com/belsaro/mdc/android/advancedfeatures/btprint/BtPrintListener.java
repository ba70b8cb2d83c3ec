package com.belsaro.mdc.android.advancedfeatures.btprint;

/**
 * Events of a Bluetooth print job (BtPrint). onStartBtPrint comes on the caller's thread, the others
 * on the print thread; onEndBtPrint always closes a job that passed the checks, with one of the
 * BtPrint RESULT_CODE_* values (0 = printed), and also follows each onError*.
 */
public interface BtPrintListener {

	/**
	 * Always comes first, also for an unknown printer type, where onEndBtPrint follows right away
	 * without a print thread.
	 */
	void onStartBtPrint();

	void onEndBtPrint(int resultCode);

	/** The device has no Bluetooth. */
	void onErrorBtUnsupported();

	/** Bluetooth is switched off. */
	void onErrorBtIsOff();

	/** No paired device has the printer's address; printerName is the configured printer's name. */
	void onErrorBtPrinterNotFound(String printerName);

	/** The paired printer doesn't answer (off or out of range). */
	void onErrorBtPrinterIsOff();
}
