package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/** Translated details of a building or venue: name, aliases and custom fields. */
public class BuildingInfo {
    /**
     * Gson fills these from the JSON keys. Any of them is null when its key is absent.
     */
    @SerializedName("name")
    String name;
    @SerializedName("aliases")
    String[] aliases;
    @SerializedName("fields")
    HashMap<String, DataField> fields;

    public String getName() { return name; }

    public String[] getAliases() { return aliases; }
}
