package com.belsaro.mdc.android.app.callback.syncprocess;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;

/**
 * Result of AppSyncProcess's logins: the login (user and connection already stored), or the
 * status (LOGIN_FAILED, PASSWORD_EXPIRED, CONNECTION...), message and login extra data (may be
 * null).
 */
public interface LoginCallback {
    void onSuccess(Login login);
    /**
     * loginExtraData may be null, so check it before reading any extra detail.
     */
    void onFailure(String status, String error, LoginExtraData loginExtraData);
}
