/*
 * Compile-time debug switches; all three are false, so debug-only branches stay off.
 */
package com.belsaro.mdc.android;

public interface DebugConfig {


    public final static boolean 	DEBUG_GULLIVER_LIB		= false;

    public final static boolean 	DEBUG_INTRO				= false;
    public final static boolean 	DEBUG_TOPICS			= false;

}
