/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** The real library is native (libmicommon.so); this stand-in is plain Java and needs no native code. */
public final class MILibrary {
    private MILibrary() {}

    /** True: the classes of this package work without System.loadLibrary("micommon"). */
    public static boolean isJavaImplementation() {
        return true;
    }
}
