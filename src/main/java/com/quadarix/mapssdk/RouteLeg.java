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
        // A null step list becomes empty, so setPathFromSteps can iterate over it.
        setSteps(steps != null ? steps : new ArrayList<RouteStep>());
        setStartLocation(new RouteCoordinate(startPoint));
        setEndLocation(new RouteCoordinate(endPoint));
        setDistance(new RouteProperty(distance));
        setDuration(new RouteProperty(duration));
    }

    /** The leg's path is its steps' paths, from the first point to the last; distance and duration stay. */
    void setPathFromSteps() {
        List<RouteCoordinate> path = new ArrayList<>();
        for (RouteStep step : getSteps()) path.addAll(step.getGeometry());
        // With no step points, the leg keeps its geometry and its start and end locations.
        if (path.isEmpty()) return;
        setGeometry(path);
        // Start and end become the first and last path points, replacing the ones given at
        // construction.
        setStartLocation(path.get(0));
        setEndLocation(path.get(path.size() - 1));
    }

    public void setDistance(RouteProperty distance) {
        setDistanceProperty(distance);
    }

    public void setDuration(RouteProperty duration) {
        setDurationProperty(duration);
    }
}
