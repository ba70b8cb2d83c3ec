/*
 * Groups the three nested parts of a login response: the user profile, the extra data and the
 * session. The class itself never assigns these fields, so each stays null until filled from
 * outside. The session is read through getRespLoginSession.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class RespLogin extends JSONModel {

    private RespUserProfile userProfile;
    private RespLoginExtraData loginExtraData;
    private RespLoginSession session;

    public RespUserProfile getUserProfile() {
        return userProfile;
    }

    public RespLoginExtraData getLoginExtraData() {
        return loginExtraData;
    }

    public RespLoginSession getRespLoginSession() {
        return session;
    }
}
