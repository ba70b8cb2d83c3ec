package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A GeoJSON LineString: coordinates[point] = [lng, lat]. A line contains no position. */
public class LineStringGeometry extends Geometry {
    @SerializedName("coordinates")
    protected double[][] coordinates;

    public LineStringGeometry() {
        // Gson uses this no-argument constructor, so parsed lines get iType and type too.
        iType = TYPE_LINESTRING;
        type = "LineString";
    }

    @Override
    public boolean isInside(LatLng latLng) {
        // A line has no area, so no position is ever inside it.
        return false;
    }
}
