package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.QuadaRixException;

class MapControlState {
    MapControl mapControl;
    MapPadding padding;
    boolean enabled;
    PoiHighlight highlightColor;
    MapStyle mapStyle;
    boolean highlighted;
    boolean showBranding = true;
    boolean watermarkEnabled;
    boolean moveCameraOnSelect = true;

    MapControlState(final MapControl mapControl) {
        this.enabled = true;
        this.highlightColor = new PoiHighlight(QuadaRix.getHighLightColor(), mapControl.selectionCallbacks);
        this.padding = new MapPadding(0, 0, 0, 0);
        this.mapControl = mapControl;
    }

    /**
     * True in the states where the map shows data (4 map, 5 navigation, 6 search, 7 route).
     */
    static boolean isActive(int state) {
        return state >= 4 && state <= 7;
    }

    /**
     * True where markers may be changed on the map: the active states.
     */
    static boolean isUpdatable(int state) {
        return isActive(state);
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
