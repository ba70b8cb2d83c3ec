package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A floor of a building; its z index is the key it has in the building's floor map. */
public class Floor implements Comparable<Floor> {
    @SerializedName("id")
    String floorId;
    @SerializedName("name")
    String name;
    @SerializedName("geometry")
    PolygonGeometry geometry;

    /**
     * transient: Gson skips these, so they are set in code after parsing.
     */
    transient int zIndex;
    transient String buildingId;
    transient String buildingAdminId;

    public Floor() {
    }

    public Floor(String floorId, String name, int zIndex) {
        this.floorId = floorId;
        this.name = name;
        this.zIndex = zIndex;
    }

    public String getFloorId() { return floorId; }

    /**
     * Falls back to the z index as text when the JSON has no name.
     */
    public String getDisplayName() { return name != null ? name : String.valueOf(zIndex); }

    public PolygonGeometry getGeometry() { return geometry; }

    public int getZIndex() { return zIndex; }

    final void setZIndex(int zIndex) { this.zIndex = zIndex; }

    final void setBuildingId(String buildingId) { this.buildingId = buildingId; }

    final void setBuildingAdminID(String adminId) { this.buildingAdminId = adminId; }

    /** The floor's outline as polygons of rings (outer ring first), or an empty list without geometry. */
    public List<List<List<LatLng>>> getOutlineAsLatLngList() {
        List<List<List<LatLng>>> polygons = new ArrayList<>();
        // At most one polygon. The list is empty without geometry or coordinates.
        if (geometry != null && geometry.getCoordinates() != null) polygons.add(geometry.getGMSPath());
        return polygons;
    }

    @Override
    public int compareTo(Floor other) {
        // Sorting puts the lowest z index first. Floors with equal z indexes compare equal.
        return Integer.compare(zIndex, other.zIndex);
    }
}
