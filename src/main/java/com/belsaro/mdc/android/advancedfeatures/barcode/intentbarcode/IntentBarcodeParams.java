/*
 * Holds the broadcast action to listen for and the intent extra key that carries the barcode text,
 * filled from the JSON in an INTENT: setting.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode;

import com.belsaro.android.lib.model.JSONModel;

public class IntentBarcodeParams extends JSONModel {
	
	private String action; 	   // Action
	private String datakey;    // Extra

	public IntentBarcodeParams(String action, String datakey) {

		this.action = action;
		this.datakey = datakey;
	}

	public String getAction() {
		return action;
	}

	public String getDatakey() {
		return datakey;
	}
}
