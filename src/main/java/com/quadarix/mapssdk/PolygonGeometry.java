package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIPolygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Polygon geometry.
 */

public class PolygonGeometry extends Geometry {

    @SerializedName("coordinates")
    protected double[][][] coordinates;

    @SerializedName("bbox")
    protected double[] bbox;

    private Point point;
    private List<List<Point>> points;
    private List<List<LatLng>> gmsPath;
    private LatLngBounds latLngBounds;
    private MICoordinateBounds miCoordinateBounds;
    private MIPolygon miPolygon;
    protected float area;
    private FastSphericalUtils sphericalUtils;

    /**
     * iType 4 marks this geometry as a polygon. An area of -1 means not yet computed.
     */
    public PolygonGeometry() {
        // Polygon geometry type
        iType = 4;
        area = -1f;
    }

    public double[][][] getCoordinates() {
        return coordinates;
    }

    public double[] getBBox() {
        return bbox;
    }

    /**
     * Built lazily and cached until clearCache. Coordinates are stored [lng, lat], so index 1
     * becomes the latitude.
     */
    public List<List<LatLng>> getGMSPath() {

        if ( gmsPath == null ) {
            // Throws if coordinates is null; callers must set it first.
            gmsPath = new ArrayList<List<LatLng>>( coordinates.length );

            for (double[][] ring : coordinates ) {
                List<LatLng> r = new ArrayList<LatLng>( ring.length );
                for  (double[] loc : ring ) {
                    r.add(new LatLng(loc[1], loc[0]));
                }
                gmsPath.add(r);
            }
        }

        return gmsPath;
    }

    /**
     * Cached like the GMS path, and also converted from [lng, lat] order.
     */
    public List<List<Point>> getPoints() {

        if ( points == null ) {
            points = new ArrayList<List<Point>>( coordinates.length );

            for (double[][] ring : coordinates ) {
                List<Point> r = new ArrayList<Point>( ring.length );
                for  (double[] loc : ring ) {
                    r.add(new Point(loc[1], loc[0]));
                }
                points.add(r);
            }
        }

        return points;
    }

    /**
     * Cached values derive from the coordinates, so they are dropped on every change.
     */
    public void setCoordinates( double[][][] coordinates ) {
        this.coordinates = coordinates;
        clearCache();
    }

    public void setBBox( double[] coordinates ) {
        this.bbox = coordinates;
        clearCache();
    }

    /**
     * Returns null when no bbox is set; otherwise a boxed copy in the same order.
     */
    public List<Double>  getBBoxAsList() {
        if (bbox == null) return null;
        List<Double> bbox = new ArrayList<>(this.bbox.length);

        for (double coord : this.bbox) bbox.add(coord);

        return bbox;
    }

    /**
     * The position is the plain mean of the outer ring's vertices, not the area centroid. A closed
     * ring that repeats its first vertex counts that vertex twice.
     */
    public Point getPosition() {

        if ( point == null ) {
            //Calculate center
            double lngSum=0, latSum=0;

            // Ring 0 is the outer boundary; later rings are holes.
            double[][] outmostRing = coordinates[0];

            if  ( outmostRing == null || outmostRing.length == 0 ) return null;

            for ( double[] c : outmostRing ) {
                latSum += c[1];
                lngSum += c[0];
            }

            // Averages by multiplying by the reciprocal, e.g. 4 vertices give 0.25.
            double invLength = 1.0 / outmostRing.length;
            latSum = latSum * invLength;
            lngSum = lngSum * invLength;

            point = new Point(latSum, lngSum);
        }

        return point;
    }

    /**
     * Bounds come from the outer ring only, since holes lie inside it. The 1000 and -1000 seeds
     * are beyond any valid degree value.
     */
    public LatLngBounds getLatLngBounds() {

        if ( latLngBounds == null ) {

            //Calculate latLngbounds
            double minLng = 1000, maxLng = -1000;
            double minLat = 1000, maxLat = -1000;

            double[][] outmostRing = coordinates[0];

            for ( double[] c : outmostRing ) {
                double lng = c[0];
                double lat = c[1];

                if (lng < minLng) minLng = lng;
                if (lng > maxLng) maxLng = lng;
                if (lat < minLat) minLat = lat;
                if (lat > maxLat) maxLat = lat;
            }

            LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();

            latLngBoundsBuilder.include(new LatLng(minLat, minLng));
            latLngBoundsBuilder.include(new LatLng(maxLat, maxLng));

            latLngBounds =  latLngBoundsBuilder.build();
        }

        return latLngBounds;
    }

    /**
     * Checks whether a specified coordinate is contained in this polygon.
     * @param lat Latitude of coordinate to check
     * @param lon Longitude of coordinate to check
     * @return true, if specified coordinate is contained in this polygon.
     */

    private boolean containsPoint(double lat, double lon) {
        // Early exit: Not inside the areas bbox
        if (lat > bbox[3] || lat < bbox[1] || lon > bbox[2] || lon < bbox[0]) return false;

        // ...then use ray-casting to check for exact containment
        final double[][][] rings = coordinates;
        // A point counts as inside when it lies in the outer ring and in no hole.
        boolean isContained = isInsideRing(lat, lon, rings[0]);
        final int n = rings.length;
        if (isContained && n > 1) {
            // Find all holes and make sure the point isn't contained in those - if it is, then remove it from isContained
            int i = 1;
            while (i < n) {
                if (isInsideRing(lat, lon, rings[i++])) {
                    isContained = false;
                    break;
                }
            }
        }
        return isContained;
    }

    /**
     * Checks whether the given coordinate is inside the given ring
     * @param lat Latitude of coordinate to check
     * @param lng Longitude of coordinate to check
     * @param ring A ring of coordinates to check containment in
     * @return true if the coordinate is contained in the ring
     */
    private static boolean isInsideRing(final double lat, final double lng, final double[][] ring) {
        final int rl = ring.length;
        // j starts at the last vertex, so the first edge closes the ring from the last point back
        // to the first.
        int j = rl - 1;
        boolean isInside = false;

        // Use the ray-casting algorithm to determine whether the coordinate is inside the ring
        for (int i = 0; i < rl; ++i) {
            final double[] ringPoint1 = ring[i];
            final double[] ringPoint2 = ring[j];
            final double ringPoint1_lat = ringPoint1[1];
            final double ringPoint1_lng = ringPoint1[0];
            final double ringPoint2_lat = ringPoint2[1];
            final double ringPoint2_lng = ringPoint2[0];
            // The edge spans the point's latitude and the ray towards higher longitude crosses it
            if ((ringPoint1_lat > lat) != (ringPoint2_lat > lat)
                    && lng < (ringPoint2_lng - ringPoint1_lng) * (lat - ringPoint1_lat) / (ringPoint2_lat - ringPoint1_lat) + ringPoint1_lng) {
                isInside = !isInside;
            }
            j = i;
        }

        return isInside;
    }

    /**
     * Find the squared distance to the edge closest to the provided coordinate.
     *
     * @param latLng the point to compute the distance to the edge.
     * @return The squared distance. Returns -1 if the point lies outside the polygon's bounding box
     */
    public float getSquaredDistanceToClosestEdge(final LatLng latLng) {
        // Uses the bbox shortcut, so points outside the box give -1.
        return squaredDistanceToEdge(latLng.latitude, latLng.longitude, true);
    }

    final float computeSquaredDistance(final LatLng latLng) {
        // Skips the bbox shortcut, so a distance is always computed, even far outside the polygon.
        return squaredDistanceToEdge(latLng.latitude, latLng.longitude,false);
    }

    public float getSquaredDistanceToClosestEdge(final Point point) {
        return squaredDistanceToEdge(point.getLat(), point.getLng(), true);
    }

    /**
     * Find the squared distance to the edge closest to the provided coordinate.
     *
     * *NOTE* When shouldBailUnlessContained is set, returns -1 if the point doesn't lie within the area's bounding box.
     *
     * @param inLat the latitude of the point to compute the distance to the edge.
     * @param inLon the longitude of the point to compute the distance to the edge.
     * @param shouldBailUnlessContained whether to check the bounding box first
     * @return The squared distance, or -1 if the bounding box check fails
     */
    private float squaredDistanceToEdge(// Provided latitude
                                        final double inLat,
                                        // Provided longitude
                                        final double inLon,
                                        final boolean shouldBailUnlessContained) {
        boolean segmentFound = false;
        double minSquaredDist = Double.MAX_VALUE;

        // Early exit: Not inside the areas bbox
        if (shouldBailUnlessContained && (inLat > bbox[3] || inLat < bbox[1] || inLon > bbox[2] || inLon < bbox[0])) return -1f;

        // Loop the areas rings and their points
        final double[][][] coords = coordinates;
        int ring = coords.length;
        // The spherical helper is tuned to the query latitude and held in a field so
        // squaredSegmentDistance can use it. This makes the method non-reentrant across threads.
        sphericalUtils = FastSphericalUtils.get().updateReferenceLatitude(inLat);
        while ((--ring) >= 0) {
            int j = coords[ring].length;
            while ((--j) >= 0) {
                double[] point = coords[ring][j];
                // Index 0 pairs with the last vertex, covering the closing edge.
                double[] prevPoint = coords[ring][(j>0) ? j-1 : coords[ring].length-1];
                final double sqDist = squaredSegmentDistance(inLon, inLat, point[0], point[1], prevPoint[0], prevPoint[1]);
                // A negative value means the perpendicular falls outside that segment, and it is
                // ignored.
                if (sqDist >= 0 && sqDist < minSquaredDist) {
                    segmentFound = true;
                    minSquaredDist = sqDist;
                }
            }
        }


        // No segment projection found: fall back to the closest vertex
        if (!segmentFound) {
            ring = coords.length;
            while ((--ring) >= 0) {
                int j = coords[ring].length;
                while ((--j) >= 0) {
                    double[] point = coords[ring][j];
                    // Scaled by 0.25 like segment distances so the two stay comparable.
                    final double sqDist = sphericalUtils.sqrDistance(inLat, inLon, point[1], point[0]) * 0.25;
                    if (sqDist >= 0 && sqDist < minSquaredDist) {
                        minSquaredDist = sqDist;
                    }
                }
            }
        }


        sphericalUtils = null;
        return (float) minSquaredDist;
    }

    /**
     * Works in planar lng/lat. t is the projection of p onto the segment as a fraction of its
     * length. A zero-length segment divides by zero, giving NaN, which fails the range check
     * below.
     */
    private double squaredSegmentDistance(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);

        // Are we within the segment's range?
        if (0 > t || t > 1) return -1;

        // Check distance to nearest endpoint (required, as this isn't a question of the line being infinitely long, but regarded as a segment)
        if (t == 0 || ((x1 == x2) && (y1 == y2))) {
            x2 = x1;
            y2 = y1;
        } else if (t != 1) {
            x2 = x1 + dx * t;
            y2 = y1 + dy * t;
        } // otherwise: t == 1, the end point is the closest

        // Note the argument order: latitude (y) comes before longitude (x).
        return sphericalUtils.sqrDistance(py, px, y2, x2) * 0.25;
    }

    @Override
    public boolean isInside(final LatLng lngLat) {
        return containsPoint(lngLat.latitude, lngLat.longitude);
    }

    public boolean isInside(final Point latLng) {
        return containsPoint(latLng.getLat(), latLng.getLng());
    }

    /**
     * Built from bbox as [minLng, minLat, maxLng, maxLat], giving the corners (maxLat, maxLng) and
     * (minLat, minLng).
     */
    @Override
    final MICoordinateBounds toMICoordinateBounds() {
        return getMiCoordinateBounds();
    }

    final MICoordinateBounds getMiCoordinateBounds() {
        if( miCoordinateBounds == null ) {
            miCoordinateBounds = new MICoordinateBounds(new MICoordinate(bbox[3], bbox[2]), new MICoordinate(bbox[1], bbox[0]));
        }

        return miCoordinateBounds;
    }

    /**
     * Calculate the area of the polygon
     *
     * @return The area of the polygon, or 0.001 if the computed area isn't positive
     */
    public float getArea() {
        if (area < 0f) {
            // Uses the bbox's minimum latitude as the reference latitude.
            area = (float) FastSphericalUtils.get().updateReferenceLatitude(bbox[1]).area(coordinates);
            if (area <= 0f) area = 0.001f;
        }
        return area;
    }

    @Override
    final void clearCache() {
        point = null;
        points = null;
        gmsPath = null;
        latLngBounds = null;
        miCoordinateBounds = null;
        area = -1f;
    }

    @Override
    public String toString() {
        if (dbglog.isDeveloperMode()) {
            return String.format(Locale.ROOT, "BBOX: [%.4f, %.4f, %.4f, %.4f] / a: %.2f", bbox[0], bbox[1], bbox[2], bbox[3],
                    area
            );
        }

        return super.toString();
    }

}
