/*
 * Holds the sync URL and sync area of a signup redirect; both start as empty strings rather than
 * null.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

@SuppressWarnings("unused")
public final class RespRedirectSignup extends JSONModel {
    private String syncUrl = "";
    private String syncArea = "";

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }

}
