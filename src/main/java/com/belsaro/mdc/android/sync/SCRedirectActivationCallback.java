package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.RedirectActivation;

/**
 * SyncClient's own result of the gateway's activation redirects (/redirect/token, /smart-vodafone,
 * /g-products), called on the network thread.
 */
interface SCRedirectActivationCallback {
    /**
     * The result holds the customer's server and the OAuth provider and id token for the login
     * that follows.
     */
    void onSuccess(RedirectActivation result);
    void onFailure(String errorCode, String errorMessage);
}
