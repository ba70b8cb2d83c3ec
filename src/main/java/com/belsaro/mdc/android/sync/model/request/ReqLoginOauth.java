/*
 * Carries a login request that sends a provider name and its ID token where ReqLogin sends a
 * username and password. It also carries the same activation code, last logged user, last updated
 * timestamp and JSON extra data. Every field except the groups array is fixed in the constructor
 * and read through getters.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

public class ReqLoginOauth extends JSONModel {

    private String authProvider;
    private String authIdToken;
    private String activationCode;
    private String lastLoggedUser;
    private String lastUpdatedTs;
    /**
     * Always starts as the single entry "__ALL__", as in ReqLogin; no constructor argument or
     * setter changes it.
     */
    private String[] lastUpdatedTsGroups = new String[]{"__ALL__"};
    private JsonElement extraData;


    public ReqLoginOauth(String authProvider, String authIdToken, String activationCode, String lastLoggedUser, String lastUpdatedTs, JsonElement extraData) {
        this.authProvider = authProvider;
        this.authIdToken = authIdToken;
        this.activationCode = activationCode;
        this.lastLoggedUser = lastLoggedUser;
        this.lastUpdatedTs = lastUpdatedTs;
        this.extraData = extraData;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getLastLoggedUser() {
        return lastLoggedUser;
    }

    public String getLastUpdatedTs() {
        return lastUpdatedTs;
    }

    public String[] getLastUpdatedTsGroups() {
        return lastUpdatedTsGroups;
    }

    public JsonElement getExtraData() {
        return extraData;
    }
}
