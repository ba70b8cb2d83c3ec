package com.soldario.aiCharts.Base;

import android.graphics.Color;

/**
 * Colours given to series that have no colour of their own, in series order (repeating).
 */
public class ChartPalette {

    /** the default colours, readable on the chart's dark background */
    private static final int[] c_defaultColors = new int[] {
            Color.rgb(0x4f, 0x9b, 0xea), Color.rgb(0xf2, 0x8e, 0x2b), Color.rgb(0x5c, 0xc2, 0x6b),
            Color.rgb(0xe1, 0x57, 0x59), Color.rgb(0xb0, 0x7a, 0xd8), Color.rgb(0xed, 0xc9, 0x48),
            Color.rgb(0x76, 0xb7, 0xb2), Color.rgb(0xff, 0x9d, 0xa7) };

    private final int[] m_colors;

    public ChartPalette() {
        this(c_defaultColors);
    }

    public ChartPalette(int... colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("colors");
        }
        // The array is copied, so later changes to the caller's array leave the palette as it is.
        m_colors = colors.clone();
    }

    /**
     * Colour for the item at that index; the palette repeats.
     */
    public int getColor(int index) {
        // With 8 colours, index 9 gives colour 1. An index of -1 also gives colour 1.
        return m_colors[Math.abs(index) % m_colors.length];
    }
}
