package com.quadarix.mapssdk;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

@SuppressWarnings("unused")
public class Building extends GeoData implements MPModelBase {

    @SerializedName("id")
    private String id;
    @SerializedName("administrativeId")
    String administrativeId;
    @SerializedName("venueId")
    String venueId;
    @SerializedName("anchor")
    Point anchor;
    @SerializedName("buildingInfo")
    BuildingInfo buildingInfo;
    @SerializedName("defaultFloor")
    Integer defaultFloor;
    @SerializedName("address")
    private String address;
    @SerializedName("geometry")
    PolygonGeometry geometry;
    @SerializedName("externalId")
    private String externalId;

    @SerializedName("floors")
    HashMap<Integer, Floor> floors;
    boolean floorObjectsProcessed;

    MPLocation mpLocation;
    LatLngBounds mBoundingBox;

    static final String TAG = Building.class.getSimpleName();
    /** Internal id of the Building */
    int internalId;

    /** Internal id of the parent Building */
    int parentId;

    List<Floor> mFloorList;
    HashMap<Integer, String> mFloorNames;

    /** Fields for the m Status */
    int flags;

    /**
     * Updated model to set the index of the init floor to show
     * when the canvas opens for the first time
     */
    int initFloorIndex = Integer.MAX_VALUE;

    static final int STATUS_NO_CHANGES = 0;
    static final int STATUS_ADDED   = 1;
    static final int STATUS_UPDATED = 2;
    static final int STATUS_DELETED = 3;
    /**
     * The two low bits hold one of the STATUS_ values; the other bits of flags are left untouched.
     */
    static final int STATUS_FIELDS_MASK = 3;

    /**
     * Constructor
     */
    Building() {
        setStatusFlags(STATUS_ADDED);
    }

    final void setStatusFlags(int status) {
        // Clears the status bits and writes the new status masked to two bits, so for example
        // flags 0b1101 with STATUS_UPDATED becomes 0b1110.
        flags = (flags & ~STATUS_FIELDS_MASK) | (status & STATUS_FIELDS_MASK);
    }

    /**
     * Gets the id of the building
     *
     * @return the id of the building
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the administrative id of the building
     *
     * @return the administrative id of the building
     */
    public String getAdministrativeId() {
        return administrativeId;
    }

    public String getExternalId(){
        return externalId;
    }

    /**
     * Gets the venue id
     *
     * @return the venue id
     */
    public String getVenueId() {
        return venueId;
    }

    /**
     * Get the anchor point of the building
     *
     * @return Anchor point of the building
     */
    public Point getAnchor() {
        return anchor;
    }

    /**
     * Gets the name of the building
     *
     * @return the name of the building
     */
    public String getName() {
        return buildingInfo.getName();
    }

    /**
     * Gets the address of the building
     *
     * @return the address of the building
     */
    public String getAddress() {
        return address != null ? address : "";
    }

    @Deprecated
    public LineStringGeometry getPerimeter() {
        return null;
    }

    /**
     * Get the aliases of the building
     *
     * @return An array with aliases of the building
     */
    public String[] getAliases() {
        return buildingInfo.getAliases();
    }

    /**
     * Returns the bounding box
     *
     * @return the bounding box of the building
     */
    public final double[] getBoundingBoxAsArray() {
        return geometry.bbox;
    }

    /**
     * Returns the Geometry of the building
     *
     * @return PolygonGeometry of the building
     */
    public PolygonGeometry getGeometry() {
        return geometry;
    }

    /**
     * Gets the number of floors for the building
     *
     * @return The number of floors for the building
     */
    public int getFloorCount() {
        return floors.size();
    }

    /**
     * Returns a pointer to the HashMap of floors.
     * This method works the same way as {@link #getFloors()} except that a pointer to the map is
     * the return value, allowing the caller to modify it, but this also means that the caller should
     * never cache the map value, but instead call getProcessedFloors() at the point when it is needed.
     */
    final HashMap<Integer, Floor> getProcessedFloors(){
        // Fills in building id, zIndex and admin id on each Floor once. Floors added to the map
        // afterwards are not processed.
        if(!floorObjectsProcessed){
            Set<Entry<Integer, Floor>> set = floors.entrySet();
            for (Entry<Integer, Floor> mapEntry : set) {
                Floor floorObj = mapEntry.getValue();
                int zIndex = mapEntry.getKey();

                //Set the buildingId for each floor
                floorObj.setBuildingId(id);
                //Add the zIndex for each floor
                floorObj.setZIndex(zIndex);
                //Set Parent building administrativeID
                floorObj.setBuildingAdminID(administrativeId);
            }
            floorObjectsProcessed = true;
        }
        return floors;
    }

    /**
     * Return the floor zIndex to support initial floor
     *
     * @return Initial floor
     */
    public int getInitFloorZIndex() {
        // The cached value is returned as is; a default-floor change after the first call is
        // ignored.
        if (initFloorIndex         !=  Integer.MAX_VALUE){
            return initFloorIndex;
        }
        int index = getDefaultFloorIndex();
        if(index != Integer.MAX_VALUE) {
            initFloorIndex = index;
            return index;
        }
        // Falls back to the smallest non-negative zIndex, so for keys {-1, 2, 5} this gives 2.
        // With only negative keys, the result stays MAX_VALUE and is cached like a real value.
        index = Integer.MAX_VALUE;
        for(int zi: getProcessedFloors().keySet()) {
            if ((zi >= 0) && (zi < index))
                index = zi;
        }
        initFloorIndex = index;
        if(dbglog.isDeveloperMode())
            Preconditions.checkArgument(initFloorIndex != Integer.MAX_VALUE, "Invalid value for the initial floor index: " + initFloorIndex);
        return initFloorIndex;
    }

    /**
     * Gets the initial floor
     *
     * @return Floor
     */
    public Floor getInitFloor() {
        Floor floor = getFloorByZIndex(getInitFloorZIndex());
        // Falls back to the floor keyed 0, which may itself be null.
        if(floor == null && !getProcessedFloors().isEmpty()) {
            // if somehow the floor is still not found then we just give back the floor with zIndex == 0
            return getProcessedFloors().get(0);
        }
        return floor;
    }

    /**
     * Gets a list with the floors
     *
     * @return The floors
     */
    public List<Floor> getFloors() {
        // Built once from the processed floors and cached, so later changes to the floors map are
        // not reflected. The returned list is the cached instance itself.
        if(mFloorList == null){
            mFloorList = new ArrayList<>(getProcessedFloors().values());
            Collections.sort(mFloorList, Floor::compareTo);
        }
        return mFloorList;
    }

    @Deprecated
    public HashMap<Integer, String> getFloorMap(){
        return getFloorsIndexesNamesMap();
    }

    /**
     * Gets a HashMap containing zIndexes as keys and names as values of the floors.
     * This is a convenient and efficient way to get the list of zIndexes without actually handling the floor objects.
     *
     * @return The map
     */
    public HashMap<Integer, String> getFloorsIndexesNamesMap(){
        // Cached on first use in the same way as mFloorList.
        if (mFloorNames == null) {
            HashMap<Integer, Floor> floors = getProcessedFloors();
            int count = floors.size();
            mFloorNames = new HashMap<>(count);
            for(Entry<Integer, Floor> entry: floors.entrySet()) {
                mFloorNames.put(entry.getKey(), entry.getValue().getDisplayName());
            }
        }
        return mFloorNames;
    }

    /**
     * Gets the default floor
     *
     * @return The default floor
     */
    public Floor getDefaultFloor() {
        return defaultFloor !=null? getProcessedFloors().get(defaultFloor) : null;
    }

    /**
     * Gets the index of the default floor
     *
     * @return The index of the default floor
     */
    public int getDefaultFloorIndex() {
        // MAX_VALUE stands for "no default floor", matching the sentinel used in
        // getInitFloorZIndex.
        return defaultFloor !=null? defaultFloor : Integer.MAX_VALUE;
    }

    /**
     * Checks if the building has a floor with the provided zIndex
     *
     * @param floorzIndex the zIndex to look for
     *
     * @return boolean indication if the provided index is in use or not.
     */
    public boolean hasFloorIndex(int floorzIndex) {
        // Reads the raw map without processing the floors, unlike getDefaultFloor.
        return floors.get(floorzIndex) != null;
    }

    /**
     * Gets the floor with the specified zIndex
     *
     * @param zIndex
     *
     * @return The floor with the specefied zIndex, otherwise null
     */
    public Floor getFloorByZIndex(int zIndex) {
        return floors.get(zIndex);
    }

    /**
     * Gets the boundingbox of the building
     *
     * @return The boundingbox of the building
     */
    public double[] getBoundingBox(){
        return geometry.bbox;
    }

    /**
     * Returns a LatLngBounds object defining the boundaries of the bounding box of the building
     *
     * @return the bounding box of the building, in google maps format
     */
    public LatLngBounds getLatLngBoundingBox(){
        if (mBoundingBox != null)
            return mBoundingBox;
        // Caches the bounds on first success; with no geometry it returns null and tries again on
        // the next call.
        if (geometry != null)
            return mBoundingBox = geometry.getLatLngBounds();
        return null;
    }


    final MPLocation getLocation(String venueName) {
        // Built once and cached; later changes to the name, aliases, address or geometry do not
        // update the returned location.
        if (mpLocation == null) {
            MPLocation.Builder builder = new MPLocation.Builder(id);
            builder.setName(getName())
                    .setCategories(Collections.singletonList("building"))
                    .setExternalId(externalId)
                    .setVenue(venueName)
                    .setGeometry(geometry)
                    .setLocationType("building")
                    .setStatus(status)
                    .setFloor(0);

            String alias[] = new String[]{};
            if (getAliases() != null) {
                alias = getAliases();
            }
            // Adds the address as an extra alias, so it can be matched like an alias.
            if (!getAddress().isEmpty()) {
                alias = ArrayUtils.appendToArray(alias, getAddress());
            }

            builder.setAliases(alias);
            mpLocation = builder.build();
        }
        return mpLocation;
    }

    /**
     * Sets the anchor point of the building
     *
     * @param anchor
     */
    public void setAnchor(Point anchor) {
        this.anchor = anchor;
    }

    /**
     * Checks if the provided point lies inside the building.
     *
     * @param point
     *
     * @return True if the point is inside the building, otherwise false
     */
    public boolean isInside(Point point) {
        return geometry != null && point != null && geometry.isInside(point);
    }

    /**
     * Retrieves the coordinates of the polygon of the building.
     *
     * @return the coordinates
     */
    public double [][][] getCoordinates(){
        return this.geometry.coordinates;
    }

    /**
     * gets a DataField from buildingInfo#fields by fieldName
     *
     * @param fieldName the name of the field to look for
     *
     * @return DataField instance related to field name.
     */
    public DataField getField(String fieldName){
        if(this.buildingInfo.fields == null || fieldName == null)
            return null;
        return this.buildingInfo.fields.get(fieldName);
    }

    @Override
    public boolean equals(Object obj) {

        // Compares ids only; a null id throws. hashCode is not overridden, so equal buildings may
        // hash differently.
        if (obj instanceof Building &&
                this.id.contentEquals(((Building)obj).id)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Detailed output only in developer mode; the call to floors.keySet() then requires floors
        // to be non-null.
        if(dbglog.isDeveloperMode()) {
            String buildingName="#No Name#";
            if(buildingInfo != null){
                buildingName = buildingInfo.getName();
            }
            StringBuilder buf = new StringBuilder();
            for(Integer key: floors.keySet()){
                buf.append(key).append(',');
            }
            return "Building{" +
                    "administrativeId='" + administrativeId + '\''+
                    ". buildingName='" + buildingName + '\'' +
                    ", defaultFloor='" + defaultFloor + '\'' +
                    ", floorIndices='" + buf.toString() + '\'' +
                    '}';
        }else{
            return super.toString();
        }
    }

    protected static class Builder {
        private String administrativeId;
        private String buildingId;

        public Building build() {
            // The constructor marks every built instance STATUS_ADDED; the builder sets only the
            // two ids.
            Building b = new Building();
            b.id = buildingId;
            b.administrativeId = administrativeId;
            return b;
        }

        public Builder setBuildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public Builder setAdministrativeId(String administrativeId) {
            this.administrativeId = administrativeId;
            return this;
        }
    }
}
