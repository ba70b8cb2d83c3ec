package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One group of settings of an SDK profile (e.g. the logging settings), with its key/value pairs.
 */
public class ProfileGroupSettings {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("settings")
    private Map<String, String> settings;

    /**
     * This may be null when the JSON group has no uuid; Profile's lookups then skip the group.
     */
    public String getUUID() {
        return uuid;
    }

    public String getType() {
        return type;
    }
}
