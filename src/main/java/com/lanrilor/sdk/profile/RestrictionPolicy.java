/*
 * Gson builds this through its default constructor, so when a key is absent, copy-paste, camera
 * and offline access stay allowed and data loss prevention stays off.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

/**
 * What the agent forbids the app.
 */
public class RestrictionPolicy {
    @SerializedName("AllowCopyPaste")
    private boolean allowCopyPaste = true;

    @SerializedName("AllowCamera")
    private boolean allowCamera = true;

    @SerializedName("AllowOfflineAccess")
    private boolean allowOfflineAccess = true;

    @SerializedName("EnableDataLossPrevention")
    private boolean dataLossPrevention;
}
