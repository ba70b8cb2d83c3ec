/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** Axis-aligned lat/lng box given by its north-east and south-west corners (the order the SDK passes them). */
public class MICoordinateBounds {
    private final MICoordinate mNorthEast;
    private final MICoordinate mSouthWest;

    public MICoordinateBounds(MICoordinate northEast, MICoordinate southWest) {
        // tolerate swapped corners
        double n = Math.max(northEast.getLat(), southWest.getLat());
        double s = Math.min(northEast.getLat(), southWest.getLat());
        double e = Math.max(northEast.getLng(), southWest.getLng());
        double w = Math.min(northEast.getLng(), southWest.getLng());
        mNorthEast = new MICoordinate(n, e);
        mSouthWest = new MICoordinate(s, w);
    }

    public double getNorth() { return mNorthEast.getLat(); }
    public double getSouth() { return mSouthWest.getLat(); }
    public double getEast() { return mNorthEast.getLng(); }
    public double getWest() { return mSouthWest.getLng(); }

    /** A box with no area (e.g. both corners at the origin) means "no bounds". */
    public boolean isEmpty() {
        return getNorth() == getSouth() || getEast() == getWest();
    }

    public boolean contains(MICoordinate c) {
        return c.getLat() <= getNorth() && c.getLat() >= getSouth() && c.getLng() <= getEast() && c.getLng() >= getWest();
    }

    public boolean intersects(MICoordinateBounds o) {
        return o.getSouth() <= getNorth() && o.getNorth() >= getSouth() && o.getWest() <= getEast() && o.getEast() >= getWest();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MICoordinateBounds)) return false;
        MICoordinateBounds b = (MICoordinateBounds) o;
        return mNorthEast.equals(b.mNorthEast) && mSouthWest.equals(b.mSouthWest);
    }

    @Override
    public int hashCode() { return mNorthEast.hashCode() * 31 + mSouthWest.hashCode(); }
}
