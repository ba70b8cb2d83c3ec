package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;

/**
 * SyncClient's own result of one login request (/syncserver/login or /login/oauth), called on the
 * network thread.
 */
abstract class SCLoginCallback {
    abstract void onSuccess(Login login);
    /**
     * loginExtraData comes from an error answer and may be null when the answer carried none.
     */
    abstract void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData);
}
