/*
 * Holds a venue as Gson reads it from the JSON keys named in the annotations. It also has three
 * transient fields that Gson skips and that hold runtime state. The bounding box is derived lazily
 * from the polygon geometry and cached for later calls.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/** A venue (site) grouping buildings, with its routing graph id, default floor and tile template. */
public class Venue implements MPModelBase {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("venueInfo")
    BuildingInfo venueInfo;
    @SerializedName("anchor")
    Point anchor;
    @SerializedName("geometry")
    PolygonGeometry geometry;
    @SerializedName("floorNames")
    HashMap<String, String> floorNames;
    @SerializedName("defaultFloor")
    int defaultFloor;
    @SerializedName("graphId")
    String graphId;
    @SerializedName("tilesUrl")
    String tilesUrl;
    @SerializedName("styles")
    List<MapStyle> styles;
    @SerializedName("entryPoints")
    List<Point> entryPoints;
    @SerializedName("externalId")
    String externalId;

    /**
     * Transient, so it is neither read from nor written to JSON; it is filled by
     * getLatLngBoundingBox.
     */
    transient LatLngBounds mBoundingBox;
    transient MPLocation mpLocation;
    transient int updateState;

    public String getId() { return id; }

    /**
     * Prefers the name inside venueInfo and falls back to the top-level name when venueInfo or its
     * name is null.
     */
    public String getDisplayName() { return venueInfo != null && venueInfo.getName() != null ? venueInfo.getName() : name; }

    public String getTilesUrl() { return tilesUrl; }

    public List<MapStyle> getMapStyles() { return styles; }

    final void setUpdateState(int state) {
        updateState = state;
    }

    public LatLngBounds getLatLngBoundingBox() {
        // Computed once from the geometry and then reused; it stays null while the geometry is
        // null.
        if (mBoundingBox == null && geometry != null) mBoundingBox = geometry.getLatLngBounds();
        return mBoundingBox;
    }

    public boolean isInside(Point point) {
        // Returns false for a null geometry or null point rather than throwing.
        return geometry != null && point != null && geometry.isInside(point);
    }
}
