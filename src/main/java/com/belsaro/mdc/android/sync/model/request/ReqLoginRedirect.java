/*
 * Carries a login redirect request: an auth provider, an app token, the customer, app, area and
 * user names, plus free-form JSON extra data. The constructor fixes every value and getters expose
 * them. toString lists them all but masks the app token.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

public class ReqLoginRedirect extends JSONModel {

    private String authProvider;
    private String appToken;
    private String customerName;
    private String appName;
    private String area;
    private String username;
    private JsonElement extraData;

    public ReqLoginRedirect(String authProvider, String appToken, String customerName, String appName, String area, String username, JsonElement extraData) {
        this.authProvider = authProvider;
        this.appToken = appToken;
        this.customerName = customerName;
        this.appName = appName;
        this.area = area;
        this.username = username;
        this.extraData = extraData;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAppName() {
        return appName;
    }

    public String getArea() {
        return area;
    }

    /**
     * Returns the username field; the getter is spelled with a capital N, unlike the field.
     */
    public String getUserName() {
        return username;
    }

    public JsonElement getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        // Writes '***' in place of appToken so the token stays out of this string. extraData is
        // appended through its own toString.
        return "ReqLoginRedirect{" +
                "authProvider='" + authProvider + '\'' +
                ", appToken='***'" +
                ", customerName='" + customerName + '\'' +
                ", appName='" + appName + '\'' +
                ", area='" + area + '\'' +
                ", username='" + username + '\'' +
                ", extraData=" + extraData +
                '}';
    }
}
