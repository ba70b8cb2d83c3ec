package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Result of a signup: the server's extra data and whether it sent a verification code (then no
 * login follows).
 */
public class Signup extends JSONModel {

    private SignupExtraData signupExtraData;
    private boolean verificationCodeSent;

    public Signup(SignupExtraData signupExtraData, boolean verificationCodeSent) {
        this.signupExtraData = signupExtraData;
        this.verificationCodeSent = verificationCodeSent;
    }

    /**
     * When true, the signup complete callback gets a null login because no login follows.
     */
    public boolean isVerificationCodeSent() {
        return verificationCodeSent;
    }
}
