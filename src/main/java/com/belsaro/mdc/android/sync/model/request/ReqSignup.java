package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Request body of a signup on the sync server: the e-mail the user signs up with (also the user
 * name), the password and the profile (name, surname, photo).
 * JSON: {"username": ..., "password": ..., "userInfo": {"name", "surname", "b64ProfilePhoto"}}.
 */
public class ReqSignup extends JSONModel {

    private String username;
    private String password;
    private ReqUserInfo userInfo;

    /**
     * Nothing is checked here. Username is expected to be the e-mail address, and null values are
     * stored as they are.
     */
    public ReqSignup(String username, String password, ReqUserInfo userInfo) {
        this.username = username;
        this.password = password;
        this.userInfo = userInfo;
    }
}
