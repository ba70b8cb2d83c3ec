package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of an activation (AppSyncProcess.activationByToken and the like): the app is activated
 * and logged in, or the error code (e.g. REDIRECT_USER_ALREADY_ACTIVE) and message.
 */
public interface ActivationCallback {
    void onSuccess();
    /**
     * code tells the failure kind; message carries its text.
     */
    void onFailure(String code, String message);
}
