package com.quadarix.mapssdk;

/**
 * Helper class encapsulating a Graph node instance and navigation data.
 */
final class GraphNode{
    NodeData node;
    NodeData previousNode;
    EdgeData viaEdge;
    int depth;
    int hops;
    int id;
    double distance;
    boolean visited;

    /**
     * -1 and MAX_VALUE mark a node not yet reached by a search.
     */
    GraphNode( ){
        depth = -1;
        hops = -1;
        id = -1;
        distance = Double.MAX_VALUE;
        visited = false;
    }
}
