package com.quadarix.mapssdk;

/**
 * Padding set by the app through MapControl.setMapPadding.
 */
final class QuadaRixMapPadding extends MapPadding {
    /**
     * The arguments go to MapPadding unchanged and in the same order: start, top, end, bottom.
     */
    QuadaRixMapPadding(int start, int top, int end, int bottom) {
        super(start, top, end, bottom);
    }
}
