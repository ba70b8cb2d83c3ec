package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSKDCDevice;

/**
 * JavaScript bridge to a KDC barcode device: device info and display control.
 */
public class JSMKdc extends AJSM {

	public JSMKdc(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * jssm message - get info KDC
	 * return {} if not available
	 */
	@JavascriptInterface
	public String getKDCInfo() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		// Read before the emulation check, but only used when no emulated device is active.
		String pairedKdcName = KdcBarcodeManager.INSTANCE.getConnectedDeviceName();
		JSKDCDevice jsKdcDevice = new JSKDCDevice(pairedKdcName);

		// With software emulation active, a fixed device name is reported, even when a real device
		// is connected.
		if(BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
			String emulatedKdcName = "KDC8";
			jsKdcDevice = new JSKDCDevice(emulatedKdcName);
			return gson.toJson(jsKdcDevice);
		}

		// Null or empty name means no device is connected, so an empty JSON object is returned.
		if(pairedKdcName != null && !pairedKdcName.isEmpty()) {
			return gson.toJson(jsKdcDevice);
		}

		return "{}";
	}

	/**
	 * jssm message - clear kdc display
	 */
	@JavascriptInterface
	public boolean clearDisplay() {
		return KdcBarcodeManager.INSTANCE.clearDisplay();
	}

	/**
	 * jssm message - set kdc display message
	 * @param message set message
	 */
	@JavascriptInterface
	public boolean setDisplayMessage(String message) {
		// The result of the barcode manager is returned as is; false normally means the display
		// command did not apply.
		return KdcBarcodeManager.INSTANCE.setDisplayMessage(message);
	}

	/**
	 * jssm message - set kdc display position
	 * @param pos display position
	 * @param align display alignment
	 */
	@JavascriptInterface
	public boolean setDisplayPosition(int pos, int align) {
		return KdcBarcodeManager.INSTANCE.setDisplayPosition(pos, align);
	}

	public final static String getName() {
		return "JSMKDC";
	}

}
