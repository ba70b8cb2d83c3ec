/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** A position (anchor) and the bounding box of a location's shape. */
public class MIGeometry {
    private final MICoordinate mPosition;
    private final MICoordinateBounds mBounds;

    public MIGeometry(MICoordinate position, MICoordinateBounds bounds) {
        mPosition = position;
        mBounds = bounds;
    }

    public MICoordinate getPosition() { return mPosition; }

    public MICoordinateBounds getBounds() { return mBounds; }

    /** True when the point lies inside the bounds, or (for a point geometry) equals the position. */
    public boolean contains(MICoordinate c) {
        if (mBounds != null && !mBounds.isEmpty()) return mBounds.contains(c);
        return mPosition != null && mPosition.equals(c);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MIGeometry)) return false;
        MIGeometry g = (MIGeometry) o;
        return eq(mPosition, g.mPosition) && eq(mBounds, g.mBounds);
    }

    private static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }

    @Override
    public int hashCode() { return (mPosition == null ? 0 : mPosition.hashCode()) * 31 + (mBounds == null ? 0 : mBounds.hashCode()); }
}
