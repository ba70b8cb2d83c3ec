package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the gateway to an activation: the sync server (URL and area) of the customer and the
 * OAuth provider and id token used for the login that follows.
 */
public class RedirectActivation extends JSONModel {

    private String serverUrl;
    private String serverArea;
    private String authProvider;
    /**
     * Passed on to the OAuth login that follows, with authProvider naming the provider.
     */
    private String authIdToken;
    private String appToken;

    /**
     * Five strings in a row: server URL and area first, app token last. A swapped argument still
     * compiles.
     */
    public RedirectActivation(String serverUrl, String serverArea, String authProvider, String authIdToken, String appToken) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
        this.authProvider = authProvider;
        this.authIdToken = authIdToken;
        this.appToken = appToken;
    }

    /**
     * The getters return values as stored, null included. Unlike LoginSession, there is no ""
     * default.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }
}
