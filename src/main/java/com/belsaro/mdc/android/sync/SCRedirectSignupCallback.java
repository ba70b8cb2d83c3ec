package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.RedirectSignup;

/**
 * SyncClient's own result of the gateway's /redirect/signup request, called on the network thread.
 */
abstract class SCRedirectSignupCallback {
    /**
     * The result gives the server, URL and area, where the signup goes next.
     */
    abstract void onSuccess(RedirectSignup result);
    abstract void onFailure(String errorCode, String errorMessage);
}
