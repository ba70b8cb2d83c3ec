/*
 * A GeoJSON MultiPolygon that lazily splits its coordinates into PolygonGeometry parts. It derives
 * its box, position, area, distance and point-inside answers from those parts. The parts, position
 * and area are cached in transient fields, which Gson neither reads nor writes, and clearCache
 * resets them.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

/**
 * A GeoJSON MultiPolygon: coordinates[polygon][ring][point] = [lng, lat].
 */
public class MultiPolygonGeometry extends Geometry {
    @SerializedName("coordinates")
    protected double[][][][] coordinates;

    @SerializedName("bbox")
    protected double[] bbox;

    /**
     * Built on first use from coordinates. Rebuild it through clearCache after the coordinates
     * change.
     */
    private transient PolygonGeometry[] polygons;
    private transient Point position;
    /**
     * -1 marks an area that has not been computed yet.
     */
    private transient float area = -1f;

    public MultiPolygonGeometry() {
        iType = TYPE_MULTIPOLYGON;
        type = "MultiPolygon";
    }

    public MultiPolygonGeometry(double[][][][] coordinates) {
        this();
        this.coordinates = coordinates;
    }

    PolygonGeometry[] getPolygons() {
        if (polygons == null) {
            // There is one part per outer array entry, each with its own box computed from all of
            // its rings.
            polygons = new PolygonGeometry[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                PolygonGeometry p = new PolygonGeometry();
                double[][][] rings = coordinates[i];
                p.setCoordinates(rings);
                p.setBBox(bboxOf(rings));
                polygons[i] = p;
            }
        }
        return polygons;
    }

    private static double[] bboxOf(double[][][] rings) {
        // Starting from the extreme values lets the first point set all four sides. Example:
        // points [1,2] and [3,-1] give [1,-1,3,2], in the order west, south, east, north.
        double w = Double.MAX_VALUE, s = Double.MAX_VALUE, e = -Double.MAX_VALUE, n = -Double.MAX_VALUE;
        for (double[][] ring : rings) {
            for (double[] c : ring) {
                w = Math.min(w, c[0]);
                e = Math.max(e, c[0]);
                s = Math.min(s, c[1]);
                n = Math.max(n, c[1]);
            }
        }
        return new double[]{w, s, e, n};
    }

    public double[] getBBox() {
        // A bbox read from JSON is kept as is. Otherwise it is the union of the parts' boxes.
        if (bbox == null) {
            double[] all = null;
            for (PolygonGeometry p : getPolygons()) {
                double[] b = p.getBBox();
                if (all == null) {
                    // It is cloned so that widening the union never changes a part's own box.
                    all = b.clone();
                } else {
                    all[0] = Math.min(all[0], b[0]);
                    all[1] = Math.min(all[1], b[1]);
                    all[2] = Math.max(all[2], b[2]);
                    all[3] = Math.max(all[3], b[3]);
                }
            }
            bbox = all;
        }
        return bbox;
    }

    /** The position of the largest polygon. */
    public Point getPosition() {
        if (position == null) {
            PolygonGeometry largest = null;
            for (PolygonGeometry p : getPolygons()) {
                // On equal areas, the earlier part is kept.
                if (largest == null || p.getArea() > largest.getArea()) largest = p;
            }
            position = largest != null ? largest.getPosition() : null;
        }
        return position;
    }

    public float getArea() {
        if (area < 0f) {
            float sum = 0f;
            // This is the plain sum of the parts' areas.
            for (PolygonGeometry p : getPolygons()) sum += p.getArea();
            area = sum;
        }
        return area;
    }

    public LatLngBounds getLatLngBounds() {
        double[] b = getBBox();
        // The box holds [west, south, east, north], so the southwest corner is (b[1], b[0]).
        return new LatLngBounds(new LatLng(b[1], b[0]), new LatLng(b[3], b[2]));
    }

    /** Distance (squared, as for polygons) from the position to the nearest edge of the polygons. */
    final float computeDistance(LatLng latLng) {
        // This stays Float.MAX_VALUE when there are no parts.
        float best = Float.MAX_VALUE;
        for (PolygonGeometry p : getPolygons()) {
            best = Math.min(best, p.computeSquaredDistance(latLng));
        }
        return best;
    }

    @Override
    public boolean isInside(LatLng latLng) {
        for (PolygonGeometry p : getPolygons()) {
            if (p.isInside(latLng)) return true;
        }
        return false;
    }

    @Override
    MICoordinateBounds toMICoordinateBounds() {
        double[] b = getBBox();
        // This passes northeast (b[3], b[2]) first, then southwest.
        return new MICoordinateBounds(new MICoordinate(b[3], b[2]), new MICoordinate(b[1], b[0]));
    }

    @Override
    void clearCache() {
        polygons = null;
        position = null;
        area = -1f;
    }
}
