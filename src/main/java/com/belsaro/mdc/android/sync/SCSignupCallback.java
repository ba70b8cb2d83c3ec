package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

/**
 * SyncClient's own result of the /syncserver/signup request, called on the network thread.
 */
abstract class SCSignupCallback {
    abstract void onSuccess(Signup signup);
    /**
     * signupExtraData may be null, for instance when a 401 answer had no data object.
     */
    abstract void onFailure(String errorCode, String errorMessage, SignupExtraData signupExtraData);
}
