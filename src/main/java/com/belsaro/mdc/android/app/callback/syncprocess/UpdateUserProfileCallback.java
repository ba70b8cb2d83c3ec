package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of AppSyncProcess.updateUserProfile: the server took the profile, or an error code.
 */
public interface UpdateUserProfileCallback {
    void onSuccess();
    /**
     * error carries only the failure code, no message.
     */
    void onFailure(String error);
}
