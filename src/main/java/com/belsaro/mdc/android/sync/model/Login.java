package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Result of a login: the user profile, the optional extra data (messages, URLs, session expiration)
 * and the session (sync server URL and area). Built from RespLogin by RespModelToModel; any part may
 * be null when the server omitted it.
 */
public class Login extends JSONModel {

    /**
     * Any of the three may be null when the server left that part out. The getters pass null
     * through.
     */
    private UserProfile userProfile;
    private LoginExtraData loginExtraData;
    private LoginSession loginSession;

    public Login(UserProfile userProfile, LoginExtraData loginExtraData, LoginSession loginSession) {
        this.userProfile = userProfile;
        this.loginExtraData = loginExtraData;
        this.loginSession = loginSession;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public LoginExtraData getLoginExtraData() {
        return loginExtraData;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }
}
