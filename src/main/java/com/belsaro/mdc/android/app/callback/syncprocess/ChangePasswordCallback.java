package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of AppSyncProcess.changePassword: done, or the server's error code (USER_NOT_EXISTS,
 * INVALID_AUTH, PASSWORD_TOO_WEAK...) and message.
 */
public interface ChangePasswordCallback {
    void onSuccess();
    /**
     * errorCode comes from the server and can be matched against its known codes.
     */
    void onFailure(String errorCode, String errorMessage);
}
