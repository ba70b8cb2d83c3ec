package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Session part of a login: the sync server URL and area the app works with from now on, and the
 * app token. Getters of the URL and area never return null.
 */
public class LoginSession extends JSONModel {

    private String syncUrl;
    private String syncArea;
    private String appToken;

    /**
     * Values are stored as given, null included. Only the getters turn null into "".
     */
    public LoginSession(String syncUrl, String syncArea, String appToken) {
        this.syncUrl = syncUrl;
        this.syncArea = syncArea;
        this.appToken = appToken;
    }

    /**
     * Returns "" when the server sent no URL, so callers can test isEmpty instead of null.
     */
    public String getSyncUrl() {
        return syncUrl != null ? syncUrl : "";
    }

    public String getSyncArea() {
        return syncArea != null ? syncArea : "";
    }
}
