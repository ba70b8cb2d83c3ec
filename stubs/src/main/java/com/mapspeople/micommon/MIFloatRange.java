/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** Inclusive float range. */
public class MIFloatRange {
    private final float mStart;
    private final float mEnd;

    public MIFloatRange(float start, float end) {
        mStart = start;
        mEnd = end;
    }

    public boolean contains(float v) { return v >= mStart && v <= mEnd; }
}
