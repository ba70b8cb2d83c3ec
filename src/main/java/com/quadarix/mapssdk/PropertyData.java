/*
 * Carries the descriptive properties of a map location as read from JSON by Gson, keyed by the
 * SerializedName names. These cover categories, custom fields and contact entries, placement by
 * venue, building and floor, name, aliases, type, an anchor point, an active period and a display
 * rule. The class has no logic, and its fields are package-private with no accessors here.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class PropertyData extends GeoData implements MPModelBase {

    @SerializedName("categories")
    HashMap<String, String> categories;

    @SerializedName("fields")
    HashMap<String, DataField> fields;

    @SerializedName("bookable")
    Boolean bookable;

    @SerializedName("venue")
    String venue;

    @SerializedName("building")
    String building;

    @SerializedName("floor")
    String floor;

    @SerializedName("floorName")
    String floorName;

    @SerializedName("externalId")
    String externalId;

    @SerializedName("aliases")
    String[] aliases;

    @SerializedName("name")
    String name;

    @SerializedName("description")
    String description;

    @SerializedName("imageURL")
    String imageurl;

    @SerializedName("contact")
    HashMap<String, DataField> contact;

    @SerializedName("type")
    String type;

    @SerializedName("locationType")
    String locationType;

    @SerializedName("anchor")
    Point anchor;

    /**
     * Boxed Long, so an absent key stays null rather than becoming 0.
     */
    @SerializedName("activeFrom")
    Long activeFrom;

    @SerializedName("activeTo")
    Long activeTo;

    @SerializedName("displayRule")
    DisplayRule displayRule;

}
