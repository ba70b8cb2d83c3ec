package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** A numeric route value (meters or seconds) with its display text and unit. */
public class RouteProperty {
    @SerializedName("value")
    float value;
    @SerializedName("text")
    String text;
    @SerializedName("unit")
    String unit;

    public RouteProperty(float value) {
        this(value, null, null);
    }

    public RouteProperty(float value, String text, String unit) {
        this.value = value;
        this.text = text;
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }
}
