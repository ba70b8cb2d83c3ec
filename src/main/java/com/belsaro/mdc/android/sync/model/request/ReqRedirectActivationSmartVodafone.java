/*
 * Holds the customer name, app name, username and password for a redirect activation request, all
 * set once by the constructor and read back through getters. Of the three activation requests, it
 * is the one that sends a password alongside the username.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqRedirectActivationSmartVodafone extends JSONModel {

    private String customerName;
    private String appName;
    private String username;
    private String password;


    public ReqRedirectActivationSmartVodafone(String customerName, String appName, String username, String password) {
        this.customerName = customerName;
        this.appName = appName;
        this.username = username;
        this.password = password;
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

    public String getPassword() {
        return password;
    }
}
