package com.quadarix.mapssdk;

/**
 * Small numeric helpers of the map rendering.
 */
final class MathUtil {

    private MathUtil() {
    }

    /**
     * Clamps an alpha percentage (0..100) held in a signed byte; a negative value is one that
     * wrapped above 127, so it is treated as too large.
     */
    static byte clamp(byte alpha) {
        // For example, (byte) 200 is -56, so it clamps to 100 just as 101 does.
        return (alpha < 0 || alpha > 100) ? (byte) 100 : alpha;
    }

    static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * @return true if the point (x, y) lies inside the width x height rectangle shrunk by margin
     * on every side
     */
    static boolean isInsideBounds(int x, int y, int width, int height, int margin) {
        // Edges count as inside. A margin over half the width or height leaves no point inside.
        return x >= margin && y >= margin && x <= width - margin && y <= height - margin;
    }
}
