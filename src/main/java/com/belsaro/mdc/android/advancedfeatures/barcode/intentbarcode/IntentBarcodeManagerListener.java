/*
 * Callback that receives the barcode text from each accepted broadcast scan.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode;

public interface IntentBarcodeManagerListener {

	public void onIntentBarcodeData(String data);
}
