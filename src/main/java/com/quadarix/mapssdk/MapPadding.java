package com.quadarix.mapssdk;

/**
 * The padding (pixels) the app keeps free around the map's edges; the watermark and the camera
 * moves keep clear of it.
 */
class MapPadding {
    final int start;
    final int top;
    final int end;
    final int bottom;

    /**
     * All four sides are in pixels and are fixed once the object is built.
     */
    MapPadding(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }
}
