package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

/**
 * State of the agent app as it reports it.
 */
public class AnchorAppStatus {
    /**
     * Field names follow the agent's JSON keys, and a missing key leaves false or null.
     */
    @SerializedName("Enrolled")
    private boolean enrolled;

    @SerializedName("Compliant")
    private boolean compliant;

    @SerializedName("Compromised")
    private boolean compromised;

    @SerializedName("Version")
    private String version;
}
