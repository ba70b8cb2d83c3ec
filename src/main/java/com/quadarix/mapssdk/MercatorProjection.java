/*
 * Maps a LatLng onto a unit-square world point with the spherical Mercator formulas, then
 * multiplies by scale factors that the constructor sets to 1.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

final class MercatorProjection {

    final double scaleX;
    final double scaleY;


    //------ Constructors
    MercatorProjection() {
        this.scaleX = 1.0;
        this.scaleY = 1.0;
    }


    //------ Public methods
    final WorldPoint toPoint( LatLng latLng ) {
        double x = 0.5 + (latLng.longitude / 360);
        double sinLatitude = Math.sin(Math.toRadians(latLng.latitude));
        // Latitude 0 gives y of 0.5, and northern latitudes give smaller y.
        double y = 0.5 - ((Math.log((1 + sinLatitude) / (1 - sinLatitude)) * 0.5) / (2 * Math.PI));

        x *= this.scaleX;
        y *= this.scaleX;

        return new WorldPoint(x, y);
    }
}
