package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** The dataset (solution content) descriptor: id, name and the languages it has. */
public class DataSet {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("availableLanguages")
    java.util.List<String> availableLanguages;

    public String getId() { return id; }
}
