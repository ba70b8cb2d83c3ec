/*
 * Holds the customer name, app name, area and username for a signup redirect request, all fixed by
 * the constructor. It has the fields of ReqLoginRedirect minus the provider, app token and extra
 * data. Like that class, it exposes the username through getUserName.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqSignupRedirect extends JSONModel {
    private String customerName;
    private String appName;
    private String area;
    private String username;


    public ReqSignupRedirect(String customerName, String appName, String area, String username) {
        this.customerName = customerName;
        this.appName = appName;
        this.area = area;
        this.username = username;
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

    public String getUserName() {
        return username;
    }
}
