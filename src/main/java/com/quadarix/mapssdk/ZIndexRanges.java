package com.quadarix.mapssdk;

/**
 * The z-index bands of the map layers drawn by the SDK. Area polygons get a z-index inside
 * areaRange (smaller areas higher), below the selection highlight (1.30001E06) and the route
 * (1300040).
 */
final class ZIndexRanges {

    /** A band of z-index values [lower, upper]. */
    static final class Range {
        private final float lower;
        private final int upper;

        Range(float lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }

        float getLower() {
            return lower;
        }

        int getUpper() {
            return upper;
        }
    }

    /**
     * Area z-indices stay within [1000, 2000], below the selection and route layers.
     */
    static final Range areaRange = new Range(1000f, 2000);

    private ZIndexRanges() {
    }
}
