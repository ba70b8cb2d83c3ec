/*
 * Reports a user's status: the embedded user profile, the password expiration as a string, and
 * whether the password has expired. The two password fields are stored independently, and the
 * class does not derive one from the other.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class RespUserStatus extends JSONModel {

    private RespUserProfile userProfile;
    private String passwordExpirationUtc;
    private boolean passwordExpired;

    public RespUserStatus() {
    }


    public RespUserProfile getUserProfile() {
        return userProfile;
    }

    public String getPasswordExpirationUtc() {
        return passwordExpirationUtc;
    }

    public boolean getPasswordExpired() {
        return passwordExpired;
    }
}
