/*
 * Holds the result of a redirect activation: sync URL and area, auth provider and ID token, and
 * app token. Each field starts as an empty string, so a field that is never filled reads as empty
 * rather than null.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

@SuppressWarnings("unused")
public final class RespRedirectActivation extends JSONModel {
    private String syncUrl = "";
    private String syncArea = "";
    private String authProvider = "";
    private String authIdToken = "";
    private String appToken = "";

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getAppToken() {
        return appToken;
    }
}
