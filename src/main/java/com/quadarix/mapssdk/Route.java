package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/** A route: its legs, and the restrictions (avoids) it was computed with. */
public class Route {
    List<RouteLeg> legs;
    String[] restrictions;

    public Route(List<RouteLeg> legs) {
        this.legs = legs != null ? legs : new ArrayList<RouteLeg>();
        // A leg built step by step (the offline router's) takes its path from its steps
        for (RouteLeg leg : this.legs) {
            if (leg.getGeometry() != null && leg.getGeometry().isEmpty()) leg.setPathFromSteps();
        }
    }

    public List<RouteLeg> getLegs() {
        return legs;
    }

    public String[] getRestrictions() {
        return restrictions;
    }

    /** Sum of the legs' distances in meters. */
    public float getDistance() {
        float d = 0;
        for (RouteLeg leg : legs) d += leg.getDistance();
        return d;
    }

    /** Sum of the legs' durations. */
    public float getDuration() {
        float d = 0;
        for (RouteLeg leg : legs) d += leg.getDuration();
        return d;
    }
}
