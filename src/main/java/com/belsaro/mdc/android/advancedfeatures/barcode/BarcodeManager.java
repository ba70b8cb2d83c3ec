/*
 * Static queries that read barcode settings from AppConfig and report which scanner path is
 * active: KDC hardware or software decoding, or the integrated scanner reached by IP socket,
 * broadcast intent or emulated keyboard. The integrated mode comes from one internalbarcodetype
 * string whose prefix chooses the path. For an INTENT: value, the rest of the string holds the
 * serialized intent parameters. Nothing is cached, so each call sees the current settings.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode;

import com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode.IntentBarcodeParams;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;

public class BarcodeManager implements AppConfig.ParamsKeys {

	private static final String TAG = "BarcodeManager";

	private static final String TYPE_IP = "IP";
	private static final String TYPE_INTENT = "INTENT:";

	private BarcodeManager() {}

	/** Barcode kdc configuration and status */
	public static boolean isKdcBarcodeHwEnabled() {

        String btAddress = AppConfig.getInstance().getStringValue("kdcbtaddress");
        
    	// && binds before ||, so this is true for a non-empty Bluetooth address or, independently,
    	// for an attached USB device.
    	return btAddress != null && btAddress.length() > 0 || KdcBarcodeManager.INSTANCE.hasAttachedUsbDevice();
    	
	}

	public static  boolean isKdcBarcodeSwEnabledAndActivated() {

		String kdcSwKey = AppConfig.getInstance().getStringValue("kdcswlicensekey");

		// Needs a non-empty license key plus both flags; isKdcBarcodeSwActivated below is the same
		// test without kdcuseswdecoder.
		return !kdcSwKey.isEmpty() && AppConfig.getInstance().getBooleanValue("kdchasactiveswlicense") && AppConfig.getInstance().getBooleanValue("kdcuseswdecoder");
	}

	public static boolean isKdcBarcodeSwActivated(){

		String kdcSwKey = AppConfig.getInstance().getStringValue("kdcswlicensekey");

		return !kdcSwKey.isEmpty() && AppConfig.getInstance().getBooleanValue("kdchasactiveswlicense");
	}

	public static boolean isKdcBarcodeBackgroundMode() {

		return AppConfig.getInstance().getBooleanValue("kdcbackground");
	}

	/** Barcode integrato configuration */
    public static boolean isIntegratedBarcodeIPEnabled() {

    	String internalBarcodeTypeString = AppConfig.getInstance().getStringValue("internalbarcodetype");
    	
    	return 	internalBarcodeTypeString != null && 
	            internalBarcodeTypeString.length() > 0 && 
	            internalBarcodeTypeString.startsWith(TYPE_IP);
    }
    
    public static boolean isIntegratedBarcodeEmulatedKeyboardEnabled() {

        String internalBarcodeTypeString = AppConfig.getInstance().getStringValue("internalbarcodetype");

        // Exact complement of isIntegratedBarcodeIPEnabled, so any non-IP value, including an
        // INTENT: one, counts as keyboard mode.
        return 	internalBarcodeTypeString == null ||
	            	internalBarcodeTypeString.length() <= 0 ||
	            		!internalBarcodeTypeString.startsWith(TYPE_IP);
    }
    
    public static IntentBarcodeParams isIntegratedBarcodeIntentEnabled() {
    	
    	IntentBarcodeParams intentParams = null;

    	try {

			String internalBarcodeTypeString = AppConfig.getInstance().getStringValue("internalbarcodetype");

			// For a value such as INTENT:xyz, the seven-character prefix is cut and xyz goes to
			// IntentBarcodeParams.fromJson. A missing prefix or a parse exception leaves the
			// result null.
			if (internalBarcodeTypeString != null && internalBarcodeTypeString.length() > 0 && internalBarcodeTypeString.startsWith(TYPE_INTENT)) {

				String serializedIntentBarcodeParams = internalBarcodeTypeString.substring(TYPE_INTENT.length());  //rimuovo start with -> "INTENT:"

				intentParams = IntentBarcodeParams.fromJson(serializedIntentBarcodeParams, IntentBarcodeParams.class);
			}
		}
		catch (Exception e) {

    	    Logger.d(TAG, "isIntegratedBarcodeIntentEnabled: " + e.getMessage());
		}

        return  intentParams;
    }

}
