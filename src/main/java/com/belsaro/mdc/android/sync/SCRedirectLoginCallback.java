package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLoginFailure;

/**
 * SyncClient's own result of the gateway's /redirect/login request, called on the network thread.
 */
abstract class SCRedirectLoginCallback {
    abstract void onSuccess(RedirectLogin result);
    /**
     * Gets the whole failure answer, not a code and message as the other redirect callbacks do.
     */
    abstract void onFailure(RespRedirectLoginFailure failure);
}
