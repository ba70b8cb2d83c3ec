package com.quadarix.mapssdk;

/** A point in projected (unit square Mercator) coordinates. */
final class WorldPoint {
    double x;
    double y;

    WorldPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
