/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

/**
 * Location filter: categories (groups), location ids, type indices, a bounding box, a geometry (point/box the
 * location must contain), parent ids up to a depth, take/skip, floor ranges, and whether not searchable /
 * not active locations are kept. Empty lists and zero-area boxes mean "no restriction".
 */
public class MIFilter {
    final ArrayList<Integer> mGroups;
    final ArrayList<Integer> mLocations;
    final ArrayList<Integer> mTypes;
    final MICoordinateBounds mBounds;
    final MIGeometry mGeometry;
    final ArrayList<Integer> mParents;
    final int mTake;
    final int mSkip;
    final MIFloatRange mFloorRange;
    final MIFloatRange mSecondFloorRange;
    final int mDepth;
    final boolean mIgnoreSearchable;
    final boolean mIgnoreActive;

    public MIFilter(ArrayList<Integer> groups, ArrayList<Integer> locations, ArrayList<Integer> types,
                    MICoordinateBounds bounds, MIGeometry geometry, ArrayList<Integer> parents, int take, int skip,
                    MIFloatRange floorRange, MIFloatRange secondFloorRange, int depth,
                    boolean ignoreSearchable, boolean ignoreActive) {
        mGroups = groups != null ? groups : new ArrayList<Integer>();
        mLocations = locations != null ? locations : new ArrayList<Integer>();
        mTypes = types != null ? types : new ArrayList<Integer>();
        mBounds = bounds;
        mGeometry = geometry;
        mParents = parents != null ? parents : new ArrayList<Integer>();
        mTake = take;
        mSkip = skip;
        mFloorRange = floorRange;
        mSecondFloorRange = secondFloorRange;
        mDepth = depth;
        mIgnoreSearchable = ignoreSearchable;
        mIgnoreActive = ignoreActive;
    }

    public int getTake() { return mTake; }
    public int getSkip() { return mSkip; }

    /** Whether a location passes every restriction of this filter (take/skip aside). */
    boolean matches(MILocation loc, Map<Integer, MILocation> all) {
        EnumSet<MILocationStatus> st = loc.getStatus();
        if (!mIgnoreSearchable && !st.contains(MILocationStatus.SEARCHABLE)) return false;
        if (!mIgnoreActive && (!st.contains(MILocationStatus.ACTIVE) || st.contains(MILocationStatus.FORCEINACTIVE))) return false;
        if (!mLocations.isEmpty() && !mLocations.contains(loc.getId())) return false;
        if (!mTypes.isEmpty() && !mTypes.contains(loc.getTypeIndex())) return false;
        if (!mGroups.isEmpty()) {
            boolean any = false;
            for (Integer c : loc.getCategoryIndices()) {
                if (mGroups.contains(c)) { any = true; break; }
            }
            if (!any) return false;
        }
        if (mFloorRange != null && !mFloorRange.contains(loc.getFloor())) return false;
        if (mSecondFloorRange != null && !mSecondFloorRange.contains(loc.getFloor())) return false;
        MIGeometry g = loc.getGeometry();
        if (mBounds != null && !mBounds.isEmpty()) {
            if (g == null) return false;
            boolean in = g.getPosition() != null && mBounds.contains(g.getPosition());
            if (!in && g.getBounds() != null && !g.getBounds().isEmpty()) in = mBounds.intersects(g.getBounds());
            if (!in) return false;
        }
        if (mGeometry != null && !isOrigin(mGeometry)) {
            if (g == null) return false;
            MICoordinate p = mGeometry.getPosition();
            boolean in = g.contains(p);
            MICoordinateBounds b = mGeometry.getBounds();
            if (!in && b != null && !b.isEmpty() && g.getBounds() != null) in = b.intersects(g.getBounds());
            if (!in) return false;
        }
        if (!mParents.isEmpty()) {
            int depth = Math.max(1, mDepth);
            int parent = loc.getParent();
            boolean found = false;
            for (int d = 0; d < depth && parent >= 0; d++) {
                if (mParents.contains(parent)) { found = true; break; }
                MILocation p = all.get(parent);
                if (p == null || p.getParent() == parent) break;
                parent = p.getParent();
            }
            if (!found) return false;
        }
        return true;
    }

    private static boolean isOrigin(MIGeometry g) {
        MICoordinate p = g.getPosition();
        MICoordinateBounds b = g.getBounds();
        return p != null && p.getLat() == 0 && p.getLng() == 0 && (b == null || b.isEmpty());
    }
}
