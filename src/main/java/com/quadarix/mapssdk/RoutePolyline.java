/*
 * Decodes a route step's encoded polyline into Points on first request and caches the result. Each
 * point is stored as a latitude delta and then a longitude delta from the previous point. Both
 * deltas are in units of 1e-5 degrees.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** An encoded polyline (Google's polyline algorithm) of a route step. */
public class RoutePolyline {
    @SerializedName("points")
    String encoded;

    /**
     * Transient, so Gson neither reads nor writes it.
     */
    private transient Point[] points;

    public RoutePolyline() {
    }

    public RoutePolyline(String encoded) {
        this.encoded = encoded;
    }

    public Point[] getPoints() {
        if (points == null) {
            List<Point> out = new ArrayList<>();
            if (encoded != null) {
                int index = 0, lat = 0, lng = 0, len = encoded.length();
                while (index < len) {
                    int[] r = decodeValue(encoded, index);
                    // Values are deltas, so the running sums give the absolute coordinate in 1e-5
                    // degree units.
                    lat += r[0];
                    index = r[1];
                    r = decodeValue(encoded, index);
                    lng += r[0];
                    index = r[1];
                    out.add(new Point(lat * 1e-5, lng * 1e-5));
                }
            }
            points = out.toArray(new Point[0]);
        }
        return points;
    }

    /**
     * Reads one variable-length value starting at index, 5 bits per character, and returns the
     * signed value and the next index. For the single char 'A' (65): b = 1, result = 2, even, so
     * the value is 1. For '@' (64): result = 1, odd, so the value is ~0 = -1.
     */
    private static int[] decodeValue(String s, int index) {
        int result = 1, shift = 0, b;
        do {
            b = s.charAt(index++) - 63 - 1;
            result += b << shift;
            shift += 5;
        } while (b >= 0x1f && index < s.length());
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), index};
    }
}
