package com.quadarix.mapssdk;

import java.util.List;

/** A graph edge: its nodes (first and last are the ends), length in meters and properties. */
final class EdgeData {
    int edgeId = -1;
    NodeData[] nodes;
    String context = "";
    String highway = "";
    float distance;
    int waittime;
    List<String> restrictions;

    EdgeData() {
    }

    /** A copy whose nodes array may be changed without touching the original. */
    EdgeData(EdgeData other) {
        edgeId = other.edgeId;
        // The array is cloned, so replacing a copy's nodes leaves the original alone, but the
        // NodeData objects are shared. Without nodes the copy gets two empty slots.
        nodes = other.nodes != null ? other.nodes.clone() : new NodeData[2];
        context = other.context;
        highway = other.highway;
        distance = other.distance;
        waittime = other.waittime;
        // The restrictions list is shared with the original.
        restrictions = other.restrictions;
    }

    final NodeData getStartNode() {
        return nodes != null && nodes.length > 0 ? nodes[0] : null;
    }

    final NodeData getEndNode() {
        // With one node, start and end are the same node.
        return nodes != null && nodes.length > 0 ? nodes[nodes.length - 1] : null;
    }

    /** The end of this edge nearest to the point. */
    final NodeData getClosestNode(Point point) {
        NodeData a = getStartNode(), b = getEndNode();
        // If only one end is present, that end is returned. If neither is, null.
        if (a == null || b == null) return a != null ? a : b;
        double da = SphericalUtil.computeDistanceBetween(point.getLatLng(), a.coordinate.getLatLng());
        double db = SphericalUtil.computeDistanceBetween(point.getLatLng(), b.coordinate.getLatLng());
        // On a tie the start node is returned.
        return da <= db ? a : b;
    }
}
