/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** Order matters: the SDK uses ordinal() as status code. */
public enum MILocationSourceStatus { NOT_INITIALIZED, INITIALISING, AVAILABLE, UNAVAILABLE }
