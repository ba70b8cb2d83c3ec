package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.UserStatus;

/**
 * Result of SyncClient.getUserStatus: the status, or the error code and message.
 */
public interface SCUserStatusCallback {
    void onSuccess(UserStatus status);
    void onFailure(String errorCode, String errorMessage);
}
