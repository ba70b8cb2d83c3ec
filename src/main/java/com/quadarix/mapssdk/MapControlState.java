package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.QuadaRixException;

final class MapControlState {
    MapControl mapControl;
    MapPadding padding;
    boolean enabled;
    PoiHighlight highlightColor;
    MapStyle mapStyle;
    boolean highlighted;

    MapControlState(final MapControl mapControl) {
        this.enabled = true;
        this.highlightColor = new PoiHighlight(QuadaRix.getHighLightColor(), mapControl.selectionCallbacks);
        this.padding = new MapPadding(0, 0, 0, 0);
        this.mapControl = mapControl;
    }

    /**
     * Throws only in developer mode; otherwise a late call passes silently.
     */
    static void checkNotInitialized() {
        if (dbglog.isDeveloperMode()) {
            throw new QuadaRixException(
                    dbglog.GENERAL_TAG + "Must be invoked BEFORE calling MapControl.init()");
        }
    }
}
