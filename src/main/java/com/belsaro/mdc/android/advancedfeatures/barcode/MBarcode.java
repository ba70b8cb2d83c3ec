/*
 * Mutable pair holding a scanned barcode's text and its format name, as handed to
 * BarcodeLibraryCallback; both fields can be replaced after construction.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode;

public class MBarcode {

	private String barCode; 
	private String formatName;
	
	public MBarcode(String barCode, String formatName) {
		
		this.barCode = barCode;
		this.formatName = formatName;
	}
	
	public String getBarCode() {
		return barCode;
	}
	
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	
	public String getFormatName() {
		return formatName;
	}
	
	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}
	
	
}
