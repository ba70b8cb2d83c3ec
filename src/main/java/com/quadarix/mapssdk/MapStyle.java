package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** A tile style of a venue (its folder name in the tile template and display name). */
public class MapStyle {
    @SerializedName("folder")
    String folder;
    @SerializedName("displayName")
    String displayName;

    /**
     * Gson uses the empty constructor, then fills the fields from the "folder" and "displayName"
     * keys.
     */
    public MapStyle() {
    }

    public MapStyle(String folder, String displayName) {
        this.folder = folder;
        this.displayName = displayName;
    }

    public String getFolder() { return folder; }

    public String getDisplayName() { return displayName; }
}
