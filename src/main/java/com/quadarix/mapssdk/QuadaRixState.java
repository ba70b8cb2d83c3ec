/*
 * Names the SDK's loading states as the small integer codes 0 to 6 and turns a code back into its
 * constant name for log output. Codes run from not initialized through loading and synchronizing
 * to FAILED or READY. Callers compare plain ints against these constants.
 */
package com.quadarix.mapssdk;

/**
 * The loading states of the SDK (QuadaRix.loadingState), as logged by MapControl.
 */
final class QuadaRixState {
    static final int NOT_INITIALIZED = 0;
    static final int INITIALIZED = 1;
    static final int LOADING_SOLUTION = 2;
    static final int LOADING_DATA = 3;
    static final int SYNCHRONIZING = 4;
    static final int FAILED = 5;
    static final int READY = 6;

    private QuadaRixState() {
    }

    /**
     * Maps a state code to its constant's name; a code outside 0 to 6, such as 9, gives
     * "UNKNOWN(9)" instead of throwing.
     */
    static String nameOf(int state) {
        switch (state) {
            case NOT_INITIALIZED:
                return "NOT_INITIALIZED";
            case INITIALIZED:
                return "INITIALIZED";
            case LOADING_SOLUTION:
                return "LOADING_SOLUTION";
            case LOADING_DATA:
                return "LOADING_DATA";
            case SYNCHRONIZING:
                return "SYNCHRONIZING";
            case FAILED:
                return "FAILED";
            case READY:
                return "READY";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
