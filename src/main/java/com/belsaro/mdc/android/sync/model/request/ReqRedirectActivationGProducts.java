/*
 * Holds the customer name, app name and username for a redirect activation request, all set once
 * by the constructor. Unlike the password and token activation requests, it carries neither a
 * password nor a token.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqRedirectActivationGProducts extends JSONModel {

    private String customerName;
    private String appName;
    private String username;



    public ReqRedirectActivationGProducts(String customerName, String appName, String username) {
        this.customerName = customerName;
        this.appName = appName;
        this.username = username;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAppName() {
        return appName;
    }

    public String getUsername() {
        return username;
    }
}
