package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of AppSyncProcess.cmRegister (push registration id sent to the server, CMD_CM_REGISTER).
 */
public interface RegisterCmdCallback {

	void onSuccess();

	/**
	 * No reason is passed; callers only learn that registration failed.
	 */
	void onFailure();
}
