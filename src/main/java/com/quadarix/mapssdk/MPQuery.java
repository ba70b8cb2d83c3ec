/*
 * Holds a free-text query, an optional point to search near and an optional list of properties to
 * search. It also builds the matching MIQuery used by the native search.
 */
package com.quadarix.mapssdk;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MIQuery;

import java.util.ArrayList;
import java.util.List;

/** A free-text location query, optionally near a point and restricted to some properties. */
public class MPQuery {
    String query;
    Point near;
    List<String> queryProperties;
    MIQuery nativeQuery;

    public MPQuery() {
        nativeQuery = new MIQuery();
    }

    MPQuery(Builder b) {
        query = b.query;
        near = b.near;
        queryProperties = b.queryProperties;
        // A null near point becomes a null coordinate, and null properties become an empty list.
        nativeQuery = new MIQuery(query, near != null ? near.toMICoordinate() : null,
                queryProperties != null ? queryProperties : new ArrayList<String>());
    }

    /** The parts that are set, e.g. "query,near". */
    final String describe() {
        // Example: query "cafe" with near set gives "query,near," and the last comma is then cut
        // to "query,near". With nothing set, the result is "".
        StringBuilder sb = new StringBuilder();
        if (query != null && !query.isEmpty()) sb.append("query,");
        if (near != null) sb.append("near,");
        if (queryProperties != null && !queryProperties.isEmpty()) sb.append("queryProperties,");
        if (sb.length() > 0) sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public static class Builder {
        String query;
        Point near;
        List<String> queryProperties;

        /**
         * The query copies the builder's field values as they stand when build is called.
         */
        public MPQuery build() {
            return new MPQuery(this);
        }
    }
}
