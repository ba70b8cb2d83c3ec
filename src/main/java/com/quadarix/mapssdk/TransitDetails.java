package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** Public transport details of a route step (stops, line, headsign). */
public class TransitDetails {
    @SerializedName("arrival_stop")
    RouteCoordinate arrivalStop;
    @SerializedName("departure_stop")
    RouteCoordinate departureStop;
    @SerializedName("headsign")
    String headsign;
    @SerializedName("num_stops")
    int numStops;
}
