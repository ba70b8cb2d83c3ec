package com.quadarix.mapssdk;

import android.graphics.Color;

/**
 * The outline drawn around the selected location's area. The app sets fillColor,
 * outlineStrokeColor, outlineStrokeWidth and zoomLevel; update() copies them to the values the
 * overlay draws with (strokeColor, strokeWidth, minZoom) and asks the overlay to restyle.
 */
final class PoiHighlight {
    boolean enabled = true;
    int fillColor;
    int outlineStrokeColor;
    float outlineStrokeWidth = 2f;
    float zoomLevel = 18f;

    /**
     * These are the values drawn with. They change only in apply(), so edits to the settings above
     * take effect only after update().
     */
    int strokeColor;
    float strokeWidth;
    float minZoom;

    private final SelectionCallbacks selectionCallbacks;

    PoiHighlight(int color, SelectionCallbacks selectionCallbacks) {
        this.selectionCallbacks = selectionCallbacks;
        this.outlineStrokeColor = color;
        // the fill is the outline color at a quarter of its opacity
        this.fillColor = Color.argb(Color.alpha(color) / 4, Color.red(color), Color.green(color), Color.blue(color));
        // Fills the drawn values at once. A highlight that is never updated draws with the
        // constructor's color, a width of 2 and a min zoom of 18.
        apply();
    }

    private void apply() {
        strokeColor = outlineStrokeColor;
        strokeWidth = outlineStrokeWidth;
        minZoom = zoomLevel;
    }

    /**
     * Applies the changed settings and redraws the highlight of the current selection.
     */
    void update() {
        apply();
        // Without callbacks, the values are applied but no redraw is requested.
        if (selectionCallbacks != null) {
            // request 2: rebuild the polygon style from the highlight settings
            selectionCallbacks.updateSelectedPOI(2);
        }
    }
}
