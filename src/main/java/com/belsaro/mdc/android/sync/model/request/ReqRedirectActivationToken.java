/*
 * Holds the customer name, app name and a token for a redirect activation request. The token takes
 * the place of the username the other activation requests send, and all three values are fixed at
 * construction.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqRedirectActivationToken extends JSONModel {
    private String customerName;
    private String appName;
    private String token;


    public ReqRedirectActivationToken(String customerName, String appName, String token) {
        this.customerName = customerName;
        this.appName = appName;
        this.token = token;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAppName() {
        return appName;
    }

    public String getToken() {
        return token;
    }
}
