/*
 * Receives an upload's outcome: onSuccess, or onFailure with an ICallback error code.
 */
package com.belsaro.mdc.android.advancedfeatures.location.sync;

public abstract class SendLocationCallback implements ICallback {
	
	abstract public void onSuccess();
	abstract public void onFailure(String code);
	
}
