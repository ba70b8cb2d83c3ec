package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** A custom field of a location or building: its display text and value. */
public class DataField {
    @SerializedName("text")
    String text;
    @SerializedName("value")
    String value;

    /**
     * The no-argument constructor is for Gson. The fields map to the JSON keys text and value.
     */
    public DataField() {
    }

    public DataField(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getValue() { return value; }
}
