package com.belsaro.mdc.android.sync.callback;

/**
 * Result of SyncClient.registerCmId: success (server code 40), or an error code: CONNECTION,
 * GENERAL, or ERR_REGISTER when the server answered with another code (41).
 */
public interface SCRegisterCmdCallback {

	/**
	 * The server answered, but with a code other than the success code 40, such as 41.
	 */
	String ERR_REGISTER = "ERR_REGISTER";

	void onSuccess();

	void onFailure(String error);
}
