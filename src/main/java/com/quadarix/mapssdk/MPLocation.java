/*
 * Wraps one map location's raw data and geometry, turning its property data into bit flags and
 * derived fields, and builds cached values on demand for map display and search. Data from
 * construction or a rebuild passes through applyProperties, whose steps run in a fixed order, set
 * bits in typeFlags and turn empty values into null before the data becomes properties. Point,
 * LatLng, area and the search-index MILocation are computed lazily and kept until the matching
 * dirtyFlags bit is set again. Visibility, alpha, selection, info window, label and position
 * changes go straight to an attached LocationView, or are held in viewFlags and viewValues and
 * replayed by the first attachView. The nested Builder either creates a new location or, built
 * from an existing one, edits that location's own Location object and carries its view state into
 * the rebuilt instance.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.livesdk.LiveUpdate;
import com.mapspeople.micommon.MIBaseType;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIGeometry;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MITextProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPLocation {
    // Current time in seconds, refreshed whenever the millisecond clock has moved
    static long cachedNowSeconds;
    /**
     * Last millisecond reading; because it is static, one pair of cached clock values is shared by
     * every MPLocation and checked in getMILocation.
     */
    static long cachedNowMillis;
    // Property keys that are exported as searchable text
    private static final String[] SEARCHABLE_TEXT_KEYS = {"name", "externalId", "fields"};

    /**
     * Lazy-cache bits: 1 area, 2 point, 4 LatLng, 8 search record; 0x10 is set when a display rule
     * is present and cleared by setIconBitmap.
     */
    int dirtyFlags;
    /**
     * Bits set and cleared through addDirtyFlags and clearDirtyFlags: bit 4 while selected;
     * setIconBitmap clears bit 1.
     */
    @RuntimeStatusFlags
    int statusFlags;
    /**
     * Replaced on every applyProperties; after it, empty strings and collections are null and the
     * categories map is always null.
     */
    PropertyData properties;
    /**
     * Type string from the last apply, compared by diffType while updating.
     */
    private String cachedType;
    /**
     * Bits only ever ORed in: 1 display rule, 2|4 rule with image size, 0x10 empty label, 0x20
     * parsed floor, 0x40 no building, 0x80 "building" category, 0x100 to 0x4000 one per location
     * type.
     */
    int typeFlags;
    /**
     * Cached under dirtyFlags bit 1 by getGeometryArea.
     */
    private float geometryArea;
    /**
     * Filled by updateCachedGeometry; both caches can be null when a polygon has no anchor.
     */
    Point cachedPoint;
    LatLng cachedLatLng;
    // Changes held for the view until one is attached
    int viewFlags;
    /**
     * Values for the held changes: bit 1 visible, bit 2 info window shown, bit 4 selected.
     */
    int viewValues;

    /**
     * Defaults shared by every constructor: parentId -1 means no parent, floorIndex stays
     * Integer.MAX_VALUE until a floor is set, and dirtyFlags 15 (1|2|4|8) makes the first area,
     * point, LatLng and search-record reads compute their values.
     */
    MPLocation() {
        parentId = -1;
        floorIndex = Integer.MAX_VALUE;
        dirtyFlags = 15;
        statusFlags = 0;
    }

    /**
     * Builds from a builder with no edit state; properties are applied with updating false, so no
     * change bits are reported and the type comparison is skipped.
     */
    MPLocation(Builder builder) {
        parentId = -1;
        floorIndex = Integer.MAX_VALUE;
        dirtyFlags = 15;
        statusFlags = 0;
        location = builder.location;
        id = location.id;
        geometry = location.geometry;
        applyProperties(location.properties, false);
        iconInfo = builder.iconInfo;
        tag = builder.tag;
    }

    /**
     * Edit path used by build(). When editing, parentId is not reset here;
     * parentId is copied from the builder below. floorIndex starts as Integer.MAX_VALUE, and
     * applyProperties may set it again from the floor or building data.
     */
    MPLocation(Builder builder, boolean editing) {
        if (!editing) {
            parentId = -1;
        }
        floorIndex = Integer.MAX_VALUE;
        dirtyFlags = 15;
        statusFlags = 0;
        location = builder.location;
        id = location.id;
        geometry = location.geometry;
        applyProperties(location.properties, false);
        iconInfo = builder.iconInfo;
        tag = builder.tag;
        // Edit state is copied after applyProperties, so property parsing cannot overwrite the
        // view, parentId or sortOrder taken from the builder.
        if (editing) {
            view = builder.view;
            parentId = builder.parentId;
            sortOrder = builder.sortOrder;
            // applyCategories fills categories only from a non-empty map and nulls the map it
            // reads, so an edit that never called setCategories finds null here and keeps the
            // source's keys.
            if (categories == null) {
                categories = builder.source.categories;
            }
            // A zero builder value keeps extraFlags at its default; a nonzero one, such as bit 1
            // after a position change, is carried over.
            if (builder.dirtyFlags != 0) {
                extraFlags = builder.dirtyFlags;
            }
        }
        if (editing) {
            viewFlags = builder.viewFlags;
            viewValues = builder.viewValues;
            // Example: setPosition(p, 500) while editing leaves the builder with viewFlags 0x60
            // and duration 500; here the duration is copied and 0x20 cleared, leaving 0x40. With
            // 0x40 alone the duration stays 0 on this new object; with neither bit it is set to 0.
            int flags = viewFlags;
            if ((flags & 0x60) != 0) {
                if ((flags & 0x20) != 0) {
                    animationDuration = builder.animationDuration;
                    viewFlags &= ~0x20;
                }
            } else if ((flags & 0x20) == 0) {
                animationDuration = 0;
            }
            // The reused view loses its deferred changes and receives runtime status 32, the same
            // status setIconBitmap gives after an icon change.
            if (view != null) {
                view.deferredChanges = 0;
                view.addRuntimeStatus(32);
            }
        }
    }

    /**
     * Wraps raw Location data with no icon, tag or view.
     */
    MPLocation(Location location) {
        this();
        this.location = location;
        id = location.id;
        geometry = location.geometry;
        applyProperties(location.properties, false);
    }

    /**
     * Runs the steps in a fixed order and returns the OR of their change bits: 1 when display rule
     * bits differ, 2 when the type string differs, both only when updating is true.
     * clearEmptyBuilding must run before parseFloor, because parseFloor accepts a floor only while
     * isInsideABuilding is true. Each step reads and may edit incomingData.
     */
    final int applyProperties(PropertyData propIn, boolean updating) {
        int changes = 0;
        incomingData = propIn;
        this.updating = updating;
        changes |= diffType();
        changes |= applyDisplayRule();
        changes |= clearEmptyVenue();
        changes |= clearEmptyBuilding();
        changes |= parseFloor();
        changes |= applyLocationType();
        changes |= applyCategories();
        changes |= clearEmptyAliases();
        changes |= clearEmptyContact();
        changes |= clearEmptyFields();

        // Stored only after every step has edited it, so readers never see the empty values the
        // steps turn into null.
        properties = incomingData;
        // Reset so change detection is on only while an update is being applied.
        this.updating = false;
        return changes;
    }

    /**
     * Records the type string and, while updating, returns 2 when it differs from the last one
     * recorded; null incoming data leaves cachedType unchanged.
     */
    @PropertyChangedFlags
    private int diffType() {
        @PropertyChangedFlags int changes = 0;
        if (incomingData != null) {
            String type = incomingData.type;
            if (updating && !cachedType.equals(type)) {
                changes = 2;
            }
            cachedType = type;
        }
        return changes;
    }

    /**
     * Derives display rule bits: 1 for any rule, 2|4 also when it has an image size, 0x10 when its
     * label is an empty string (a null label does not count). Example: a rule with imageSize and
     * label "" gives 0x17. The bits are ORed into typeFlags, so a later rule without them does not
     * clear them, and dirtyFlags gets 0x10 whenever a rule is present.
     */
    @PropertyChangedFlags
    private int applyDisplayRule() {
        @PropertyChangedFlags int changes = 0;
        if (incomingData != null) {
            DisplayRule displayRule = incomingData.displayRule;
            int ruleFlags;
            int setupFlags;
            if (displayRule != null) {
                // 1: has display rule, 2 | 4: has image icon and size
                ruleFlags = displayRule.imageSize != null ? 7 : 1;
                final String label = displayRule.label;
                if (label != null && label.isEmpty()) {
                    ruleFlags |= 0x10;
                }
                setupFlags = 16;
            } else {
                setupFlags = 0;
                ruleFlags = 0;
            }

            if (updating) {
                // XOR keeps only bits that differ; for example, typeFlags 0x01 against ruleFlags
                // 0x07 gives 0x06, which trips the image-size check and reports change 1.
                int diff = typeFlags ^ ruleFlags;
                if ((diff & 1) != 0) {
                    changes = 1;
                }
                if ((diff & 6) != 0) {
                    changes |= 1;
                }
                if ((diff & 0x10) != 0) {
                    changes |= 1;
                }
            }
            typeFlags |= ruleFlags;
            dirtyFlags |= setupFlags;
        }

        return changes;
    }

    /**
     * Turns an empty venue into null so getVenue and the venue lookup in getMILocation see only
     * null or a real name; never reports a change.
     */
    @PropertyChangedFlags
    private int clearEmptyVenue()
    {
        if (incomingData != null) {
            if (TextUtils.isEmpty(incomingData.venue)) {
                incomingData.venue = null;
            }
        }
        return 0;
    }

    /**
     * A missing or empty building marks the location as outside any building (bit 0x40) and sets
     * floorIndex to 0, which makes parseFloor ignore the floor afterwards.
     */
    @PropertyChangedFlags
    private int clearEmptyBuilding()
    {
        if (incomingData != null) {
            if (TextUtils.isEmpty(incomingData.building)) {
                incomingData.building = null;
                typeFlags |= 0x40;
                floorIndex = 0;
            }
        }
        return 0;
    }

    /**
     * Accepts the floor text only if it matches INTEGER_PATTERN and the location is inside a
     * building; for example, building "B1" with floor "3" gives floorIndex 3 and bit 0x20. An
     * empty floorName then takes the floor text when a floor was parsed, otherwise it becomes
     * null.
     */
    @PropertyChangedFlags
    private int parseFloor()
    {
        if (incomingData != null) {

            String floor = incomingData.floor;

            if (!TextUtils.isEmpty(floor)) {
                if (floor != null && RegexPatterns.INTEGER_PATTERN.matcher(floor).matches() &&
                    isInsideABuilding()) {

                    floorIndex = Integer.parseInt(floor);
                    typeFlags |= 0x20;
                }
            }

            // hasParsedFloor reads the accumulated bit, so a floor parsed in an earlier apply also
            // allows the fallback.
            if (TextUtils.isEmpty(incomingData.floorName)) {
                if (hasParsedFloor()) {
                    incomingData.floorName = incomingData.floor;
                }
                else {
                    incomingData.floorName = null;
                }
            }
        }
        return 0;
    }

    /**
     * Maps locationType to one type bit; "poi" and any unknown string give 0x100, while a null
     * type sets none. Bits are never cleared, so applying a different type later leaves both bits
     * set.
     */
    @PropertyChangedFlags
    private int applyLocationType() {
        if (incomingData != null && incomingData.locationType != null) {
            switch (incomingData.locationType) {
                case "room":
                    typeFlags |= 0x200;
                    break;
                case "area":
                    typeFlags |= 0x400;
                    break;
                case "building":
                    typeFlags |= 0x800;
                    break;
                case "venue":
                    typeFlags |= 0x1000;
                    break;
                case "floor":
                    typeFlags |= 0x2000;
                    break;
                case "asset":
                    typeFlags |= 0x4000;
                    break;
                case "poi":
                default:
                    typeFlags |= 0x100;
                    break;
            }
        }
        return 0;
    }

    /**
     * Copies the map's keys into categories in HashMap order and sets 0x80 if any key equals
     * "building", ignoring case. A null or empty map leaves the earlier categories in place. The
     * map itself is always nulled, which is why getProperty("categories") returns the array.
     */
    @PropertyChangedFlags
    private int applyCategories() {
        if (incomingData != null && incomingData.categories != null && !incomingData.categories.isEmpty()) {
            HashMap<String, String> source = incomingData.categories;
            categories = source.keySet().toArray(new String[0]);
            for (String catKey : categories) {
                if (catKey.equalsIgnoreCase("building")) {
                    typeFlags |= 0x80;
                    break;
                }
            }
        }
        if (incomingData != null)
            incomingData.categories = null;

        return 0;
    }

    /**
     * A zero-length alias array becomes null, so callers only test for null.
     */
    @PropertyChangedFlags
    private int clearEmptyAliases()
    {
        if (incomingData != null) {
            if (incomingData.aliases != null) {
                if (incomingData.aliases.length == 0) {
                    incomingData.aliases = null;
                }
            }
        }
        return 0;
    }

    /**
     * An empty contact map becomes null; getContact then returns null for every key.
     */
    @PropertyChangedFlags
    private int clearEmptyContact()
    {
        if (incomingData != null) {
            if (incomingData.contact != null) {
                if (incomingData.contact.isEmpty()) {
                    incomingData.contact = null;
                }
            }
        }
        return 0;
    }

    /**
     * An empty fields map becomes null, which getField and getMILocation treat as having no
     * fields.
     */
    @PropertyChangedFlags
    private int clearEmptyFields()
    {
        if (incomingData != null) {
            if (incomingData.fields != null) {
                if (incomingData.fields.isEmpty()) {
                    incomingData.fields = null;
                }
            }
        }
        return 0;
    }

    /**
     * Works on statusFlags, not dirtyFlags; setSelected uses bit 4 and setIconBitmap clears bit 1.
     */
    final void addDirtyFlags(@SetupFlags int flags) {
        statusFlags |= flags;
    }
    final void clearDirtyFlags(@SetupFlags int flags) {
        statusFlags &= ~flags;
    }

    public String getId() {
        return id;
    }
    /**
     * Type tests read the bits from applyLocationType; since those bits accumulate, more than one
     * test can be true.
     */
    public boolean isLocationOfTypePOI() {
        return (typeFlags & 0x100) != 0;
    }
    public boolean isLocationOfTypeRoom() {
        return (typeFlags & 0x200) != 0;
    }
    public boolean isLocationOfTypeArea() {
        return (typeFlags & 0x400) != 0;
    }
    public boolean isLocationOfTypeBuilding() {
        return (typeFlags & 0x800) != 0;
    }
    public boolean isLocationOfTypeVenue() {
        return (typeFlags & 0x1000) != 0;
    }
    public boolean isLocationOfTypeFloor() {
        return (typeFlags & 0x2000) != 0;
    }
    public boolean isLocationOfTypeAsset() {
        return (typeFlags & 0x4000) != 0;
    }
    /**
     * True unless clearEmptyBuilding found no building name.
     */
    public boolean isInsideABuilding() {
        return (typeFlags & 0x40) == 0;
    }

    /**
     * Reads the display rule bits from applyDisplayRule; bit 0x10 is set only for a label that is
     * an empty string.
     */
    final boolean hasDisplayRule() {
        return (typeFlags & 1) != 0;
    }

    final boolean hasEmptyLabel() {
        return (typeFlags & 0x10) != 0;
    }

    /**
     * Bit 0x20 from parseFloor: an integer floor was accepted inside a building.
     */
    private boolean hasParsedFloor() {
        return (typeFlags & 0x20) != 0;
    }

    /**
     * Case-insensitive scan of the category keys; a null key or no categories gives false.
     */
    public boolean isOfCategory(String categoryKey) {
        if (categoryKey != null && categories != null) {
            for (String catKey : categories) {
                if (catKey.equalsIgnoreCase(categoryKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests the getProperty result for null, so a known key holding null also gives false; a null
     * key reaches the string switch in getProperty and throws NullPointerException.
     */
    public boolean has(String key) {
        return null != getProperty(key);
    }

    /**
     * Recomputed only when dirtyFlags bit 2 is set; the bit is cleared even when no anchor was
     * found and cachedPoint was set to null, so later calls return null until the bit is set
     * again.
     */
    public Point getPoint() {
        if ((dirtyFlags & 2) != 0) {
            updateCachedGeometry(2);
            dirtyFlags &= ~2;
        }
        return cachedPoint;
    }

    /**
     * Same lazy scheme as getPoint, using bit 4 and cachedLatLng.
     */
    public LatLng getLatLng() {
        if ((dirtyFlags & 4) != 0) {
            updateCachedGeometry(4);
            dirtyFlags &= ~4;
        }
        return cachedLatLng;
    }

    /**
     * Cached under dirtyFlags bit 1. Types 0 to 3 and 6 get a fixed 0.5, types 4 and 5 ask the
     * polygon for its area, and any other type keeps the previous value. setAnimatedGeometry sets
     * 0xe, which leaves bit 1 clear, so a moved point keeps its earlier area.
     */
    public float getGeometryArea() {
        if ((dirtyFlags & 1) != 0) {
            switch (geometry.getIType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                    geometryArea = 0.5f;
                    break;
                case 4:
                    geometryArea = ((PolygonGeometry)geometry).getArea();
                    break;
                case 5:
                    geometryArea = ((MultiPolygonGeometry)geometry).getArea();
                    break;
                default:
                    break;
            }
            dirtyFlags &= ~1;
        }
        return geometryArea;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getGeometryType() {
        return geometry.getIType();
    }

    /**
     * Fills the requested caches (2 point, 4 LatLng) by geometry type. When a polygon helper finds
     * no anchor, or the type is unknown, developer mode throws; otherwise both caches are set to
     * null, including one that was not requested.
     */
    private void updateCachedGeometry(@SetupFlags int flags) {
        boolean toggleValidGeometry = false;
        switch (this.geometry.iType) {
            case 0:
                toggleValidGeometry = updatePointGeometry(flags);
                break;
            case 4:
                toggleValidGeometry = updatePolygonGeometry(flags);
                if (toggleValidGeometry && dbglog.isDeveloperMode()) {
                    throw new IllegalArgumentException(dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR - MPLocation w/id " + getId());
                }
                break;
            case 5:
                toggleValidGeometry = updateMultiPolygonGeometry(flags);
                if (toggleValidGeometry && dbglog.isDeveloperMode()) {
                    throw new IllegalArgumentException(dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR - MPLocation w/id " + getId());
                }
                break;
            default:
                toggleValidGeometry = true;
                if (dbglog.isDeveloperMode()) {
                    throw new IllegalArgumentException(
                            dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR: Unknown geometry type " + this.geometry.iType);
                }
        }

        if (toggleValidGeometry) {
            cachedPoint = null;
            cachedLatLng = null;
        }
    }

    /**
     * A point with two or fewer coordinates has setZ called on the location's own geometry with
     * the floor; floorIndex is still Integer.MAX_VALUE when no floor was set.
     */
    private boolean updatePointGeometry(@SetupFlags int flags) {
        boolean notReady = false;
        Point point = (Point) geometry;

        if (point.coordinates.length <= 2) {
            point.setZ(getFloor());
        }

        if ((flags & 2) != 0) {
            cachedPoint = point;
        }
        if ((flags & 4) != 0) {
            cachedLatLng = point.getLatLng();
        }

        return notReady;
    }

    /**
     * Uses the anchor from properties first, then the polygon's own position; with neither it
     * returns true so the caller clears the caches. When a floor was parsed, a new Point is built
     * from the anchor's two coordinates with floorIndex as the third value; otherwise the anchor
     * object itself is cached.
     */
    private boolean updatePolygonGeometry(@SetupFlags int flags) {
        boolean notReady = false;
        Point anchor;
        if ((anchor = properties.anchor) != null) {
            if ((flags & 2) != 0) {
                cachedPoint = hasParsedFloor() ? new Point(anchor.coordinates[1], anchor.coordinates[0], floorIndex) : anchor;
            }
            if ((flags & 4) != 0) {
                cachedLatLng = anchor.getLatLng();
            }
        }
        else if ((anchor = ((PolygonGeometry) this.geometry).getPosition()) != null) {
            if ((flags & 2) != 0) {
                cachedPoint = hasParsedFloor() ? new Point(anchor.coordinates[1], anchor.coordinates[0], floorIndex) : anchor;
            }
            if ((flags & 4) != 0) {
                cachedLatLng = anchor.getLatLng();
            }
        }
        else {
            notReady = true;
        }
        return notReady;
    }

    /**
     * Same anchor order and floor handling as updatePolygonGeometry, for multipolygons.
     */
    private boolean updateMultiPolygonGeometry(@SetupFlags int flags) {
        boolean notReady = false;
        Point anchor;
        if ((anchor = properties.anchor) != null) {
            if ((flags & 2) != 0) {
                cachedPoint = hasParsedFloor() ? new Point(anchor.coordinates[1], anchor.coordinates[0], floorIndex) : anchor;
            }
            if ((flags & 4) != 0) {
                cachedLatLng = anchor.getLatLng();
            }
        }
        else if ((anchor = ((MultiPolygonGeometry) this.geometry).getPosition()) != null) {
            if ((flags & 2) != 0) {
                cachedPoint = hasParsedFloor() ? new Point(anchor.coordinates[1], anchor.coordinates[0], floorIndex) : anchor;
            }
            if ((flags & 4) != 0) {
                cachedLatLng = anchor.getLatLng();
            }
        }
        else {
            notReady = true;
        }
        return notReady;
    }

    /**
     * These getters read properties directly and expect it to be non-null, as it is after any
     * builder-made location.
     */
    public String getName() {
        return properties.name;
    }
    public String[] getAliases() {
        return properties.aliases;
    }
    public String[] getCategories() { return categories; }
    /**
     * Holds a parsed floor, 0 when there is no building, a floor from a live position update, or
     * Integer.MAX_VALUE when none was set.
     */
    public int getFloor() {
        return floorIndex;
    }

    @Deprecated
    public int getFloorIndex() {
        return floorIndex;
    }

    public String getFloorName() {
        return properties.floorName;
    }
    public String getBuilding() {
        return properties.building;
    }
    public String getVenue() {
        return properties.venue;
    }
    public String getType() {
        return properties.type;
    }
    public String getDescription() {
        return properties.description;
    }

    @Deprecated
    public String getRoomId() {
        return properties.externalId;
    }

    public String getExternalId() {
        return properties.externalId;
    }

    public Long getActiveFrom() {
        return properties.activeFrom;
    }

    public Long getActiveTo() {
        return properties.activeTo;
    }

    /**
     * Exact-key lookup only; unlike getField there is no case-insensitive fallback.
     */
    public DataField getContact(String key) {
        if (properties.contact != null && key != null) {
            return properties.contact.get(key);
        }
        else {
            return null;
        }
    }

    /**
     * Example: with stored key "Color", getField("color") misses the exact lookup and then matches
     * in the scan; when several keys differ only by case, the first in HashMap order wins.
     */
    public DataField getField(String key) {
        if (properties.fields != null && key != null) {
            DataField field = properties.fields.get(key); // First attempt exact case-sensitive match

            // Try case-insensitive matching as fallback
            if (field == null) {
                for (Map.Entry<String, DataField> e : properties.fields.entrySet()) {
                    if (key.equalsIgnoreCase(e.getKey())) {
                        field = e.getValue();
                        break;
                    }
                }
            }
            return field;
        }
        else {
            return null;
        }
    }

    public String getImageURL() {
        return properties.imageurl;
    }

    /**
     * @return the bitmap cached by this location's view, else the icon of its effective display rule; may be null
     */
    public Bitmap getMarkerBitmap() {
        if (view != null) {
            if (view.markerIcon != null) {
                return view.markerIcon.scaledBitmap;
            }
            LocationDisplayRule rule;
            if ((rule = view.getEffectiveRule()) != null) {
                return rule.getIcon();
            }
        }

        return null;
    }

    public Point getAnchor() {
        return properties.anchor;
    }


    /**
     * A missing bookable value reads as false.
     */
    public Boolean getBookable() {
        return (properties.bookable == null) ?
        false : properties.bookable;
    }

    /**
     * Keys are case-sensitive; "roomId" and "externalId" read the same field, "categories" returns
     * the key array, and an unknown key returns null after a developer-mode warning. A null key
     * throws NullPointerException from the string switch.
     */
    public Object getProperty(String key) {
       switch (key) {
           case "name":
               return properties.name;
           case "aliases":
               return properties.aliases;
           case "categories":
               return categories;
           case "floor":
               return properties.floor;
           case "floorName":
               return properties.floorName;
           case "building":
               return properties.building;
           case "venue":
               return properties.venue;
           case "type":
               return properties.type;
           case "description":
               return properties.description;
           case "roomId":
           case "externalId":
               return properties.externalId;
           case "activeFrom":
               return properties.activeFrom;
           case "activeTo":
               return properties.activeTo;
           case "fields":
               return properties.fields;
           case "contact":
               return properties.contact;
           case "imageURL":
               return properties.imageurl;
           case "anchor":
               return properties.anchor;
           case "bookable":
               return properties.bookable;
           case "status":
               return properties.status;
           case "locationType":
               return properties.locationType;
           case "displayRule":
               return properties.displayRule;
           default:
               if (dbglog.isDeveloperMode()) {
                   dbglog.LogW(logTag, "getProperty( " + key + " ) -> Unknown property key");
               }
               return null;
       }
    }

    /**
     * @return this may return null if the MPLocation has no type
     */
    @Deprecated
    public String getCMSType() {
        return properties.type;
    }


    public Integer getStatus() {
        return properties.status;
    }
    /**
     * A null status counts as active and searchable; otherwise bit 1 means active and bit 2
     * searchable, so status 2 is searchable only and status 3 is both.
     */
    public boolean isActive() {
        return properties.status == null || (properties.status & 1) != 0;
    }
    public boolean isSearchable() {
        return properties.status == null || (properties.status & 2) != 0;
    }

    /**
     * Returns null when no update is stored for liveKey; otherwise asks that update for the
     * property.
     */
    public Object getLiveValueForKey(String liveKey, String propertyKey) {
        return getLiveUpdate(liveKey) != null ? getLiveUpdate(liveKey).getLiveValueForKey(propertyKey) : null;
    }

    /**
     * A null or empty key, or one with no stored update, gives null.
     */
    public LiveUpdate getLiveUpdate(String liveKey) {
        if ((!TextUtils.isEmpty(liveKey)) && liveUpdates.containsKey(liveKey)) return liveUpdates.get(liveKey);
        return null;
    }

    public HashMap<String, LiveUpdate> getLiveUpdates() {
        return liveUpdates;
    }

    /**
     * Stores the update under its domain type unless it is null, has no domain type, or is older
     * than the one stored; an equal timestamp replaces it. Example: stored 200, incoming 150 is
     * ignored, incoming 200 replaces. A "position" update also moves floorIndex and starts a 1000
     * ms animated move.
     */
    public void setLiveUpdate(LiveUpdate liveUpdate) {
        if (liveUpdate == null) return;

        String liveKey = liveUpdate.getDomainType();
        if (TextUtils.isEmpty(liveKey)) return;

        LiveUpdate existingUpdate = liveUpdates.get(liveKey);
        if (existingUpdate != null && existingUpdate.getLastModifiedTimestamp() > liveUpdate.getLastModifiedTimestamp()) return;

        liveUpdates.put(liveKey, liveUpdate);

        if (liveKey.equals("position")) {
            Point newPoint = liveUpdate.getPositionProperty().getPoint();
            // Only floorIndex changes; properties.floor keeps its old text.
            if (getFloor() != liveUpdate.getPositionProperty().getFloor()) {
                floorIndex = liveUpdate.getPositionProperty().getFloor();
            }
            int animationDuration = 1000;
            setAnimatedGeometry(newPoint, animationDuration);
        }
    }

    /**
     * True only when icon info exists and reports itself not visible.
     */
    final boolean hasCustomIcon() {
        return iconInfo != null && !iconInfo.isVisible();
    }

    /**
     * Clears dirty bit 0x10, which applyDisplayRule sets when a rule is present, stores the bitmap
     * and pivot in icon info created on demand, clears statusFlags bit 1 and gives any view status
     * 32.
     */
    final void setIconBitmap(Bitmap bitmap, int pivotX, int pivotY) {
        if ((dirtyFlags & 0x10) != 0) {
            dirtyFlags &= ~0x10;
        }
        if (iconInfo == null) {
            iconInfo = new MPIconInfo();
        }
        iconInfo.setBitmapWithOffset(bitmap, pivotX, pivotY);
        clearDirtyFlags(1);
        if (view != null) {
            view.addRuntimeStatus(32);
        }
    }

    /**
     * Alpha becomes a percent in a byte: 0.5 gives 50, 1.0 gives 100, and values above 1.27 wrap,
     * so 2.0 gives 200, stored as -56. With a view, the UI thread applies it at once and other
     * threads hand it over as pending; without one it waits in alpha under viewFlags bit 4.
     */
    public void setAlpha(float alpha) {
        byte alphaPercent = (byte) (int) (alpha * 100.0F);
        if (view != null) {
            if (ThreadHelper.isUiThread()) {
                view.applyAlpha(alphaPercent);
                return;
            }
            view.setPendingAlpha(alphaPercent);
            return;
        }
        viewFlags |= 4;
        this.alpha = alphaPercent;
    }

    /**
     * Without a view, the wanted visibility waits in viewValues bit 1 under viewFlags bit 2 until
     * attachView replays it.
     */
    final void setVisible(boolean visible) {
        if (view != null) {
            view.updateVisibility(visible);
            return;
        }
        viewFlags |= 2;
        if (visible) {
            viewValues |= 1;
        } else {
            viewValues &= ~1;
        }
    }

    /**
     * Returns the view's hasDeferredChange result, and false when no view is attached.
     */
    public boolean isVisible() {
        return view != null && view.hasDeferredChange();
    }

    // Attaches the view and applies the changes that were held while there was none
    final void attachView(LocationView newView) {
        // Held changes are replayed only when no view was attached before; replacing an existing
        // view skips the replay and keeps any held flags.
        if (view == null) {
            view = newView;
            // A held label is copied into the view's name with status 8; flag bit 1 is cleared
            // even when no label was held.
            if ((viewFlags & 1) != 0) {
                if (pendingLabel != null) {
                    newView.name = pendingLabel;
                    newView.addRuntimeStatus(8);
                    pendingLabel = null;
                }
                viewFlags &= ~1;
            }
            if ((viewFlags & 2) != 0) {
                view.updateVisibility((viewValues & 1) != 0);
                viewFlags &= ~2;
            }
            if ((viewFlags & 4) != 0) {
                view.setPendingAlpha(alpha);
                viewFlags &= ~4;
            }
            if ((viewFlags & 0x10) != 0) {
                view.setInfoWindowFlag((viewValues & 2) != 0);
                viewFlags &= ~0x10;
            }
            if ((viewFlags & 8) != 0) {
                boolean selected = (viewValues & 4) != 0;
                // Marks the view dirty with 8192 and sets or clears its active-marker (selected) bit
                // directly, with no animation.
                view.addRuntimeStatus(8192);
                if (selected) {
                    view.addDeferredFlag(LocationView.DCHFLAG_ACTIVE_MARKER);
                } else {
                    view.deferredChanges &= ~LocationView.DCHFLAG_ACTIVE_MARKER;
                }
                viewFlags &= ~8;
            }
        } else {
            view = newView;
        }
    }

    /**
     * Clears every held view flag, removes the marker and forgets the view; does nothing when no
     * view is attached.
     */
    final void detachView() {
        if (view != null) {
            viewFlags = 0;
            view.removeMarker();
            view = null;
        }
    }

    /**
     * With a view the window opens now and any held request is dropped; without one, viewFlags
     * 0x10 and viewValues bit 2 hold the request for attachView.
     */
    public void showInfoWindow() {
        if (view != null) {
            viewFlags &= ~0x10;
            view.showInfoWindow();
            return;
        }
        // Same result as viewFlags | 0x10.
        viewFlags = viewFlags & ~0x10 | 0x10;
        viewValues |= 2;
    }

    /**
     * False whenever no view is attached, even while a show request is held.
     */
    public boolean isInfoWindowShown() {
        if (view != null) {
            return view.isInfoWindowShown();
        }
        return false;
    }

    public void hideInfoWindow() {
        if (view != null) {
            viewFlags &= ~0x10;
            view.hideInfoWindow();
            return;
        }
        viewFlags |= 0x10;
        viewValues &= ~2;
    }

    /**
     * Selection is recorded in statusFlags bit 4 either way. With a view it is applied at once,
     * keeping the current info window state, and any held selection is dropped; without one,
     * viewFlags bit 8 and viewValues bit 4 hold it for attachView.
     */
    final void setSelected(boolean selected, boolean animate) {
        if (selected) {
            addDirtyFlags(4);
            if (view != null) {
                view.updateSelection(true, view.isInfoWindowShown());
                viewFlags &= ~8;
                viewValues &= ~4;
                return;
            }
            viewFlags |= 8;
            viewValues |= 4;
            return;
        }
        clearDirtyFlags(4);
        if (view != null) {
            view.updateSelection(false, view.isInfoWindowShown());
            viewFlags &= ~8;
            viewValues &= ~4;
            return;
        }
        viewFlags |= 8;
        viewValues &= ~4;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Builds the search-index record once and reuses it until dirtyFlags bit 8 is set again, as
     * setAnimatedGeometry does. The language comes from the global setting, falling back to
     * LocaleHelper's default language.
     */
    final MILocation getMILocation() {
        if ((dirtyFlags & 8) != 0) {
            String language = QuadaRix.getLanguage();
            if (language == null) {
                language = LocaleHelper.getDefaultLanguage();
            }
            // Capacity is only a hint; the fields key can add several entries.
            ArrayList<MITextProperty> textProperties = new ArrayList<>(SEARCHABLE_TEXT_KEYS.length);
            for (String key : SEARCHABLE_TEXT_KEYS) {
                switch (key) {
                    case "externalId": {
                        String externalId = properties.externalId;
                        if (!TextUtils.isEmpty(externalId)) {
                            textProperties.add(new MITextProperty(language, "externalId", externalId));
                        }
                        break;
                    }
                    case "fields": {
                        HashMap<String, DataField> fields = properties.fields;
                        if (fields != null && !fields.isEmpty()) {
                            for (Map.Entry<String, DataField> entry : fields.entrySet()) {
                                String value = entry.getValue() != null ? entry.getValue().getValue() : null;
                                // A field whose value is null or empty is skipped.
                                // Field keys are exported in lowercase.
                                if (!TextUtils.isEmpty(value)) {
                                    textProperties.add(new MITextProperty(language, entry.getKey().toLowerCase(), value));
                                }
                            }
                        }
                        break;
                    }
                    case "name":
                        // The name is added even when null or empty, unlike externalId and field
                        // values.
                        textProperties.add(new MITextProperty(language, "name", properties.name));
                        break;
                    default:
                        break;
                }
            }

            // Parent resolution uses the building location's parentId first, then the venue
            // location's, then this location's own parentId.
            LocationStore store = LocationStore.getInstance();
            BuildingCollection buildings = QuadaRix.getInternalInstance().getBuildingCollection();
            String building = getBuilding();
            int buildingParentId;
            if (buildings != null && building != null) {
                Building buildingByAdminId = buildings.getBuildingByAdminId(building);
                MPLocation buildingLocation = buildingByAdminId != null ? store.getLocationById(buildingByAdminId.getId()) : null;
                buildingParentId = buildingLocation != null ? buildingLocation.parentId : -1;
            } else {
                buildingParentId = -1;
            }
            VenueCollection venues = QuadaRix.getInternalInstance().getVenueCollection();
            String venue = getVenue();
            int venueParentId;
            if (venues != null && venue != null) {
                Venue venueByName = venues.getVenueByName(venue);
                MPLocation venueLocation = venueByName != null ? store.getLocationById(venueByName.getId()) : null;
                venueParentId = venueLocation != null ? venueLocation.parentId : -1;
            } else {
                venueParentId = -1;
            }
            // Example: buildingParentId 7 gives 7; buildingParentId -1 with venueParentId 3 gives
            // 3; both -1 gives parentId.
            int parent = buildingParentId != -1 ? buildingParentId : venueParentId == -1 ? parentId : venueParentId;

            ArrayList<String> aliasList = getAliasList();
            ArrayList<Integer> categoryIndices = getCategoryIndices();

            EnumSet<MILocationStatus> statuses = EnumSet.noneOf(MILocationStatus.class);
            if (isActive()) {
                statuses.add(MILocationStatus.ACTIVE);
            }
            Long activeFrom = getActiveFrom();
            Long activeTo = getActiveTo();
            // Example: 1234567 ms gives 1234 s; the shared cache is refreshed only when the
            // millisecond value changes.
            long currentTimeMillis = System.currentTimeMillis();
            if (cachedNowMillis != currentTimeMillis) {
                cachedNowMillis = currentTimeMillis;
                cachedNowSeconds = currentTimeMillis / 1000L;
            }
            long nowSeconds = cachedNowSeconds;
            // activeFrom and activeTo are seconds and both bounds are inclusive: with activeFrom
            // 100, now 100 is within and now 99 is not, which adds FORCEINACTIVE even when ACTIVE
            // is also present.
            boolean withinActivePeriod = !(activeFrom != null && nowSeconds < activeFrom)
                    && !(activeTo != null && nowSeconds > activeTo);
            if (!withinActivePeriod) {
                statuses.add(MILocationStatus.FORCEINACTIVE);
            }
            if (isSearchable()) {
                statuses.add(MILocationStatus.SEARCHABLE);
            }

            // Same string-to-type mapping as applyLocationType; a null or unknown type becomes
            // POI.
            MIBaseType type;
            if (properties.locationType != null) {
                switch (properties.locationType) {
                    case "room":
                        type = MIBaseType.ROOM;
                        break;
                    case "area":
                        type = MIBaseType.AREA;
                        break;
                    case "floor":
                        type = MIBaseType.FLOOR;
                        break;
                    case "building":
                        type = MIBaseType.BUILDING;
                        break;
                    case "venue":
                        type = MIBaseType.VENUE;
                        break;
                    case "asset":
                        type = MIBaseType.ASSET;
                        break;
                    case "poi":
                    default:
                        type = MIBaseType.POI;
                        break;
                }
            } else {
                type = MIBaseType.POI;
            }

            Point point = getPoint();
            MIGeometry miGeometry;
            // Geometry types other than 0, 4 and 5 get a zero coordinate and zero bounds.
            switch (geometry.getIType()) {
                case 0:
                    miGeometry = new MIGeometry(point.toMICoordinate(), ((Point) geometry).toMICoordinateBounds());
                    break;
                case 4:
                    miGeometry = new MIGeometry(point.toMICoordinate(), ((PolygonGeometry) geometry).toMICoordinateBounds());
                    break;
                case 5:
                    miGeometry = new MIGeometry(point.toMICoordinate(), ((MultiPolygonGeometry) geometry).toMICoordinateBounds());
                    break;
                default:
                    miGeometry = new MIGeometry(emptyCoordinate(), new MICoordinateBounds(emptyCoordinate(), emptyCoordinate()));
                    break;
            }
            // Outside a building the floor is 0; inside it is floorIndex as a float, which is
            // Integer.MAX_VALUE when no floor was set.
            float floor = isInsideABuilding() ? floorIndex : 0.0F;
            int typeIndex = LocationStore.getInstance().getTypeIndex(getType());
            boolean hasBuilding = getBuilding() != null && getBuilding() != null && !getBuilding().isEmpty();
            cachedMILocation = new MILocation(parentId, parent, aliasList, categoryIndices, statuses, type,
                    textProperties, miGeometry, floor, typeIndex, sortOrder, hasBuilding);
            dirtyFlags &= ~8;
        }
        return cachedMILocation;
    }

    /**
     * Copies aliases in reverse order: {"a","b","c"} gives ["c","b","a"]; no aliases gives an
     * empty list.
     */
    private ArrayList<String> getAliasList() {
        String[] aliases = getAliases();
        if (aliases == null) {
            return new ArrayList<>(0);
        }
        ArrayList<String> list = new ArrayList<>(aliases.length);
        int index = aliases.length;
        while (--index >= 0) {
            list.add(aliases[index]);
        }
        return list;
    }

    /**
     * Turns category keys into store indices, also in reverse order, dropping empty keys and keys
     * the store reports as -1. Example: {"x","","y"} with y unknown gives only the index of x.
     */
    private ArrayList<Integer> getCategoryIndices() {
        if (categories == null) {
            return new ArrayList<>(0);
        }
        int index = categories.length;
        LocationStore store = LocationStore.getInstance();
        ArrayList<Integer> list = new ArrayList<>(index);
        while (--index >= 0) {
            String categoryKey = categories[index];
            if (!TextUtils.isEmpty(categoryKey)) {
                int categoryIndex = store.getCategoryIndex(categoryKey);
                if (categoryIndex != -1) {
                    list.add(categoryIndex);
                }
            }
        }
        return list;
    }

    /**
     * Replaces the geometry with the point and sets dirtyFlags 0xe (2|4|8), so point, LatLng and
     * search record are rebuilt on next read. extraFlags bit 1 and viewFlags 0x40 record the move;
     * a positive duration also sets 0x20 and is stored, while 0 stores no duration.
     */
    final void setAnimatedGeometry(Point point, int durationMs) {
        geometry = point;
        dirtyFlags |= 0xe;
        extraFlags |= 1;
        int flags = viewFlags |= 0x40;
        if (durationMs > 0) {
            animationDuration = durationMs;
            viewFlags = flags | 0x20;
        } else {
            animationDuration = 0;
        }
        if (view != null) {
            view.addRuntimeStatus(1056);
        }
    }

    /**
     * Latest update per domain type as kept by setLiveUpdate; getLiveUpdates returns this same
     * map.
     */
    HashMap<String, LiveUpdate> liveUpdates = new HashMap<>();

    /**
     * Used for both point and bounds when the geometry type has no conversion.
     */
    private static MICoordinate emptyCoordinate() {
        return new MICoordinate(0.0, 0.0);
    }

    @Override
    public String toString() {
        // Developer mode prints the wrapped Location when it has an id; otherwise the default
        // object string.
        if (dbglog.isDeveloperMode()) {
            return location != null && location.id != null ? location.toString() : super.toString();
        }
        return super.toString();
    }

    /**
     * Clears every held view flag and gives the view status 4096; does nothing without a view.
     */
    final void resetViewState() {
        if (view != null) {
            viewFlags = 0;
            view.addRuntimeStatus(4096);
        }
    }


    static final String logTag = MPLocation.class.getSimpleName();

    /**
     * Copied from location.id by each constructor.
     */
    String id;
    Location location;
    Object tag;

    /**
     * Set from the builder or created by setIconBitmap; null until one of them provides it.
     */
    MPIconInfo iconInfo;

    /**
     * Two modes: a new builder holds a fresh Location with an id and the poi type, while an
     * editing builder holds the source's own Location, so every setter writes into the source's
     * data and build parses it again.
     */
    public static final class Builder {

    private Builder() {
        location = new Location();
    }

    /**
     * A null or empty id is replaced by a generated one.
     */
    public Builder(String id) {
        this();
        location.id = TextUtils.isEmpty(id) ? Utils.generateUniqueId() : id;

        // Defaults to POI
        setProperty("locationType", "poi");
    }

    /**
     * Does not call the private constructor: location is the source's own object, view state
     * starts empty, and the source's extraFlags carries over as dirtyFlags.
     */
    public Builder(MPLocation source) {
        isEditing = true;
        viewFlags = 0;
        viewValues = 0;
        this.source = source;
        location = source.location;
        parentId = source.parentId;
        sortOrder = source.sortOrder;
        tag = source.tag;
        iconInfo = source.iconInfo;
        view = source.view;
        dirtyFlags = source.extraFlags;
    }

    /**
     * Both branches store a new Point made from latitude and longitude only, so any third value is
     * dropped; the result is the same in either mode.
     */
    public final Builder setPosition(Point position) {
        if (isEditing) {
            position = new Point(position.getLat(), position.getLng());
            location.geometry = position;
        }
        else {
            position = new Point(position.getLat(), position.getLng());
            location.geometry = position;
        }
        markPositionChanged();
        return this;
    }

    /**
     * A negative duration fails the precondition before any state changes.
     */
    public final Builder setPosition(Point position, int durationMs) {
        Preconditions.checkArgument(durationMs >= 0,
        " Error: durationMs can't be negative");
        if (isEditing) {
            position = new Point(position.getLat(), position.getLng());
            location.geometry = position;
        }
        else {
            position = new Point(position.getLat(), position.getLng());
            location.geometry = position;
        }

        applyPositionDuration(durationMs);

        return this;
    }

    /**
     * Editing only: records the move in dirtyFlags bit 1 and viewFlags 0x40. A positive duration
     * is stored with 0x20; zero stores duration 0 and leaves 0x20 as it was.
     */
    private void applyPositionDuration(int durationMs) {
        if (isEditing) {
            dirtyFlags |= 1;
            int flags = viewFlags |= 0x40;
            if (durationMs > 0) {
                animationDuration = durationMs;
                viewFlags = flags | 0x20;
                return;
            }
            animationDuration = 0;
        }
    }

    public final Builder setPosition(LatLng position) {
        if (isEditing) location.geometry = new Point(position.latitude, position.longitude);
        else location.geometry = new Point(position.latitude, position.longitude);
        markPositionChanged();
        return this;
    }

    /**
     * Editing only: an unanimated move sets the same bits and cancels any earlier duration; for
     * example, setPosition(p, 500) then setPosition(q) leaves viewFlags 0x40 and duration 0.
     */
    private void markPositionChanged() {
        if (isEditing) {
            dirtyFlags |= 1;
            int flags = viewFlags | 0x40;
            viewFlags = flags;
            if ((flags & 0x20) != 0) {
                animationDuration = 0;
                viewFlags = flags & ~0x20;
            }
        }
    }

    public final Builder setPosition(LatLng position, int durationMs) {
        Preconditions.checkArgument(durationMs >= 0,
                " Error: durationMs can't be negative");
        if (isEditing) location.geometry = new Point(position.latitude, position.longitude);
        else location.geometry = new Point(position.latitude, position.longitude);
        applyPositionDuration(durationMs);
        return this;
    }

    public final Builder setPosition(double lat, double lng) {
        if (isEditing) location.geometry = new Point(lat, lng);
        else location.geometry = new Point(lat, lng);
        markPositionChanged();
        return this;
    }

    public final Builder setPosition(double lat, double lng, int durationMs) {
        Preconditions.checkArgument(durationMs >= 0,
                " Error: durationMs can't be negative");
        if (isEditing) location.geometry = new Point(lat, lng);
        else location.geometry = new Point(lat, lng);
        applyPositionDuration(durationMs);
        return this;
    }

    /**
     * Copies only latitude and longitude from the point, while a polygon is stored as given.
     */
    public final Builder setGeometry(Point point) {
        Point geometry = new Point(point.getLat(), point.getLng());
        location.geometry = geometry;
        markPositionChanged();
        return this;
    }

    public final Builder setGeometry(PolygonGeometry polygon) {
        location.geometry = polygon;
        markPositionChanged();
        return this;
    }


    /**
     * Known types are stored as given; any other string fails Preconditions.checkArgument in
     * developer mode and is otherwise stored as "poi". A null type throws NullPointerException
     * from the string switch.
     */
    public final Builder setLocationType(String type) {
           switch (type) {
               case "poi":
               case "room":
               case "area":
               case "venue":
               case "building":
               case "floor":
               case "asset":
                   setProperty("locationType", type);
                   break;
               default:
                   if (dbglog.isDeveloperMode()) {
                       Preconditions.checkArgument(false, "Unknown locationType: " + type);
                   }
                   setProperty("locationType", "poi");
           }
          return this;
    }
    // properties
    public final Builder setName(String name) {
        setProperty("name", name);
        return this;
    }
    public final Builder setAliases(String[] aliases) {
        setProperty("aliases", aliases);
        return this;
    }

    /**
     * Only keys matter: each id maps to an empty string, duplicates collapse, and an empty list
     * leaves categories null.
     */
    public final Builder setCategories(List<String> categories) {
        HashMap<String, String> cats = new HashMap<>(4);
        for (String catId : categories) {
            cats.put(catId, "");
        }
        setProperty("categories", cats);
        return this;
    }

    /**
     * Stored as text and parsed again by parseFloor on build, which accepts it only when a
     * building is set.
     */
    public final Builder setFloor(int floor) {
        setProperty("floor", String.valueOf(floor));
        return this;
    }

    public final Builder setFloorName(String floorName) {
        setProperty("floorName", floorName);
        return this;
    }

    /**
     * Stores its argument as the building name, not as parentId.
     */
    public final Builder setBuilding(String parentId) {
        setProperty("building", parentId);
        return this;
    }
    public final Builder setVenue(String venue) {
        setProperty("venue", venue);
        return this;
    }
    public final Builder setType(String type) {
        setProperty("type", type);
        return this;
    }
    public final Builder setDescription(String description) {
        setProperty("description", description);
        return this;
    }
    @Deprecated
    public final Builder setRoomId(String roomId) {
        setExternalId(roomId);
        return this;
    }
    public final Builder setExternalId(String externalId) {
        setProperty("externalId", externalId);
        return this;
    }

    public final Builder setFields(HashMap<String, DataField> fields) {
        setProperty("fields", fields);
        return this;
    }

    public final Builder setContact(HashMap<String, DataField> contact){
        setProperty("contact", contact);
        return this;
    }

    public final Builder setStatus(Integer status) {
        setProperty("status", status);
        return this;
    }
    /**
     * Seconds, compared with the current time in seconds by getMILocation.
     */
    public final Builder setActiveFrom(long seconds) {
        setProperty("activeFrom", seconds);
        return this;
    }
    public final Builder setActiveTo(long seconds) {
        setProperty("activeTo", seconds);
        return this;
    }

    public final Builder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * All icon setters write into one MPIconInfo created on demand; when editing, it is the same
     * object the source holds.
     */
    public final Builder setBitmapIcon(Bitmap bitmap) {
        ensureIconInfo().setBitmap(bitmap);
        return this;
    }


    public final Builder setBitmapIcon(Bitmap bitmap, int pivotX, int pivotY) {
        ensureIconInfo().setBitmapWithOffset(bitmap, pivotX, pivotY);
        return this;
    }

    public final Builder setBitmapDrawableIcon(int resourceId) {
        ensureIconInfo().setResourceId(resourceId);
        return this;
    }


    public final Builder setBitmapDrawableIcon(int resourceId, int pivotX, int pivotY) {
        ensureIconInfo().setResourceIdWithOffset(resourceId, pivotX, pivotY);
        return this;
    }

    public final Builder setVectorDrawableIcon(int resourceId) {
        ensureIconInfo().setIconResourceId(resourceId);
        return this;
    }
    public final Builder setVectorDrawableIcon(int resourceId, int pivotX, int pivotY) {
        ensureIconInfo().setIconResourceIdWithOffset(resourceId, pivotX, pivotY);
        return this;
    }

    /**
     * The color is passed to setPriority on the icon info.
     */
    public final Builder setTint(int color) {
        ensureIconInfo().setPriority(color);
        return this;
    }

    public final Builder setIconAnchor(float xAnchor, float yAnchor) {
        ensureIconInfo().setAnchor(xAnchor, yAnchor);
        return this;
    }

    /**
     * Each call makes a new MPLocation from the current builder state; in editing mode the result
     * shares its Location with the source.
     */
    public final MPLocation build()
    {
        MPLocation locationOut = new MPLocation(this, isEditing);
        return locationOut;
    }

    /**
     * Writes one property into the Location's data, creating it on first use. A null name becomes
     * "", empty aliases, categories, fields and contact become null, and an unknown key is
     * ignored. Values are cast to the expected type, so a wrong type throws ClassCastException.
     */
    private void setProperty(final String key, final Object data) {
        if (location.properties == null) location.properties = new PropertyData();
        switch (key) {
            case "name":
                location.properties.name = data != null ? data.toString() : "";
                break;
            case "floor":
                location.properties.floor = (String) data;
                break;
            case "floorName":
                location.properties.floorName = (String) data;
                break;
            case "building":
                location.properties.building = (String) data;
                break;
            case "venue":
                location.properties.venue = (String) data;
                break;
            case "type":
                location.properties.type = (String) data;
                break;
            case "description":
                location.properties.description = (String) data;
                break;
            case "externalId":
                location.properties.externalId = (String) data;
                break;
            case "fields":
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, DataField> fields = (HashMap<String, DataField>) data;
                    if (fields.size() > 0) location.properties.fields = fields;
                    else location.properties.fields = null;
                }
                else {
                    location.properties.fields = null;
                }
                break;
            case "contact":
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, DataField> contact = (HashMap<String, DataField>) data;
                    if (contact.size() > 0) location.properties.contact = contact;
                    else location.properties.contact = null;
                } else {
                    location.properties.contact = null;
                }
                break;
            case "imageURL":
                location.properties.imageurl = (String) data;
                break;
            case "activeFrom":
                location.properties.activeFrom = (Long) data;
                break;
            case "activeTo":
                location.properties.activeTo = (Long) data;
                break;
            case "locationType":
                location.properties.locationType = (String) data;
                break;
            case "anchor":
                location.properties.anchor = (Point) data;
                break;
            case "aliases":
                if (data != null) {
                    String[] aliases = (String[]) data;
                    if (aliases.length > 0) location.properties.aliases = aliases;
                    else location.properties.aliases = null;
                } else {
                    location.properties.aliases = null;
                }
                break;
            case "categories":
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) data;
                    if (map.size() > 0) location.properties.categories = map;
                    else location.properties.categories = null;
                } else {
                    location.properties.categories = null;
                }
                break;
            case "status":
                location.properties.status = (Integer) data;
                break;
            case "displayRule":
                location.properties.displayRule = (DisplayRule) data;
                break;
        }
    }

        private MPIconInfo ensureIconInfo()
        {
            if (iconInfo == null) {
                iconInfo = new MPIconInfo();
            }
            return iconInfo;
        }

        @Override
        public final String toString() {
            return super.toString();
        }

Object tag;
LocationView view;
/**
 * True only for a builder made from an existing location; picks the editing path in build and the
 * position bookkeeping.
 */
boolean isEditing;
int animationDuration;
/**
 * Uses bits 0x20 and 0x40 like MPLocation.viewFlags and is copied into it by the editing
 * constructor.
 */
@PropertyFlags
int viewFlags = 0;
int viewValues = 0;
Location location;
/**
 * Becomes the built location's extraFlags when nonzero; bit 1 marks a position change.
 */
@HeldChangesFlags
int dirtyFlags;
/**
 * Copied from the source when editing; build reads it only in editing mode.
 */
int parentId;
int sortOrder;

/**
 * The location being edited; null for a new builder.
 */
MPLocation source;
MPIconInfo iconInfo;
}

    /**
     * Null until attachView; setters fall back to held flags while it is null.
     */
    LocationView view;
    int extraFlags;                             // bit 1: the position was changed
    int animationDuration;
    int parentId;
    int sortOrder;
    String[] categories;                        // category keys of this location
    /**
     * Label waiting for attachView, used only when viewFlags bit 1 is set.
     */
    String pendingLabel;
    private PropertyData incomingData;          // data being applied by applyProperties()
    /**
     * True only while applyProperties runs with updating true, which turns on change detection in
     * its steps.
     */
    private boolean updating;
    /**
     * Rebuilt by getMILocation when dirtyFlags bit 8 is set.
     */
    MILocation cachedMILocation;
    /**
     * Starts as the Location's geometry; setAnimatedGeometry replaces it with a point.
     */
    Geometry geometry;
    int floorIndex;
    private byte alpha; // alpha held until a view is attached

    /**
     * Source-only markers naming the int flag sets; they change nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyChangedFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface RuntimeStatusFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface HeldChangedPropertyFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface HeldChangesFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface SetupFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyFlags {}
}
