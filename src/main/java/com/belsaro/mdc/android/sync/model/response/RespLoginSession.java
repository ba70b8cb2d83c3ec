/*
 * Holds the sync URL, sync area and app token of a login session. The class assigns none of them,
 * so each is null until filled from outside.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public class RespLoginSession extends JSONModel {
    private String syncUrl;
    private String syncArea;
    private String appToken;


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
