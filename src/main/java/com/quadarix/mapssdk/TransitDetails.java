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

    public RouteCoordinate getArrivalStop() { return arrivalStop; }
    public RouteCoordinate getDepartureStop() { return departureStop; }
    public String getHeadsign() { return headsign; }
    public int getNumStops() { return numStops; }
}
