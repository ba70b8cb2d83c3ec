package com.belsaro.mdc.android.sync.callback;

/**
 * Result of SyncClient.changePassword: success (HTTP 204) or the server's status and message.
 */
public interface SCChangePasswordCallback {
    void onSuccess();
    /**
     * errorCode holds the server's status and errorMessage its message.
     */
    void onFailure(String errorCode, String errorMessage);
}
