package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of AppSyncProcess.callServerScriptFunction(Async) (CMD_FUNCTION).
 */
public interface CallServerScriptFunctionCallback {

	/**
	 * @param returnValue the function's return code sent by the server
	 * @param result      the function's returned text ("" when none)
	 */
	void onSuccess(int returnValue, String result);

	/**
	 * Called instead of onSuccess; no return code accompanies the failure.
	 */
	void onFailure(String error);
}
