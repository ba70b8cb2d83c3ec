/*
 * Holds a solution's buildings and finds them by admin id (case-insensitive, first match), by
 * bounding-box overlap with a view area, or as the best match for a camera target.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/** The buildings of the solution. */
public class BuildingCollection {
    List<Building> buildings;

    public BuildingCollection(List<Building> buildings) {
        // A null list becomes empty, so the loops below never need a null check.
        this.buildings = buildings != null ? buildings : new ArrayList<Building>();
    }

    public Building getBuildingByAdminId(String adminId) {
        if (adminId == null) return null;
        for (Building b : buildings) {
            if (adminId.equalsIgnoreCase(b.getAdministrativeId())) return b;
        }
        return null;
    }

    /** Buildings whose bounding box intersects the bounds. */
    public List<Building> getBuildingsInBounds(LatLngBounds bounds) {
        List<Building> out = new ArrayList<>();
        for (Building b : buildings) {
            LatLngBounds bb = b.getLatLngBoundingBox();
            if (bb != null && intersects(bb, bounds)) out.add(b);
        }
        return out;
    }

    static boolean intersects(LatLngBounds a, LatLngBounds b) {
        // Edges are inclusive: boxes with latitudes 10..20 and 20..30 count as intersecting
        // because 10 <= 30 and 20 >= 20.
        return a.southwest.latitude <= b.northeast.latitude && a.northeast.latitude >= b.southwest.latitude
                && a.southwest.longitude <= b.northeast.longitude && a.northeast.longitude >= b.southwest.longitude;
    }

    /** The building containing the target, else the one whose bounds' center is nearest to it. */
    public static Building getBuildingClosestToCameraTarget(LatLng target, List<Building> candidates) {
        if (candidates == null || candidates.isEmpty()) return null;
        Point p = new Point(target);
        Building best = null;
        double bestDist = Double.MAX_VALUE;
        for (Building b : candidates) {
            // Containment wins at once in list order, even over a building checked earlier whose
            // center is nearer; buildings without a bounding box can still match here but are
            // skipped for distance.
            if (b.isInside(p)) return b;
            LatLngBounds bb = b.getLatLngBoundingBox();
            if (bb == null) continue;
            double d = SphericalUtil.computeDistanceBetween(target, bb.getCenter());
            // Strict less-than keeps the earlier building when distances are equal.
            if (d < bestDist) {
                bestDist = d;
                best = b;
            }
        }
        return best;
    }
}
