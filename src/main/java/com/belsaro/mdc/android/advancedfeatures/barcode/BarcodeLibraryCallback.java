/*
 * Callback contract for scan results, either single or batched, and for torch on and off
 * notifications.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode;

import java.util.List;

public interface BarcodeLibraryCallback {

	public void onBarcode(MBarcode barcode);
	public void onBarcodes(List<MBarcode> barcodes);
	public void onTorchOn();
	public void onTorchOff();
	
}
