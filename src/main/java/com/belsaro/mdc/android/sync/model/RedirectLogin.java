package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the gateway to a login: the sync server (URL and area) of the user and the app token.
 */
public class RedirectLogin extends JSONModel {

    private String serverUrl;
    private String serverArea;
    private String appToken;

    /**
     * Server URL and area where the login goes next. The getters return null as stored.
     */
    public RedirectLogin(String serverUrl, String serverArea, String appToken) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
        this.appToken = appToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }
}
