/*
 * Maps a heading change, or an index, to one of eight turn names.
 */
package com.quadarix.mapssdk;

/** Turn instructions from the change of heading between two segments (degrees, 0..360 clockwise). */
final class Maneuver {
    private static final String[] NAMES = {"straight", "turn-slight-right", "turn-right", "turn-sharp-right",
            "uturn-right", "turn-sharp-left", "turn-left", "turn-slight-left"};

    private Maneuver() {
    }

    static String getManeuver(float heading) {
        // This folds any float into 0..360. For example, -30 gives 330, which is turn-slight-left.
        float h = ((heading % 360) + 360) % 360;
        if (h < 22.5f || h >= 337.5f) return NAMES[0];
        if (h < 67.5f) return NAMES[1];
        if (h < 112.5f) return NAMES[2];
        if (h < 157.5f) return NAMES[3];
        if (h < 202.5f) return NAMES[4];
        if (h < 247.5f) return NAMES[5];
        if (h < 292.5f) return NAMES[6];
        return NAMES[7];
    }

    static String getManeuver(int index) {
        // The index wraps both ways, so -1 gives NAMES[7], turn-slight-left, and 8 gives straight.
        return NAMES[((index % NAMES.length) + NAMES.length) % NAMES.length];
    }
}
