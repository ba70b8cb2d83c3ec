package com.soldario.aiCharts.Base;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /** value limited to min..max; when min is above max, min wins */
    public static int clamp(int value, int min, int max) {
        // Example: clamp(5, 10, 0) gives 10, because min is applied last.
        return Math.max(min, Math.min(value, max));
    }

    /** value limited to min..max; when min is above max, min wins */
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }
}
