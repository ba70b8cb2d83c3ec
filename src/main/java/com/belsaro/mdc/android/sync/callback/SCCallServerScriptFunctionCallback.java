package com.belsaro.mdc.android.sync.callback;

/**
 * Result of SyncClient.callServerScriptFunction(Async): the server's return value and text, or an
 * error code (GENERAL).
 */
public interface SCCallServerScriptFunctionCallback {

	void onSuccess(int returnValue, String result);

	/**
	 * error is a code such as GENERAL, not a message text.
	 */
	void onFailure(String error);
}
