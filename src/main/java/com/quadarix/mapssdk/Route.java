package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/** A route: its legs, and the restrictions (avoids) it was computed with. */
public class Route {
    List<RouteLeg> legs;
    String[] restrictions;

    public Route(List<RouteLeg> legs) {
        this.legs = legs != null ? legs : new ArrayList<RouteLeg>();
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
