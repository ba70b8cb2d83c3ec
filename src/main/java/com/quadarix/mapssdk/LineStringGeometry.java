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
        iType = TYPE_LINESTRING;
        type = "LineString";
    }

    public List<LatLng> getLatLngs() {
        List<LatLng> out = new ArrayList<>();
        if (coordinates != null) {
            for (double[] c : coordinates) out.add(new LatLng(c[1], c[0]));
        }
        return out;
    }

    @Override
    public boolean isInside(LatLng latLng) {
        return false;
    }
}
