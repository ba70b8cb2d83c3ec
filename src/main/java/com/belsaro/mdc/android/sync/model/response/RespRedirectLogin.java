/*
 * Holds the sync URL, sync area and app token of a redirect login; all three start as empty
 * strings, not null.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

@SuppressWarnings("unused")
public final class RespRedirectLogin extends JSONModel {
    private String syncUrl = "";
    private String syncArea = "";
    private String appToken = "";

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }

    public String getAppToken() {
        return appToken;
    }
}
