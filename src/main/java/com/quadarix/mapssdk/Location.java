package com.quadarix.mapssdk;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/** A downloaded location (GeoJSON feature): id, geometry and properties. */
final class Location {
    @SerializedName("id")
    String id;
    @SerializedName("geometry")
    @JsonAdapter(GeometryDeserializer.class)
    Geometry geometry;
    @SerializedName("properties")
    PropertyData properties;

    Location() {
    }

    Location(String id, Geometry geometry, PropertyData properties) {
        this.id = id;
        this.geometry = geometry;
        this.properties = properties;
    }

    /** Fills what the JSON may leave out, so a location always has properties. */
    final void initialize() {
        // Lets other code read properties without checking for null.
        if (properties == null) properties = new PropertyData();
    }
}
