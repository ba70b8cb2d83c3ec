package com.quadarix.mapssdk;

/**
 * The map related settings of a MapControl (padding, style, highlight, info window, branding).
 */
final class MapAttributes extends MapControlState {
    final PoiHighlight poiHighlight;
    boolean infoWindowEnabled = true;

    MapAttributes(MapControl mapControl) {
        super(mapControl);
        // Reassigning highlightColor later does not change this final field.
        this.poiHighlight = highlightColor;
    }
}
