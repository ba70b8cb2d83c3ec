package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Status of the logged user: the profile and the password expiration (UTC date as sent, and
 * whether it has expired).
 */
public class UserStatus extends JSONModel {

    private UserProfile userProfile;
    private String passwordExpirationUtc;
    private boolean passwordExpired;

    /**
     * Values are stored as received: the expiration string is not parsed, and passwordExpired is
     * not derived from it.
     */
    public UserStatus(UserProfile userProfile, String passwordExpirationUtc, boolean passwordExpired) {
        this.userProfile = userProfile;
        this.passwordExpirationUtc = passwordExpirationUtc;
        this.passwordExpired = passwordExpired;
    }
}
