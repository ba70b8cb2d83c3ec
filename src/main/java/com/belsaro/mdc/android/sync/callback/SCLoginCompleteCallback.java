package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.sync.model.RedirectLogin;

/**
 * Result of SyncClient's logins: the gateway's redirect (null for a direct login) and the login, or
 * the error code, message and the login extra data of a 401 answer (may be null).
 */
public interface SCLoginCompleteCallback {
    /**
     * redirect is null for a direct login that doesn't go through the gateway.
     */
    void onSuccess(RedirectLogin redirect, Login login);
    /**
     * loginExtraData comes from a 401 answer and may be null.
     */
    void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData);
}
