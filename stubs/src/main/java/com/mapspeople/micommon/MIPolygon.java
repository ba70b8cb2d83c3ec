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
}
