package com.belsaro.mdc.android.app.callback.syncprocess;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

/**
 * Result of AppSyncProcess.signup: the signup and the login that followed (null when a
 * verification code was sent), or the status, message and signup extra data (may be null).
 */
public interface SignupCallback {
    /**
     * login is null when the server only sent a verification code.
     */
    void onSuccess(Signup signup, Login login);
    void onFailure(String status, String error, SignupExtraData signupExtraData);
}
