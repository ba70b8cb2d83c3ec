/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.List;

/** Polygon of rings (first ring outer, then holes), each a list of coordinates. */
public class MIPolygon {
    private final List<List<MICoordinate>> mRings;

    public MIPolygon(List<List<MICoordinate>> rings) {
        mRings = rings == null ? new ArrayList<List<MICoordinate>>() : rings;
    }

    public List<List<MICoordinate>> getRings() { return mRings; }

    public boolean contains(MICoordinate c) {
        if (mRings.isEmpty() || !inRing(c, mRings.get(0))) return false;
        for (int i = 1; i < mRings.size(); i++) {
            if (inRing(c, mRings.get(i))) return false;
        }
        return true;
    }

    private static boolean inRing(MICoordinate c, List<MICoordinate> ring) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            MICoordinate a = ring.get(i), b = ring.get(j);
            if ((a.getLat() > c.getLat()) != (b.getLat() > c.getLat())
                    && c.getLng() < (b.getLng() - a.getLng()) * (c.getLat() - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
