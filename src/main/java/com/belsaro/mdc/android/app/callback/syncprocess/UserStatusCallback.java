package com.belsaro.mdc.android.app.callback.syncprocess;

import com.belsaro.mdc.android.sync.model.UserStatus;

/**
 * Result of AppSyncProcess.getUserStatus: the status, or the error code and message.
 */
public interface UserStatusCallback {
    void onSuccess(UserStatus status);
    /**
     * error is the code, message the text.
     */
    void onFailure(String error, String message);
}
