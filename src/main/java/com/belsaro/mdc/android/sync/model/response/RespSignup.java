/*
 * Pairs the signup extra data with a flag that tells whether a verification code was sent. Both
 * are set in the constructor and read through getters, with no setters.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

public class RespSignup extends JSONModel {
    private SignupExtraData signupExtraData;
    private boolean verificationCodeSent;

    public RespSignup(SignupExtraData signupExtraData, boolean verificationCodeSent) {
        this.signupExtraData = signupExtraData;
        this.verificationCodeSent = verificationCodeSent;
    }

    public SignupExtraData getSignupExtraData() {
        return signupExtraData;
    }

    public boolean isVerificationCodeSent() {
        return verificationCodeSent;
    }
}
