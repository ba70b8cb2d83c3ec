/*
 * Holds the downloaded graphs and finds one by id, matching either identifier field
 * case-insensitively.
 */
package com.quadarix.mapssdk;

/** The routing graphs of the solution, one per venue. */
final class GraphCollection {
    GraphData[] graphs;

    GraphCollection(GraphData[] graphs) {
        this.graphs = graphs;
        // A graph missing one id gets it filled from the other, so a lookup can match either
        // field.
        if (graphs != null) {
            for (GraphData g : graphs) {
                if (g.graphId == null) g.graphId = g.id;
                if (g.id == null) g.id = g.graphId;
            }
        }
    }

    final GraphData getGraphData(String graphId) {
        // A null array or id gives null; otherwise the first matching graph wins.
        if (graphs == null || graphId == null) return null;
        for (GraphData g : graphs) {
            if (graphId.equalsIgnoreCase(g.graphId) || graphId.equalsIgnoreCase(g.id)) return g;
        }
        return null;
    }

    final GraphData getGraph(String graphId) {
        return getGraphData(graphId);
    }
}
