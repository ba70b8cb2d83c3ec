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
}
