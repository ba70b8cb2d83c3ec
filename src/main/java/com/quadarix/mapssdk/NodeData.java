package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A graph node with its adjacency (parallel lists of neighbour ids and the edges leading to them). */
final class NodeData {
    /**
     * -1 marks a node with no id.
     */
    int nodeId = -1;
    RouteCoordinate coordinate;
    int boundary;
    int boundaryValue;
    int waitTime;
    List<String> restrictions;
    boolean allowPathOptimization;
    Map<String, String> labels;
    /**
     * toNodesIds and viaEdgesIds are parallel: index i holds a neighbour and the edge that reaches
     * it.
     */
    List<Integer> toNodesIds = new ArrayList<>();
    List<Integer> viaEdgesIds = new ArrayList<>();
    List<EdgeData> edgesList = new ArrayList<>();

    NodeData() {
    }

    /** Entry points (boundary nodes) carry labels. */
    final boolean hasLabels() {
        return boundary > 0;
    }

    /** Only that vehicle may use this entry. */
    final boolean matchesVehicle(int vehicle) {
        // For example, vehicle 2 matches only when boundaryValue is exactly 4; a value of 6 allows
        // it but does not match it.
        return boundaryValue == (1 << vehicle);
    }

    /** That vehicle is among those that may use this entry. */
    final boolean allowsVehicle(int vehicle) {
        // Java uses only the low 5 bits of the shift, so vehicle 32 acts like vehicle 0.
        return (boundaryValue & (1 << vehicle)) != 0;
    }

    /**
     * Fallback order is the requested language, then the "" key, then any label. The result is
     * null when there are no labels.
     */
    final String getName(String language) {
        if (labels == null || labels.isEmpty()) return null;
        String name = language != null ? labels.get(language) : null;
        if (name == null) name = labels.get("");
        if (name == null) name = labels.values().iterator().next();
        return name;
    }
}
