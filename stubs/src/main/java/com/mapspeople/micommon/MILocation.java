/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/** The search footprint of one location. Equal by id, so a newer footprint replaces an older one in lists. */
public class MILocation {
    private final int mId;
    private final int mParent;
    private final ArrayList<String> mAliases;
    private final ArrayList<Integer> mCategoryIndices;
    private final EnumSet<MILocationStatus> mStatus;
    private final MIBaseType mBaseType;
    private final ArrayList<MITextProperty> mTextProperties;
    private final MIGeometry mGeometry;
    private final float mFloor;
    private final int mTypeIndex;
    private final int mSortOrder;
    private final boolean mHasBuilding;

    public MILocation(int id, int parent, ArrayList<String> aliases, ArrayList<Integer> categoryIndices,
                      EnumSet<MILocationStatus> status, MIBaseType baseType, ArrayList<MITextProperty> textProperties,
                      MIGeometry geometry, float floor, int typeIndex, int sortOrder, boolean hasBuilding) {
        mId = id;
        mParent = parent;
        mAliases = aliases != null ? aliases : new ArrayList<String>();
        mCategoryIndices = categoryIndices != null ? categoryIndices : new ArrayList<Integer>();
        mStatus = status != null ? status : EnumSet.noneOf(MILocationStatus.class);
        mBaseType = baseType;
        mTextProperties = textProperties != null ? textProperties : new ArrayList<MITextProperty>();
        mGeometry = geometry;
        mFloor = floor;
        mTypeIndex = typeIndex;
        mSortOrder = sortOrder;
        mHasBuilding = hasBuilding;
    }

    public int getId() { return mId; }
    public int getParent() { return mParent; }
    public ArrayList<String> getAliases() { return mAliases; }
    public ArrayList<Integer> getCategoryIndices() { return mCategoryIndices; }
    public EnumSet<MILocationStatus> getStatus() { return mStatus; }
    public ArrayList<MITextProperty> getTextProperties() { return mTextProperties; }
    public MIGeometry getGeometry() { return mGeometry; }
    public float getFloor() { return mFloor; }
    public int getTypeIndex() { return mTypeIndex; }
    public int getSortOrder() { return mSortOrder; }

    @Override
    public boolean equals(Object o) {
        return o instanceof MILocation && ((MILocation) o).mId == mId;
    }

    @Override
    public int hashCode() { return mId; }
}
