/*
 * Handles one card payment through an external POS app in three steps. checkApp tells whether the
 * target package is installed, getIntent builds the intent carrying the formatted amount and the
 * payment function, and parseActivityResul stores what the app returns. The getters then expose
 * the stored result code, a comma-joined text of all returned extras, and the same extras as a
 * map. Stored results live on the instance and are never cleared, so a later parse adds to earlier
 * ones.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.setefipos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsaro.mdc.android.log.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;

@Deprecated
public class MdcSetefiMPos {
	
	public static final int SETEFI_REQUEST_CODE = 31243;
	public static final int PAYMENT_RESULT_CODE_OK = 190;
	public static final int PAYMENT_RESULT_CODE_UNSET = -1638;

	private static final String ACTION_PAYMENT = "com.setefi.pos.external.pay";
	private static final String INGENICO_PAKAGE = "com.ingenico.setefi";
	private static final int INGENICO_PAYMENT = 500;
	
	private Context context;
	private int lastPaymentResultCode;
	private String lastPaymentResultExtras;
	private HashMap<String, String> lastPaymentResultExtrasList;

	public MdcSetefiMPos(Context context) {
		this.context = context;
		lastPaymentResultCode =PAYMENT_RESULT_CODE_UNSET;
		lastPaymentResultExtras = "";
		lastPaymentResultExtrasList = new HashMap<String, String>();
	}

	public boolean checkApp() {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Any exception from the package lookup, including the one for a missing package,
	        // gives false.
	        pm.getPackageInfo(INGENICO_PAKAGE, PackageManager.GET_ACTIVITIES);
	     	app_installed = true;
	    } catch (Exception e) {}
	    return app_installed;
	}
	
	public Intent getIntent(double paymentAmount){
		// Always prints two decimals with no grouping, rounding half-even and using the default
		// locale. For example, 12.5 gives "12.50", 0.5 gives ".50", and an Italian locale gives
		// "12,50".
		DecimalFormat df = new DecimalFormat("###.00");
		String amountAsString = df.format(paymentAmount);
		Logger.d("Importo double: "+paymentAmount+" string: "+amountAsString);
		Intent intent = null;
		try{
			intent = new Intent(ACTION_PAYMENT);
			intent.setPackage(INGENICO_PAKAGE);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
	    	intent.putExtra("com.setefi.pos.external.pay.amount", amountAsString);
	    	intent.putExtra("com.setefi.pos.external.pay.function", INGENICO_PAYMENT);
		}catch(Exception er){
			Logger.e(er);
		}
		return intent;
	}
	
	public void parseActivityResul(Bundle bundle) {

    	// A null bundle leaves all earlier results untouched; otherwise a missing "result" int is
    	// stored as -1, not the unset sentinel.
    	if(bundle!=null){
    		Object akey = null;
    		String akeyval = "";

    		//Get the return code
    		lastPaymentResultCode = bundle.getInt("result", -1);
    		
    		for (String key : bundle.keySet()) {
    			akey = bundle.get(key);
    			akeyval = "";
    			if (akey != null) {
    				akeyval = akey.toString();
    			}
    			Logger.d(key + ":" + akeyval);
    			lastPaymentResultExtrasList.put(key, akeyval);
    			// Appends without clearing: {result=190, amount=10.00} gives
    			// "result:190,amount:10.00" in keySet order, and a second parse extends that text.
    			lastPaymentResultExtras = lastPaymentResultExtras + (lastPaymentResultExtras.length()==0?"":",")+key + ":" + akeyval ;
    		}
    	}
	}
	
	public int getPaymentResultCode(){
		return lastPaymentResultCode;
	}
	
	public String getPaymentResultExtras(){
		return lastPaymentResultExtras;
	}
	
	public HashMap<String, String> getPaymentResultExtrasList(){
		return lastPaymentResultExtrasList;
	}
}
