package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Sites where the agent signs the user in with the enrolment credentials.
 */
public class IntegratedAuthenticationProfile {
    @SerializedName("EnableIntegratedAuthentication")
    private boolean enabled;

    /**
     * This is null when AllowedSites is absent, and enabled likewise defaults to false.
     */
    @SerializedName("AllowedSites")
    private List<String> allowedSites;
}
