package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

/**
 * The application profile the agent keeps for the app: its name and settings.
 */
public class ApplicationProfile {
    @SerializedName("Name")
    private String name;

    /**
     * This is null when the JSON has no Settings key; Gson does not put an empty map there.
     */
    @SerializedName("Settings")
    private Map<String, String> settings;
}
