package com.quadarix.mapssdk;

/**
 * How floor plan tiles are kept: NONE (always fetched), TEMPORARY (kept while the app runs),
 * PERSISTENT (kept on disk), OFFLINE (only the downloaded data set is used). The levels are the
 * values of the deprecated MapControl.TILE_CACHESCHEME_* constants; a higher level keeps more.
 */
public enum TileCacheStrategy {
    NONE(0),
    TEMPORARY(1),
    PERSISTENT(2),
    OFFLINE(3);

    final int level;

    TileCacheStrategy(int level) {
        this.level = level;
    }

    /**
     * @return the strategy of a MapControl.TILE_CACHESCHEME_* value; PERSISTENT for an unknown one
     */
    static TileCacheStrategy fromValue(int value) {
        // Matches on level, not on ordinal, so the order of the constants may change.
        for (TileCacheStrategy strategy : values()) {
            if (strategy.level == value) {
                return strategy;
            }
        }
        // An unknown value such as 7 falls back to PERSISTENT and does not throw.
        return PERSISTENT;
    }
}
