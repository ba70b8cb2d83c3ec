/*
 * Holds an error response's status, message, trace id and extra JSON data, exposes them through
 * getters only, and prints all four fields in toString.
 */
package com.belsaro.mdc.android.network.model;

import com.google.gson.JsonObject;
import com.belsaro.android.lib.model.JSONModel;

public final class RespError extends JSONModel {

    /**
     * A general-purpose error code string, a constant that does not depend on any instance's
     * fields.
     */
    public static final String ERR_GENERAL = "ERR_GENERAL";

    private String status;
    private String message;
    private String traceId;
    private JsonObject data;

    public String getStatus() {
        return status;
    }
    public String getMessage() {
        return message;
    }
    public String getTraceId() {return traceId;}
    public JsonObject getData() {return data;}

    @Override
    public String toString() {
        return "RespError{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", traceId='" + traceId + '\'' +
                ", data=" + data +
                '}';
    }
}
