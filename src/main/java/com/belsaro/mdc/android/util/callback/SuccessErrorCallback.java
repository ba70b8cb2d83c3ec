package com.belsaro.mdc.android.util.callback;

/**
 * Tells the caller that an operation succeeded or failed with a message.
 */
public interface SuccessErrorCallback {

	void onSuccess();

	/**
	 * error carries the failure message for the caller to show or log.
	 */
	void onError(String error);
}
