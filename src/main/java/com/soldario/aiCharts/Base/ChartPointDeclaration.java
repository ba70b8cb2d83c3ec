package com.soldario.aiCharts.Base;

/**
 * Tells which of a point's y values means what for the series' chart type: a spline reads one
 * value (index 0), a range type reads its low value at 0 and its high value at 1.
 */
public final class ChartPointDeclaration {

    public enum Usage {
        YValue, LowValue, HighValue;
    }

    /** index of the plain y value (0 when the type names none, so a single value is read) */
    public final int YValueIndex;

    /** index of the low value, -1 when the type has none */
    public final int LowValueIndex;

    /** index of the high value, -1 when the type has none */
    public final int HighValueIndex;

    /** the number of y values a point needs */
    public final int ValuesCount;

    public ChartPointDeclaration(Usage[] usages) {
        int y = -1, low = -1, high = -1;

        // If a usage is listed twice, its last index wins.
        for (int i = 0; i < usages.length; i++) {
            switch (usages[i]) {
                case YValue:
                    y = i;
                    break;
                case LowValue:
                    low = i;
                    break;
                case HighValue:
                    high = i;
                    break;
            }
        }

        // {LowValue, HighValue} gives YValueIndex 0, LowValueIndex 0, HighValueIndex 1 and
        // ValuesCount 2.
        YValueIndex = y < 0 ? 0 : y;
        LowValueIndex = low;
        HighValueIndex = high;
        // An empty usage list still needs one value.
        ValuesCount = Math.max(1, usages.length);
    }
}
