package com.soldario.aiCharts.Enums;

/**
 * Alignment of an element inside the space given to it: layout elements (legends, titles), labels,
 * strip line texts and annotations. Near is left/top, Far is right/bottom, Stretch fills the whole
 * space (layout elements only; text alignment treats it as Near).
 */
public enum Alignment {
    /**
     * In LayoutUtils, Stretch ignores the element's own size on that side.
     */
    Near, Center, Far, Stretch;
}
