/*
 * Resolves a map tap to a location when run. It converts the tapped LatLng to screen space, builds
 * a 48dp square around it and asks QuadaRix for locations in that extent. It keeps those that are
 * large enough, contain the tap and have a parentId present in locationsByKey, then orders them.
 * The result goes first to the map click listener and, unless that listener consumes it, the best
 * match goes to the location listener.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LocationTapTask implements Runnable {
    LatLng latLng;
    SparseArray<MPLocation> locationsByKey;
    Projection projection;
    OnLocationSelectedListener locationListener;
    Context context;
    int radius;
    OnMapClickListener mapClickListener;

    @Override
    public final void run() {

        if (this.context == null) {
            return;
        }

        Point c = this.projection.toScreenLocation(this.latLng);
        // sides is half of 48dp in pixels. If dpToPx(48) is 96, sides is 48 and the square runs 48
        // px each way from the tap.
        int sides = DisplayDensity.dpToPx(48) >> 1;

        Point topRight = new Point(c.x + sides, c.y - sides);
        Point bottomLeft = new Point(c.x - sides, c.y + sides);

        LatLng topRightMercLatLng = this.projection.fromScreenLocation(topRight);
        LatLng bottomLeftMercLatLng = this.projection.fromScreenLocation(bottomLeft);

        // If either corner can't be mapped back to a LatLng, the task ends without calling either
        // listener.
        if (topRightMercLatLng == null || bottomLeftMercLatLng == null) {
            return;
        }

        MapExtend tapExtent = new MapExtend(bottomLeftMercLatLng, topRightMercLatLng);
        List<MPLocation> locations = QuadaRix.getInstance().getLocationsInExtent(tapExtent, this.radius);

        // A location's geometry area must be strictly above this share of the tap square. For
        // example, an extent area of 1000 gives a threshold of about 340.28.
        float minArea = (float) tapExtent.area() * 0.3402778F;

        final List<MPLocation> selected = new ArrayList<MPLocation>(locations.size());
        if (!locations.isEmpty()) {
            // The loop walks the results from the end; this order only matters for ties after
            // sorting.
            for (int i = locations.size(); --i >= 0; ) {
                MPLocation location = locations.get(i);
                if (locationsByKey.get(location.parentId) != null &&
                        location.getGeometryArea() > minArea &&
                        location.getGeometry().isInside(latLng)) {
                    selected.add(location);
                }
            }
        }

        if (!selected.isEmpty()) {
            // Locations containing the tap come first, then those at a smaller distance.
            // Collections.sort is stable, so ties keep their order in selected.
            Collections.sort(selected, (lhs, rhs) -> {
                Geometry lhsGeom = lhs.getGeometry();
                Geometry rhsGeom = rhs.getGeometry();

                boolean lhsInside = lhsGeom.isInside(LocationTapTask.this.latLng);
                boolean rhsInside = rhsGeom.isInside(LocationTapTask.this.latLng);
                if (lhsInside != rhsInside) {
                    return lhsInside ? -1 : 1;
                }

                float lhsDistance;
                if (lhsGeom instanceof MultiPolygonGeometry) {
                    lhsDistance = ((MultiPolygonGeometry) lhsGeom).computeDistance(latLng);
                } else {
                    // Multipolygon distances are squared too, so both kinds are compared as
                    // squared distances.
                    lhsDistance = ((PolygonGeometry) lhsGeom).computeSquaredDistance(latLng);
                }

                float rhsDistance;
                if (rhsGeom instanceof MultiPolygonGeometry) {
                    rhsDistance = ((MultiPolygonGeometry) rhsGeom).computeDistance(latLng);
                } else {
                    rhsDistance = ((PolygonGeometry) rhsGeom).computeSquaredDistance(latLng);
                }

                if( lhsDistance < rhsDistance ) {
                    return -1;
                } if( lhsDistance > rhsDistance ) {
                    return 1;
                }

                return 0;
            });

        }

        if(mapClickListener != null) {
            // The click listener gets null rather than an empty list. Returning true consumes the
            // tap, so no location is selected.
            List<MPLocation> clickedLocations = selected.isEmpty() ? null : selected;
            if( this.mapClickListener.onMapClick(this.latLng, clickedLocations)){
                return;
            }
        }

        if( selected.isEmpty() ) {
            return;
        }

        MPLocation location = selected.get(0);
        if (location != null) {
            this.locationListener.onLocationSelected(location);
        }
    }

    /**
     * locationType is stored as radius and passed to getLocationsInExtent.
     */
    LocationTapTask(LatLng latLng, Projection projection, OnLocationSelectedListener locationListener, Context context, int locationType, SparseArray<MPLocation> locations, OnMapClickListener mapClickListener) {
        this.latLng = latLng;
        this.projection = projection;
        this.locationListener = locationListener;
        this.context = context;
        this.radius = locationType;
        this.locationsByKey = locations;
        this.mapClickListener = mapClickListener;
    }
}
