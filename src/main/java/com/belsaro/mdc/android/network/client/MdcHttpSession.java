/*
 * JSON model of the server session, filled from login and refresh replies and stored by
 * MdcHttpSessionCache. The client reads the access token for bearer headers and the refresh token
 * for refresh calls; syncUrl and syncArea have no getters here.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.model.JSONModel;

public class MdcHttpSession extends JSONModel {

    private String appToken;
    private String authProvider;
    private String authIdToken;
    private String idToken;
    private String accessToken;
    private String refreshToken;

    private String syncUrl;
    private String syncArea;

    public String getAppToken() {
        return appToken;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
