/*
 * Holds the three strings of a password-change request: a username, a check password and the new
 * password. Each is set once in the constructor and read back through getters, with no setters.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqChangePassword extends JSONModel {

    private String username;
    private String checkPassword;
    private String password;


    public ReqChangePassword(String username, String checkPassword, String password) {
        this.username = username;
        this.checkPassword = checkPassword;
        this.password = password;
    }
    

    public String getUsername() {
        return username;
    }

    public String getCheckPassword() {
        return checkPassword;
    }

    public String getPassword() {
        return password;
    }
}
