/*
 * Gson model of a distance matrix reply: each row's elements carry a distance, a duration and a
 * status, and getDuration reads the duration value.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A distance matrix: one row per origin, one element per destination. */
final class DistanceMatrixResponse {
    @SerializedName("rows")
    List<Row> rows;
    @SerializedName("status")
    String status;

    static final class Row {
        @SerializedName("elements")
        List<DistanceMatrixElement> elements;

        List<DistanceMatrixElement> getElements() {
            return elements;
        }
    }

    static final class DistanceMatrixElement {
        @SerializedName("distance")
        RouteProperty distance;
        @SerializedName("duration")
        RouteProperty duration;
        @SerializedName("status")
        String status;

        double getDuration() {
            // A missing duration object yields 0, which callers cannot tell apart from a real zero
            // duration.
            return duration != null ? duration.getValue() : 0;
        }
    }
}
