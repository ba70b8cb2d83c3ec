package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mapspeople.micommon.MICoordinateBounds;

/**
 * Base of the GeoJSON geometries. iType: 0 Point, 1 MultiPoint, 2 LineString, 3 MultiLineString, 4 Polygon,
 * 5 MultiPolygon, 6 GeometryCollection.
 */
public abstract class Geometry {
    static final int TYPE_POINT = 0;
    static final int TYPE_LINESTRING = 2;
    static final int TYPE_POLYGON = 4;
    static final int TYPE_MULTIPOLYGON = 5;

    @SerializedName("type")
    protected String type;

    /**
     * Transient, so Gson neither reads nor writes it; each subclass constructor sets it to match
     * its type.
     */
    transient int iType;

    public int getIType() {
        return iType;
    }

    /** Whether the position lies inside the shape. */
    public abstract boolean isInside(LatLng latLng);

    /** Drops values derived from the coordinates. */
    void clearCache() {
    }

    /** The bounding box for the search core; null when the shape has none. */
    MICoordinateBounds toMICoordinateBounds() {
        // Default for shapes without an extent; subclasses with an area override it.
        return null;
    }
}
