/*
 * Gson-mapped fields of a display rule, with getters. The visibility flags stay null when the JSON
 * omits them, and the zoom bounds are held as floats but read as ints.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** A display rule as downloaded with a location type or a location: visibility, zoom range, icon, label. */
public class DisplayRule {
    /**
     * Sentinel clustering id, kept when the JSON gives none.
     */
    static final int NO_CLUSTERING_ID = -10000;

    @SerializedName("visible")
    Boolean visible;
    @SerializedName("iconVisible")
    Boolean iconVisible;
    @SerializedName("labelVisible")
    Boolean labelVisible;
    @SerializedName("zoomFrom")
    float zoomFrom = 0f;
    @SerializedName("zoomTo")
    float zoomTo = LocationDisplayRule.DEFAULT_MAX_ZOOM;
    @SerializedName("clusteringId")
    int clusteringId = NO_CLUSTERING_ID;
    @SerializedName("displayRank")
    int displayRank;
    @SerializedName("icon")
    String icon;
    @SerializedName("imageSize")
    ImageSize imageSize;
    @SerializedName("label")
    String label;
    @SerializedName("polygon")
    PolygonDisplayRule polygonDisplayRule;

    public boolean isVisible() {
        // A missing visible value counts as visible; only an explicit false hides.
        return visible == null || visible;
    }

    public Boolean getLabelVisible() {
        return labelVisible;
    }

    public int getZoomFrom() {
        // The cast truncates toward zero, so a zoomFrom of 15.7 reads as 15.
        return (int) zoomFrom;
    }

    public int getZoomTo() {
        return (int) zoomTo;
    }

    public String getIconUrl() {
        return icon;
    }

    public PolygonDisplayRule getPolygonDisplayRule() {
        return polygonDisplayRule;
    }
}
