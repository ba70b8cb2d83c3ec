/*
 * Mutable code-and-data pair; the no-arg constructor leaves responseCode 0 and responseData null,
 * and getScript emits nothing.
 */
package com.belsaro.mdc.android.script.model;

public class JSCallFunctionResponse extends AJSModel {
	
	public int responseCode;
	public String responseData;	
	
	public JSCallFunctionResponse() {
		
	}
	
	public JSCallFunctionResponse(int responseCode, String responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}
	
	@Override
	public String getScript() {
		String result = "";
		return result;
	}
}
