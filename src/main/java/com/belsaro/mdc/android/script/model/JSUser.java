/*
 * Holds a user's identity, profile, language and country settings and authentication tokens as
 * values for the script layer. Every field is set once through the full constructor and read back
 * through getters. The token map is the only value that can be replaced afterwards. Unlike the
 * update model, it supplies no script text of its own.
 */
package com.belsaro.mdc.android.script.model;

import java.util.HashMap;

/**
 *  Class for user model for Javascript
 *
 */
@SuppressWarnings("unused")
public class JSUser extends AJSModel {


    // ---------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------

    private String  userName;
    private String  userId;
    private String  name;
    private String  surname;
    private String  email;
    private String  userProfilePhoto;
    private String  userProfileExtra;
    private String  langApps;
    private String  langDevice;
    private String  countryDevice;
    private String  accessToken;
    private String  idToken;
    /**
     * Extra tokens keyed by string, held by reference: the constructor, setTokens and getTokens
     * all share one map instance, so changes made to that map through any of them are seen by the
     * others.
     */
    private HashMap<String, String> tokens;



    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------

    public JSUser() {
    }

    /**
     * Stores each argument unchanged, with no null or format checks, so any field may be null; the
     * no-argument constructor instead leaves every field null, including tokens.
     */
    public JSUser(String userName, String userId, String name, String surname, String email, String userProfilePhoto, String userProfileExtra, String langApps, String langDevice, String countryDevice, String accessToken, String idToken, HashMap<String, String> tokens) {
        this.userName = userName;
        this.userId = userId;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.userProfilePhoto = userProfilePhoto;
        this.userProfileExtra = userProfileExtra;
        this.langApps = langApps;
        this.langDevice = langDevice;
        this.countryDevice = countryDevice;
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.tokens = tokens;
    }


    // ---------------------------------------------------------------------
    // Getter
    // ---------------------------------------------------------------------

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getLangApps() {
        return langApps;
    }

    public String getLangDevice() {
        return langDevice;
    }

    public String getCountryDevice() {
        return countryDevice;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }

    public String getUserProfileExtra() {
        return userProfileExtra;
    }

    /**
     * Returns the stored map itself, not a copy, or null if neither the constructor nor setTokens
     * supplied one.
     */
    public HashMap<String, String> getTokens() {
        return tokens;
    }

    public void setTokens(HashMap<String, String> tokens) {
        this.tokens = tokens;
    }


    @Override
    public String getScript() {
        // Returns null, so this model provides no script text, whereas JSUserUpdate returns a
        // constructor function from the same method.
        return null;
    }
}
