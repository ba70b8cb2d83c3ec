/*
 * Reports the SDK version string, either as a literal or from the stored constant.
 */
package com.honeywell.misc;

public class APIVersion {
	final static  String sdkversion = "5.3.17";
	
	public static String getVersion() {
		return "5.3.17";
	}
	
	public static String getSDKVersion() {
		String ret = "";
		try {
			ret = sdkversion;
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = "5.3.0";
		}
		return ret;   
		
	}

}
