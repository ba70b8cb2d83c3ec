/*
 * Collects the string keys for location properties as public constants, one per key, such as
 * "floorName", "locationType" and "externalId". The final class has only these static fields, so
 * it acts as one shared table of names. A lookup by key matches only when it uses the exact,
 * case-sensitive spelling held here.
 */
package com.quadarix.mapssdk;

public final class LocationPropertyNames
{
    public static final String FLOOR_NAME = "floorName";
    public static final String LOCATION_TYPE = "locationType";
    public static final String DISPLAY_RULE = "displayRule";
    public static final String MAP_ELEMENT = "mapElement";
    public static final String BUILDING = "building";
    public static final String VENUE = "venue";
    public static final String FLOOR = "floor";
    public static final String FIELDS = "fields";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String IMAGE_URL = "imageURL";
    public static final String ANCHOR = "anchor";
    public static final String CATEGORIES = "categories";
    public static final String ACTIVE_FROM = "activeFrom";
    public static final String ACTIVE_TO = "activeTo";
    public static final String DESCRIPTION = "description";
    public static final String CONTACT = "contact";
    public static final String BOOKABLE = "bookable";
    public static final String ALIASES = "aliases";
    public static final String EXTERNAL_ID = "externalId";
    public static final String STATUS = "status";
    public static final String ROOM_ID = "roomId";
}
