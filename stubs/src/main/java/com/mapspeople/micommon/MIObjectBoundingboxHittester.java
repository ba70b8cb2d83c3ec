/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/** Boxes given as (top, right, bottom, left) with top >= bottom and right >= left; finds the ids whose box
 *  overlaps a rectangle (edges touching count as overlap). */
public class MIObjectBoundingboxHittester {
    private final ArrayList<double[]> mBoxes = new ArrayList<>();
    private final ArrayList<Integer> mIds = new ArrayList<>();

    protected MIObjectBoundingboxHittester() {}

    public static MIObjectBoundingboxHittester create() {
        return new MIObjectBoundingboxHittester();
    }

    public synchronized void addObjectWithBoundingBox(double top, double right, double bottom, double left, int id) {
        mBoxes.add(new double[]{Math.max(top, bottom), Math.max(left, right), Math.min(top, bottom), Math.min(left, right)});
        mIds.add(id);
    }

    public synchronized ArrayList<Integer> objectsOverlappingRect(double top, double right, double bottom, double left) {
        double t = Math.max(top, bottom), b = Math.min(top, bottom), r = Math.max(left, right), l = Math.min(left, right);
        ArrayList<Integer> out = new ArrayList<>();
        for (int i = 0; i < mBoxes.size(); i++) {
            double[] x = mBoxes.get(i);
            if (x[2] <= t && x[0] >= b && x[3] <= r && x[1] >= l) out.add(mIds.get(i));
        }
        return out;
    }
}
