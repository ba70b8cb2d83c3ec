package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.RedirectActivation;

/**
 * Result of SyncClient's activations: the gateway's redirect first (on the network thread), then
 * the login on the returned server, or a failure (error code and message).
 */
public interface SCActivationCallback {
    /**
     * Called first, on the network thread. The login on the returned server follows and ends in
     * onLoginSuccess or onFailure.
     */
    void onRedirectSuccess(RedirectActivation redirect);
    void onLoginSuccess(Login login);
    void onFailure(String errorCode, String errorMessage);
}
