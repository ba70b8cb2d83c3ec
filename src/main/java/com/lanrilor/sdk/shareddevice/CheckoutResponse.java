/*
 * Carries the result of a shared-device checkout: an EULA id and text, a status code, a message,
 * and whether app data is cleared on logout. Gson maps each field from the JSON key named in its
 * SerializedName annotation, and the getters only read the fields back.
 */
package com.lanrilor.sdk.shareddevice;

import com.google.gson.annotations.SerializedName;

/**
 * This class contains checkout response data.
 */
public class CheckoutResponse {
    @SerializedName("EulaContentId")
    private int eulaContentId;

    @SerializedName("EulaContent")
    private String eulaContent;

    @SerializedName("Status")
    private int status;

    @SerializedName("Message")
    private String message;

    /**
     * The JSON key spells LogOut with a capital O, so the key must match that spelling for the
     * flag to be read.
     */
    @SerializedName("ClearAppDataOnLogOut")
    private boolean clearAppDataOnLogout;

    public CheckoutResponse(int eulaContentId, String eulaContent, int status, String message) {
        // Objects built with this constructor always report false, because it has no parameter for
        // the flag; only JSON parsing can set it to true.
        this.clearAppDataOnLogout = false;

        this.eulaContentId = eulaContentId;
        this.eulaContent = eulaContent;
        this.status = status;
        this.message = message;
    }

    public int getEulaContentId() {
        return eulaContentId;
    }

    public String getEulaContent() {
        return eulaContent;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getClearAppDataOnLogout() {
        return clearAppDataOnLogout;
    }
}
