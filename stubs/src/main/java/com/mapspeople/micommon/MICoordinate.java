/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

public class MICoordinate {
    private final double mLat;
    private final double mLng;

    public MICoordinate(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }

    public double getLat() { return mLat; }

    public double getLng() { return mLng; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MICoordinate)) return false;
        MICoordinate c = (MICoordinate) o;
        return Double.compare(c.mLat, mLat) == 0 && Double.compare(c.mLng, mLng) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(mLat) * 31 + Double.doubleToLongBits(mLng);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() { return "MICoordinate{" + mLat + "," + mLng + "}"; }
}
