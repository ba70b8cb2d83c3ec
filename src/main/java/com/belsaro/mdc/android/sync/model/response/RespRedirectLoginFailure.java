/*
 * Describes a failed redirect login by its status, message and trace id. It also copies syncUrl
 * and area out of a JSON object into syncUrl and syncArea. The one-argument constructor delegates
 * to the full one with an empty message, an empty trace id and null data.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.google.gson.JsonObject;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.util.JSonUtil;

public final class RespRedirectLoginFailure extends JSONModel {

    private String status;
    private String message;
    private String traceId;
    private String syncUrl = "";
    private String syncArea = "";


    public RespRedirectLoginFailure(String status) {
        this(status, "", "", null);
    }

    public RespRedirectLoginFailure(String status, String message, String traceId, JsonObject data) {
        this.status = status;
        this.message = message;
        this.traceId = traceId;

        // Replaces the empty-string initializers with whatever JSonUtil.getAsString returns for
        // these keys. The area is read from the key "area", not "syncArea".
        syncUrl = JSonUtil.getAsString(data, "syncUrl");
        syncArea = JSonUtil.getAsString(data, "area");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }
}
