package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Extra data of a signup answer ("signupExtraData" of the answer, or the "data" object of a 401
 * error). The app only passes it on and logs it, so it keeps no fields of its own.
 */
public class SignupExtraData extends JSONModel {

    @Override
    public String toString() {
        // Logging goes through toString, so it prints the JSON form given by toJson.
        return toJson();
    }
}
