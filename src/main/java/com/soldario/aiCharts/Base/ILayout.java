package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Layout contract of the chart's elements (areas, legends, titles).
 */
interface ILayout {

    /**
     * measure writes its size into the given point rather than returning one, so the caller's
     * point gets changed.
     */
    interface IElement {
        /**
         * Measures the element in the given space; elements that have a size report it back in
         * the same point.
         */
        void measure(Point availableSize);

        /**
         * Places the element inside the given rectangle.
         */
        void layout(Rect availableRect);
    }
}
