package com.soldario.aiCharts.Base;

import android.graphics.RectF;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Places boxes inside rectangles.
 */
final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Places a box of width x height inside the rectangle by the alignments and writes it to
     * result (which may be the rectangle itself). Near is left/top, Far right/bottom, Stretch
     * takes the rectangle's size on that side.
     */
    static void layoutInsideRect(RectF rect, int width, int height, Alignment horizontal, Alignment vertical, RectF result) {
        // All four edges are read before anything is written, so result may be the same object as
        // rect.
        final float left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;
        float l, t, r, b;

        // A box larger than the rectangle is not shrunk; it sticks out past one edge, or past both
        // when centred. Stretch ignores the box's own size.
        switch (horizontal) {
            case Near:
                l = left;
                r = left + width;
                break;
            case Far:
                r = right;
                l = right - width;
                break;
            case Stretch:
                l = left;
                r = right;
                break;
            case Center:
            default:
                // Example: rect 0..100 and width 40 give 30..70. An odd difference leaves half
                // pixels.
                l = (left + right - width) / 2f;
                r = l + width;
                break;
        }

        switch (vertical) {
            case Near:
                t = top;
                b = top + height;
                break;
            case Far:
                b = bottom;
                t = bottom - height;
                break;
            case Stretch:
                t = top;
                b = bottom;
                break;
            case Center:
            default:
                t = (top + bottom - height) / 2f;
                b = t + height;
                break;
        }

        result.set(l, t, r, b);
    }
}
