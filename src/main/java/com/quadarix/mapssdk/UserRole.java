package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** An app user role: its id (key) and name (value). */
public class UserRole {
    /**
     * The JSON keys are "id" and "name", so the fields can be renamed without breaking parsing.
     */
    @SerializedName("id")
    String key;
    @SerializedName("name")
    String value;

    public UserRole() {
    }

    public UserRole(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public String getValue() { return value; }
}
