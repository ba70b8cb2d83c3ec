/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** A named group (category) of location ids. */
public class MIGroup {
    private final int mId;
    private final String mName;

    public MIGroup(int id, String name) {
        mId = id;
        mName = name;
    }
}
