package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/** A route: its legs, and the restrictions (avoids) it was computed with. */
public class Route {
    List<RouteLeg> legs;
    String[] restrictions;

    public Route(List<RouteLeg> legs) {
        // A null list becomes an empty one, so legs are never null.
        this.legs = legs != null ? legs : new ArrayList<RouteLeg>();
        // A leg built step by step (the offline router's) takes its path from its steps
        for (RouteLeg leg : this.legs) {
            // Only an empty geometry is rebuilt. A leg whose geometry is null is left as it is.
            if (leg.getGeometry() != null && leg.getGeometry().isEmpty()) leg.setPathFromSteps();
        }
    }

    public List<RouteLeg> getLegs() {
        return legs;
    }
}
