/*
 * Carries a username-and-password login request. The constructor fixes every field except the
 * groups array, which always starts as a one-element array holding "__ALL__". There are no
 * setters, so the values given at construction stay in place. toString prints every field but
 * masks the password.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

import java.util.Arrays;

public class ReqLogin extends JSONModel {

    private String username;
    private String password;
    private String activationCode;
    private String lastLoggedUser;
    private String lastUpdatedTs;
    /**
     * Every instance starts with this single "__ALL__" entry, because the constructor takes no
     * groups argument. The getter returns this same array, so a caller that writes into it changes
     * this instance.
     */
    private String[] lastUpdatedTsGroups = new String[]{"__ALL__"};
    private JsonElement extraData;

    public ReqLogin(String username, String password, String activationCode, String lastLoggedUser, String lastUpdatedTs, JsonElement extraData) {
        this.username = username;
        this.password = password;
        this.activationCode = activationCode;
        this.lastLoggedUser = lastLoggedUser;
        this.lastUpdatedTs = lastUpdatedTs;
        this.extraData = extraData;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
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

    @Override
    public String toString() {
        // Prints '***' where the password would go, so the real password never appears in this
        // string. The groups array goes through Arrays.toString, which gives for example
        // [__ALL__].
        return "ReqLogin{" +
                "username='" + username + '\'' +
                ", password='***'" +
                ", activationCode='" + activationCode + '\'' +
                ", lastLoggedUser='" + lastLoggedUser + '\'' +
                ", lastUpdatedTs='" + lastUpdatedTs + '\'' +
                ", lastUpdatedTsGroups=" + Arrays.toString(lastUpdatedTsGroups) +
                ", extraData=" + extraData +
                '}';
    }
}
