/*
 * Holds the venues and answers lookups on them. An id map gives direct hits, and linear
 * case-insensitive scans cover names and graph ids. Spatial queries rely on each venue's cached
 * bounding box. The map is built from the list, so rebuildVenuesIds must run after the list
 * changes; otherwise id lookups miss new venues.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The venues of the solution with an id lookup that is rebuilt after updates. */
public class VenueCollection {
    ArrayList<Venue> venues;
    HashMap<String, Venue> venuesIds = new HashMap<>();
    private volatile boolean updating;

    public VenueCollection(ArrayList<Venue> venues) {
        // A null list becomes an empty one, so every method can iterate without a null check.
        this.venues = venues != null ? venues : new ArrayList<Venue>();
        rebuildVenuesIds();
    }

    final void rebuildVenuesIds() {
        // Built in a local map and assigned in one step. Venues with a null id are left out, and
        // for duplicate ids the later venue in the list wins.
        HashMap<String, Venue> ids = new HashMap<>(venues.size());
        for (Venue v : venues) {
            if (v.getId() != null) ids.put(v.getId(), v);
        }
        venuesIds = ids;
    }

    final void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** By id, name or graph id. */
    public Venue getVenue(String key) {
        if (key == null) return null;
        // An exact, case-sensitive id match comes first; otherwise the first venue in list order
        // whose name or graph id matches case-insensitively.
        Venue v = venuesIds.get(key);
        if (v != null) return v;
        for (Venue venue : venues) {
            if (key.equalsIgnoreCase(venue.name) || key.equalsIgnoreCase(venue.graphId)) return venue;
        }
        return null;
    }

    public Venue getVenueByName(String name) {
        if (name == null) return null;
        for (Venue venue : venues) {
            if (name.equalsIgnoreCase(venue.name)) return venue;
        }
        return null;
    }

    public Venue getDefaultVenue() {
        // The first venue in list order, or null when there are none.
        return venues.isEmpty() ? null : venues.get(0);
    }

    public List<Venue> getVenuesInBounds(LatLngBounds bounds) {
        List<Venue> out = new ArrayList<>();
        for (Venue v : venues) {
            LatLngBounds bb = v.getLatLngBoundingBox();
            // Venues without geometry have no bounding box and are never returned.
            if (bb != null && BuildingCollection.intersects(bb, bounds)) out.add(v);
        }
        return out;
    }

    public static Venue getVenueClosestToCameraTarget(LatLng target, List<Venue> candidates) {
        if (candidates == null || candidates.isEmpty()) return null;
        Point p = new Point(target);
        Venue best = null;
        double bestDist = Double.MAX_VALUE;
        for (Venue v : candidates) {
            // A venue that contains the target is returned at once, even if a later candidate's
            // centre is nearer.
            if (v.isInside(p)) return v;
            LatLngBounds bb = v.getLatLngBoundingBox();
            if (bb == null) continue;
            // Otherwise the candidates are ranked by distance from the target to the centre of
            // their box. With centres 100 m and 40 m away, the second wins; the strict < keeps the
            // earlier venue on a tie.
            double d = SphericalUtil.computeDistanceBetween(target, bb.getCenter());
            if (d < bestDist) {
                bestDist = d;
                best = v;
            }
        }
        // Null when no candidate contains the target and none has a bounding box.
        return best;
    }
}
