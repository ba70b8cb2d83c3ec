/*
 * Receives barcode scans sent as broadcast intents and forwards the text to one listener. open
 * registers a receiver filtered on the configured action, which reads the barcode from the
 * configured extra key. open calls close first, so only one receiver from this manager is
 * registered at a time. The shared instance keeps the context given on the first getInstance call
 * and ignores later ones. Repeated identical scans are debounced inside the receiver.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belsaro.mdc.android.log.Logger;

public class IntentBarcodeManager {

    private static IntentBarcodeManager instance = null;

    private Context mContext;
    
    private BarcodeBroadcastReceiver mBarcodeBroadcastReceiver = null;
    private IntentBarcodeManagerListener mIntentBarcodeManagerListener = null;
    
    private IntentBarcodeManager(Context context) {

        mContext = context;
    }

    public static IntentBarcodeManager getInstance(Context context) {

        if (instance == null) {
            instance = new IntentBarcodeManager(context);
        }

        return instance;
    }

    public void open(IntentBarcodeParams intentBarcodeParams) {
        
    	// Unregisters any earlier receiver, so reopening with new params does not leave two
    	// registered.
    	close();    	
    	
    	try {
    		
    		mBarcodeBroadcastReceiver = new BarcodeBroadcastReceiver(intentBarcodeParams.getDatakey());
        	
        	IntentFilter intentFilter = new IntentFilter(intentBarcodeParams.getAction());
        	
        	mContext.registerReceiver(mBarcodeBroadcastReceiver, intentFilter);
    		
    	}
    	catch (Exception e) {
    		Logger.e(e);
    	}
    }

    public void setIntentBarcodeManagerListener(IntentBarcodeManagerListener intentBarcodeManagerListener) {
    	
    	mIntentBarcodeManagerListener = intentBarcodeManagerListener;
    }
    
    /**
     * The receiver field is kept after unregistering, and any exception from unregistering is
     * discarded, so close can be called at any time.
     */
    public void close() {

    	try {
			
    		if (mBarcodeBroadcastReceiver != null) {
    			mContext.unregisterReceiver(mBarcodeBroadcastReceiver);
    		}
    		
		} 
    	catch (Throwable t) {}
    }
    
    
    private class BarcodeBroadcastReceiver extends BroadcastReceiver {

    	private final static int MIN_SCAN_INTERVAL_MILLIS = 1000;

    	private final Object _sync = new Object();

    	private long mLastScanMillis = 0;
    	private String mLastScanData = "";

    	
    	private String mDataKey;

    	public BarcodeBroadcastReceiver(String dataKey) {

    		mDataKey = dataKey;
    	}


    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    		
    		// With no listener set, the scan is neither delivered nor recorded for debouncing.
    		if (mIntentBarcodeManagerListener != null) {
    			
    			synchronized (_sync) {

    				// Obtain the barcode
    				String barcode = intent.getStringExtra(mDataKey);

    				if (barcode != null) {

    					// Check the time between last scan and current scan
    					if (barcode.equalsIgnoreCase(mLastScanData)) {

    						// If the difference between last scan and current scan is less than MIN_SCAN_INTERVAL_MILLIS, ignore it
    						if ((System.currentTimeMillis() - mLastScanMillis) > MIN_SCAN_INTERVAL_MILLIS) {

    							// Send it out
    							mIntentBarcodeManagerListener.onIntentBarcodeData(barcode);
    						}

    					} else {

    						// Send it out
    						mIntentBarcodeManagerListener.onIntentBarcodeData(barcode);
    					}

    					// Updated even when a repeat is suppressed. Scans of the same code at 0,
    					// 600 and 1700 ms deliver the first and the last, since 600 is within 1000
    					// ms of 0 and 1700 is 1100 ms after 600.
    					mLastScanMillis = System.currentTimeMillis();
    					mLastScanData = barcode;
    				}
    			}

    		}
    	}
    }
}
