/*
 * Declares routing on a downloaded graph. It loads a GraphCollection, then finds shortest paths
 * between points or node ids, nearest nodes, the closest edges and their projections, and entry
 * points. It also finds edges whose boxes overlap given bounds on a z-index. Most queries name the
 * graph by a graphId string, and path searches take avoid and attract flag lists.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/** Routing on a downloaded graph. */
interface OfflineGraph {
    void setGraph(GraphCollection graphCollection);
    List<NodeData> findShortestPathNodesFromPoints(Point point1, Point point2, String graphId, List<String> flagAvoid, List<String> flagAttract);
    List<NodeData> findShortestPathNodesFromNodes(int startNode, int destinationNode, String graphId, List<String> flagAvoid, List<String> flagAttract);
    int findNearestNodeFromPoint(Point point, String graphId);
    List<NodeData> findNearestNodesFromPoint(Point point, String graphId, int maxCount, List<String> roomsToExclude);
    List<EdgeData> convertPathNodesToEdges(List<NodeData> nodes);
    EdgeData getClosestEdgeToPoint(Point position, String graphId, List<String> excludeRooms);
    LatLng findPointEdgeProjection(Point point, EdgeData edge);
    List<NodeData> getEntryPoints(String graphId);
    boolean isPathOptimizationAllowedForGraphId(String graphId);
    List<EdgeData> getEdgesWithBoundingBoxOverlapping(LatLngBounds bounds, int zIndex, String graphId);
    EdgeData getClosestGraphEdgeInRoom(MPLocation location, String graphId, Point latLng, int zIndex, List<String> excludeRooms);
}
