/*
 * Holds a profile update request: name, surname, the b64ProfilePhoto string and an extra string,
 * each set once by the constructor. It carries the same first three fields as ReqUserInfo plus
 * userProfileExtra. That extra value is a plain String, not a JSON element like the extraData of
 * the login requests.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqUpdateUserProfile extends JSONModel {
    private String name;
    private String surname;
    private String b64ProfilePhoto;
    private String userProfileExtra;

    public ReqUpdateUserProfile(String name, String surname, String b64ProfilePhoto, String userProfileExtra) {
        this.name = name;
        this.surname = surname;
        this.b64ProfilePhoto = b64ProfilePhoto;
        this.userProfileExtra = userProfileExtra;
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

    public String getUserProfileExtra() {
        return userProfileExtra;
    }
}
