/*
 * Holds name, surname and the b64ProfilePhoto string for a user info request. All three are set by
 * the constructor, and this class gives no way to change them afterwards.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqUserInfo extends JSONModel {

    private String name;
    private String surname;
    private String b64ProfilePhoto;


    public ReqUserInfo(String name, String surname, String b64ProfilePhoto) {
        this.name = name;
        this.surname = surname;
        this.b64ProfilePhoto = b64ProfilePhoto;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getB64ProfilePhoto() {
        return b64ProfilePhoto;
    }
}
