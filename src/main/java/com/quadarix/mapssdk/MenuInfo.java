package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a venue's main menu in the app config (menuInfo): a category with its name and
 * icon.
 */
public class MenuInfo implements MPModelBase {
    /**
     * Gson fills every field from the key named; no code shown here sets them.
     */
    @SerializedName("name")
    String name;
    @SerializedName("categoryKey")
    String categoryKey;
    @SerializedName("menuImageUrl")
    String menuImageUrl;
    @SerializedName("iconUrl")
    String iconUrl;
}
