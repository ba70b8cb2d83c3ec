package com.belsaro.mdc.android.sync.callback;

/**
 * Result of SyncClient.updateUserProfile: success or an error code.
 */
public interface SCUpdateUserProfileCallback {
    void onSuccess();
    void onFailure(String error);
}
