package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIFilter;
import com.mapspeople.micommon.MIFloatRange;
import com.mapspeople.micommon.MIGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * The MPFilter is used for detailed queries.
 * <p>
 * The filter supports the following types of queries:
 * <ol>
 * <li>Query locations by category and/or range search (bounding box).</li>
 * <li>It is possible to combine filter properties for advanced queries.</li>
 * </ol>
 */
public class MPFilter {

    static final String LOG_TAG = "MPFilter";

    public static final int DEFAULT_TAKE = 0;
    public static final int DEFAULT_SKIP = 0;
    public static final int DEFAULT_DEPTH = 1;
    public static final boolean DEFAULT_IGNORE_ACTIVE_TO_FROM_STATUS = false;
    public static final boolean DEFAULT_IGNORE_SEARCHABLE_STATUS = false;

    /**
     * Filled from a Builder; the no-argument constructor leaves these at their Java defaults,
     * except floorIndex, and sets the filter.
     */
    int take, skip, floorIndex, depth;
    int[] groupIds, locationIds, typeIds, parentIds;
    MapExtend bounds;
    boolean ignoreSearchableStatus, ignoreActiveStatus;
    Geometry geometry;
    MPFloatRange floorRange;
    /**
     * The core-layer filter handed on to queries; it is built once in the constructor, so later
     * field changes do not reach it.
     */
    MIFilter filter;

    public class Geometry {
        double latitude;
        double longitude;
        MapExtend bounds;

        public Geometry(double latitude, double longitude, MapExtend bounds) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.bounds = bounds;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public MapExtend getBounds() {
            return bounds;
        }

        final MIGeometry toMIGeometry() {
            MICoordinate location = new MICoordinate(latitude, longitude);
            MICoordinateBounds boundsCore = bounds.toMICoordinateBounds();
            return new MIGeometry(location, boundsCore);
        }
    }

    /**
     * MPFilter builder class.
     *
     */
    public static class Builder {

        int take = DEFAULT_TAKE;
        int skip = DEFAULT_SKIP;
        int[] groupIds, typeIds, locationIds, parentIds;
        MapExtend bounds;
        /**
         * Integer.MAX_VALUE marks "no floor chosen"; no setter changes fallbackFloorIndex, so when
         * no floor is set the filter keeps MAX_VALUE.
         */
        int fallbackFloorIndex = Integer.MAX_VALUE;
        int floorIndex = Integer.MAX_VALUE;
        int depth = DEFAULT_DEPTH;
        boolean ignoreSearchableStatus = DEFAULT_IGNORE_SEARCHABLE_STATUS;
        boolean ignoreActiveStatus = DEFAULT_IGNORE_ACTIVE_TO_FROM_STATUS;
        Geometry geometry;
        MPFloatRange floorRange;

        /**
         * Sets how many rows to be returned for this page.
         * @param take The number of rows to take.
         * @return Filter builder
         */
        public Builder setTake(int take) {
            this.take = take;
            return this;
        }

        /**
         * Skip previously loaded results when having many matches.
         * @param skip The number of rows to skip for the current page.
         * @return Filter builder
         */
        public Builder setSkip(int skip) {
            this.skip = skip;
            return this;
        }

        /**
         * Filter matches by categories.
         * @param categories The categories to match.
         * @return Filter builder
         */
        public Builder setCategories(List<String> categories) {
            // A null list clears the category filter (groupIds = null), while a list with no
            // non-empty keys gives an empty array.
            if (categories != null) {
                LocationStore store = LocationStore.getInstance();
                List<Integer> filterData = new ArrayList<>();
                final int count = categories.size();
                for (int i = 0; i < count; i++) {
                    String categoryKey = categories.get(i);
                    if (!TextUtils.isEmpty(categoryKey)) {
                        // Keys are resolved to the category indices the locations are searched by.
                        int groupId = store.getCategoryIndex(categoryKey);
                        if (groupId != -1) {
                            filterData.add(groupId);
                        }
                    }
                }
                final int countNow = filterData.size();
                if (countNow > 0) {
                    groupIds = new int[countNow];
                    for (int i = 0; i < countNow; i++) {
                        groupIds[i] = filterData.get(i);
                    }
                } else {
                    groupIds = new int[0];
                }
            } else {
                groupIds = null;
            }
            return this;
        }

        /**
         * Filter matches by locations.
         * @param locations The location ids.
         * @return Filter builder
         */
        public Builder setLocations(List<String> locations) {
            if (locations != null) {
                LocationManager2 locationManager = LocationManager2.getInstance();
                List<Integer> filterData = new ArrayList<>();
                final int count = locations.size();
                for (int i = 0; i < count; i++) {
                    String locationId = locations.get(i);
                    if (!TextUtils.isEmpty(locationId)) {
                        // Only the parentId of each found location is collected, not the location
                        // itself, and parents of -1 are skipped.
                        MPLocation location = locationManager.getLocation(locationId);
                        if (location != null) {
                            int venueId = location.parentId;
                            if (venueId != -1) {
                                filterData.add(venueId);
                            }
                        } else {
                            // This reset is overwritten below, since locationIds is always
                            // reassigned after the loop.
                            this.locationIds = null;
                        }
                    }
                }
                final int countNow = filterData.size();
                if (countNow > 0) {
                    locationIds = new int[countNow];
                    for (int i = 0; i < countNow; i++) {
                        locationIds[i] = filterData.get(i);
                    }
                } else {
                    locationIds = new int[0];
                }
            } else {
                this.locationIds = null;
            }
            return this;
        }

        /**
         * Filter matches by types.
         * @param types The types (leave empty to not filter by types).
         * @return Filter builder
         */
        public Builder setTypes(List<String> types) {
            if (types != null) {
                LocationStore store = LocationStore.getInstance();
                List<Integer> filterData = new ArrayList<>();
                final int count = types.size();
                for (int i = 0; i < count; i++) {
                    String type = types.get(i);
                    if (!TextUtils.isEmpty(type)) {
                        // Type names are resolved to the type indices the locations are searched by.
                        int typeId = store.getTypeIndex(type);
                        if (typeId != -1) {
                            filterData.add(typeId);
                        }
                    }
                }
                final int countNow = filterData.size();
                if (countNow > 0) {
                    typeIds = new int[countNow];
                    for (int i = 0; i < countNow; i++) {
                        typeIds[i] = filterData.get(i);
                    }
                } else {
                    typeIds = new int[0];
                }
            } else {
                typeIds = null;
            }
            return this;
        }

        public Builder setParents(List<String> parents) {
            if (parents != null) {
                LocationManager2 locationManager = LocationManager2.getInstance();
                List<Integer> filterData = new ArrayList<>();
                final int count = parents.size();
                for (int i = 0; i < count; i++) {
                    String parent = parents.get(i);
                    if (!TextUtils.isEmpty(parent)) {
                        // Like setLocations, each parent key is resolved to the parentId of the
                        // found location, not to that location's own id.
                        MPLocation location = locationManager.getLocation(parent);
                        if (location != null) {
                            if (location.parentId != -1) {
                                filterData.add(location.parentId);
                            }
                        } else {
                            this.parentIds = null;
                        }
                    }
                }
                final int countNow = filterData.size();
                if (countNow > 0) {
                    parentIds = new int[countNow];
                    for (int i = 0; i < countNow; i++) {
                        parentIds[i] = filterData.get(i);
                    }
                } else {
                    parentIds = new int[0];
                }
            } else {
                parentIds = null;
            }
            return this;
        }

        /**
         * Match with locations and categories within bounds.
         * @param bounds A bounding box or null
         * @return Filter builder
         */
        public Builder setMapExtend(MapExtend bounds) {
            this.bounds = bounds;
            return this;
        }

        /**
         * @param geometry The geometry to match against
         * @return Filter builder
         */
        public Builder setGeometry(Geometry geometry) {
            this.geometry = geometry;
            return this;
        }

        public Builder setFloorIndex(int floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }

        public Builder setDepth(int depth) {
            this.depth = depth;
            return this;
        }


        /**
         * Sets whether the searchable status of locations should be ignored.
         * @param ignoreSearchableStatus Whether the searchable status should be ignored
         * @return Filter builder
         */
        @Deprecated()
        public Builder setIgnoreSearchableStatus(boolean ignoreSearchableStatus) {
            this.ignoreSearchableStatus = ignoreSearchableStatus;
            return this;
        }
        
        /**
         * Sets whether the searchable status of locations should be ignored.
         * @param ignoreSearchableStatus Whether the searchable status should be ignored
         * @return Filter builder
         */
        public Builder setIgnoreLocationSearchableStatus(boolean ignoreSearchableStatus) {
            this.ignoreSearchableStatus = ignoreSearchableStatus;
            return this;
        }
        
        /**
         * Sets whether the active status of locations should be ignored.
         * @param ignoreActiveStatus Whether the active status should be ignored
         * @return Filter builder
         */
        public Builder setIgnoreLocationActiveStatus(boolean ignoreActiveStatus) {
            this.ignoreActiveStatus = ignoreActiveStatus;
            return this;
        }

        /**
         * Creates a new filter based on current builder instance (chaining).
         * @return A new filter instance
         */
        public MPFilter build() {
            // The returned value is not used here.
            dbglog.isDeveloperMode();
            return new MPFilter(this);
        }
    }

    /**
     * Builds a filter that matches everything: empty id lists, bounds and geometry at (0,0), take
     * and skip 0, and a floor range of -Float.MAX_VALUE..Float.MAX_VALUE, because floorIndex is set
     * to the Integer.MAX_VALUE "unset" marker here.
     */
    MPFilter() {
        this.floorIndex = Integer.MAX_VALUE;
        ArrayList<Integer> groups = new ArrayList<>(0);
        ArrayList<Integer> locations = new ArrayList<>(0);
        ArrayList<Integer> types = new ArrayList<>(0);
        MICoordinateBounds bounds = defaultBounds();
        MIGeometry geometry= defaultGeometry();
        MIFloatRange floorRange = toMIFloatRange((MPFloatRange) null);
        ArrayList<Integer> parentIds = new ArrayList<>(0);
        this.filter = new MIFilter(groups, locations, types, bounds, geometry, parentIds, 0, 0, floorRange, toMIFloatRange((MPFloatRange) null), DEFAULT_DEPTH, DEFAULT_IGNORE_SEARCHABLE_STATUS, DEFAULT_IGNORE_ACTIVE_TO_FROM_STATUS);
    }

    MPFilter(Builder builder) {
        this.take = builder.take;
        this.skip = builder.skip;
        this.groupIds = builder.groupIds;
        this.locationIds = builder.locationIds;
        this.typeIds = builder.typeIds;
        this.bounds = builder.bounds;
        this.geometry = builder.geometry;
        this.parentIds = builder.parentIds;
        this.floorRange = builder.floorRange;
        this.depth = builder.depth;
        this.ignoreSearchableStatus = builder.ignoreSearchableStatus;
        this.ignoreActiveStatus = builder.ignoreActiveStatus;

        // An explicit floor index takes priority over the fallback; both default to
        // Integer.MAX_VALUE ("unset").
        this.floorIndex = builder.floorIndex != Integer.MAX_VALUE ? builder.floorIndex
                : builder.fallbackFloorIndex;

        ArrayList<Integer> groups = groupIds != null
                    ? toIntegerList(groupIds)
                    : new ArrayList<>(0);
        // Null and empty id arrays both become empty lists, so the core cannot tell "no filter"
        // from "match nothing".
        ArrayList<Integer> locations = toNullSafeIntegerList(locationIds);
        ArrayList<Integer> types = typeIds != null
                    ? toIntegerList(typeIds)
                    : new ArrayList<>(0);
        MICoordinateBounds bounds = this.bounds != null ? this.bounds.toMICoordinateBounds() : defaultBounds();
        MIGeometry geometry = this.geometry != null ? this.geometry.toMIGeometry() : defaultGeometry();
        ArrayList<Integer> parentIds = toNullSafeIntegerList(this.parentIds);
        MIFloatRange floorRange = toMIFloatRange(this.floorRange);

        // toMIFloatRange is called twice; the first call stores a range in this.floorRange, so the
        // second call converts that same range again.
        this.filter = new MIFilter(groups, locations, types, bounds, geometry, parentIds, this.take, this.skip, floorRange, toMIFloatRange(this.floorRange), this.depth, this.ignoreSearchableStatus, this.ignoreActiveStatus);
    }

    /**
     * @return A description of the current properties set for this filter
     */
    final String describe() {
        final StringBuilder sb = new StringBuilder();
        if (locationIds != null && locationIds.length != 0) {
            sb.append("locations,");
        }
        if (typeIds != null && typeIds.length != 0) {
            sb.append("types,");
        }
        if (ignoreActiveStatus) {
            sb.append("ignoreActiveToFromStatus,");
        }
        if (ignoreSearchableStatus) {
            sb.append("ignoreSearchAbleStatus,");
        }
        // A zero-area box, such as one with both corners at the origin, is not reported as a bbox
        // filter.
        if (bounds != null && bounds.area() != 0.0) {
            sb.append("bbox,");
        }
        if (depth != DEFAULT_DEPTH) {
            sb.append("depth,");
        }
        if (take != DEFAULT_TAKE) {
            sb.append("take,");
        }
        if (skip != DEFAULT_SKIP) {
            sb.append("skip,");
        }
        // A geometry equal to the (0,0) default counts as unset.
        if (geometry != null && !geometry.toMIGeometry().equals(defaultGeometry())) {
            sb.append("geometry,");
        }
        if (groupIds != null && groupIds.length != 0) {
            sb.append("groups,");
        }
        if (parentIds != null && parentIds.length != 0) {
            sb.append("parents,");
        }
        // Drops the trailing comma, e.g. "types,take," becomes "types,take".
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    //
    // PRIVATE UTILITIES
    //


    private static MICoordinateBounds defaultBounds() {
        return new MICoordinateBounds(originCoordinate(), originCoordinate());
    }

    private static MIGeometry defaultGeometry() {
        return new MIGeometry(originCoordinate(), defaultBounds());
    }

    private static MICoordinate originCoordinate() {
        return new MICoordinate(0.0, 0.0);
    }

    private static ArrayList<Integer> toIntegerList(int[] intArray) {
        if (intArray != null) {
            final int arrayLen = intArray.length;
            ArrayList<Integer> integerList = new ArrayList<>(arrayLen);
            for (int aIntArray : intArray) {
                integerList.add(aIntArray);
            }
            return integerList;
        } else {
            return new ArrayList<>(0);
        }
    }

    private static ArrayList<Integer> toNullSafeIntegerList(int[] nullableIntArray) {
        return nullableIntArray != null
                ? toIntegerList(nullableIntArray)
                : new ArrayList<Integer>(0);
    }

    // Also stores the range that was used in floorRange
    private MIFloatRange toMIFloatRange(MPFloatRange mpFloatRange) {
        MIFloatRange range;
        if ( mpFloatRange != null ) {
            range = mpFloatRange.toMIFloatRange();
            this.floorRange = mpFloatRange;
        } else {
            if ( floorIndex != Integer.MAX_VALUE ) {
                range = new MIFloatRange ( floorIndex, floorIndex );
                this.floorRange = new MPFloatRange(floorIndex, floorIndex);
            } else {
                // -Float.MAX_VALUE is the lowest finite float; Float.MIN_VALUE would be the
                // smallest positive value instead.
                range = new MIFloatRange(-Float.MAX_VALUE, Float.MAX_VALUE);
                this.floorRange = new MPFloatRange(-Float.MAX_VALUE, Float.MAX_VALUE);
            }
        }
        return range;
    }

}
