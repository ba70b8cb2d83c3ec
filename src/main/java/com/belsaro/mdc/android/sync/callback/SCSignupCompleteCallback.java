package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

/**
 * Result of SyncClient.signup: redirect, signup and the login that follows (null when the server
 * sent a verification code), or the error code, message and signup extra data (may be null).
 */
public interface SCSignupCompleteCallback {
    /**
     * login is null when signup.isVerificationCodeSent() is true. No login follows in that case.
     */
    void onSuccess(RedirectSignup redirect, Signup signup, Login login);
    void onFailure(String errorCode, String errorMessage, SignupExtraData signupExtraData);
}
