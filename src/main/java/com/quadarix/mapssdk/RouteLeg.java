package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/** A leg of a route: steps on one floor / of one kind, with total distance (m) and duration (s). */
public class RouteLeg extends RouteStep {
    boolean isQuadaRix;

    public RouteLeg() {
        super();
    }

    public RouteLeg(float distance, float duration, Point startPoint, Point endPoint, List<RouteStep> steps) {
        super();
        setSteps(steps != null ? steps : new ArrayList<RouteStep>());
        setStartLocation(new RouteCoordinate(startPoint));
        setEndLocation(new RouteCoordinate(endPoint));
        setDistance(new RouteProperty(distance));
        setDuration(new RouteProperty(duration));
    }

    public void setDistance(RouteProperty distance) {
        setDistanceProperty(distance);
    }

    public void setDuration(RouteProperty duration) {
        setDurationProperty(duration);
    }
}
