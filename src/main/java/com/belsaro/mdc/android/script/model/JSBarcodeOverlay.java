/*
 * Public mutable overlay settings; getScript emits a JavaScript JSBarcodeOverlay constructor only
 * when at least one of the string fields is set.
 */
package com.belsaro.mdc.android.script.model;

public class JSBarcodeOverlay extends AJSModel {

	public final static int BARCODE_OVERLAY_TYPE_RECT = 1;

	public String barcode = null;
	public int type       = BARCODE_OVERLAY_TYPE_RECT;
	public String text    = null; 
	public String textColor = null;
	public String color   = null;

	public String getScript() {
		String result = "";
		// type is not part of this test, so an instance where only type was changed yields an
		// empty string; the emitted body is fixed text that sets type to 1 and the three strings
		// to empty, whatever these fields hold.
		if (barcode != null || text != null || textColor != null || color != null ){
			result = "function JSBarcodeOverlay(barcode) {\n";
			result = result + "     this.barcode = barcode;\n";
			result = result + "     this.type = "+BARCODE_OVERLAY_TYPE_RECT+";\n";
			result = result + "     this.text = \"\";\n";
			result = result + "     this.textColor = \"\";\n";
			result = result + "     this.color = \"\";\n";
			result = result + "}\n\n";
		}
		return result;
	}
}
