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

    @SerializedName("AllowedSites")
    private List<String> allowedSites;

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getAllowedSites() {
        return allowedSites != null ? allowedSites : Collections.<String>emptyList();
    }
}
