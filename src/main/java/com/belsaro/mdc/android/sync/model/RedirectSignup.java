package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the gateway to a signup: the sync server (URL and area) where the user signs up.
 */
public class RedirectSignup extends JSONModel {

    private String serverUrl;
    private String serverArea;

    /**
     * Server URL and area where the signup goes next. The getters return null as stored, with no
     * "" default.
     */
    public RedirectSignup(String serverUrl, String serverArea) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }
}
