package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapspeople.micommon.MIObjectBoundingboxHittester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Routes over the loaded GraphCollection and keeps one ShortestPathFinder, the one from the last
 * start node, so several destinations from the same start share one search. Not safe for
 * concurrent use: the cache and sphericalUtils are shared mutable state.
 */
final class OfflineGraphRouter implements OfflineGraph {
    ShortestPathFinder routeCache;
    GraphCollection graphCollection;
    String cachedGraphId;
    int cachedStartNodeIndex;

    FastSphericalUtils sphericalUtils = new FastSphericalUtils();

    OfflineGraphRouter() {
    }

    @Override
    public void setGraph(GraphCollection graphCollection) {
        this.graphCollection = graphCollection;
        ShortestPathFinder.initialize(graphCollection);
    }

    /**
     * finds the shortest path based on a start and a destination
     * @param point1 start point
     * @param point2 destination point
     * @param graphId graph id
     * @param flagAvoid a list of flags for obstacles to avoid while calculating the shortest path.
     * @param flagAttract a list of flags to attract for while calculating the shortest path.
     * @return a list of graph nodes that defines the shortest path from the start point to the destination point
     */
    @Override
    public List<NodeData> findShortestPathNodesFromPoints(Point point1, Point point2, String graphId, List<String> flagAvoid, List<String> flagAttract) {
        int fromIdx = findNearestNodeFromPoint(point1, graphId);
        int toIdx = findNearestNodeFromPoint(point2, graphId);

        if (fromIdx != -1 && toIdx != -1) {
            return findShortestPathNodesFromNodes(fromIdx, toIdx, graphId, flagAvoid, flagAttract);
        } else {
            return null;
        }
    }

    /**
     * finds the shortest path based on pre-known start and a destination nodes
     * @param startNode index of the node which defines the start of the path
     * @param destinationNode index of the node defining the path destination
     * @param graphId graph id
     * @param flagAvoid a list of flags for obstacles to avoid while calculating the shortest path.
     * @param flagAttract a list of flags to attract for while calculating the shortest path.
     * @return a list of graph nodes that defines the shortest path from the start point to the destination point
     */
    @Override
    public List<NodeData> findShortestPathNodesFromNodes(int startNode, int destinationNode, String graphId, List<String> flagAvoid, List<String> flagAttract) {
        // The finder is rebuilt only when the start node or graph id changes; a change in
        // flagAvoid or flagAttract alone reuses the previous finder and its costs. The graph id is
        // compared by reference, so an equal but distinct string also forces a rebuild.
        if (routeCache == null || (cachedStartNodeIndex != startNode) || (cachedGraphId != graphId)) {
            routeCache = new ShortestPathFinder(startNode, graphId, flagAvoid, flagAttract);
        }

        ShortestPathFinder finder = routeCache;
        List<NodeData> foundPath = new ArrayList<>();

        // nodeStates is null when the finder produced no search result; this returns null instead
        // of an empty path.
        GraphNode[] nodeStates = finder.nodeStates;
        if (nodeStates == null) {
            return null;
        }

        GraphNode dstnodeState = null;
        // The destination is added before the loop and again on its first pass, then skipped only
        // if it equals the list's last element, so a path may begin with two copies of one node.
        NodeData dstnode = nodeStates[destinationNode].node;

        foundPath.add(0, dstnode);
        // Walks back from the destination through previousNode links until the start node or a
        // negative id is reached; a null link means the destination is unreachable and the whole
        // result becomes null.
        while (dstnode != null && dstnode.nodeId != finder.startNode && dstnode.nodeId >= 0) {
            dstnodeState = nodeStates[dstnode.nodeId];
            int count = foundPath.size();
            if ((count == 0 || foundPath.get(count - 1).nodeId != dstnode.nodeId) && dstnode.nodeId >= 0) {
                // Don't repeat the same node.
                foundPath.add(0, dstnode);
            }
            dstnode = dstnodeState.previousNode;
        }
        if (dstnode != null) {
            // The start node's own entry is prepended last, so a found path always runs start
            // first and destination last.
            foundPath.add(0, nodeStates[finder.startNode].node);
        } else {
            foundPath = null;
        }
        return foundPath;
    }

    /**
     * find the nearest node to a point
     * @param point the point
     * @param graphId graph id
     * @return nearest node to point from the graph. -1 if not found.
     */
    @Override
    public int findNearestNodeFromPoint(Point point, String graphId) {
        int zIndex = point.getZIndex();

        GraphData g = graphCollection.getGraphData(graphId);
        if (g == null)
            return -1;

        LatLng latlng = point.getLatLng();
        double lat1 = latlng.latitude;
        double lng1 = latlng.longitude;

        // Sets the reference latitude for the approximate distance, so later comparisons are only
        // valid relative to this query point.
        sphericalUtils.updateReferenceLatitude(lat1);

        int closestNodeIndex = -1;
        double closestDistance = Double.MAX_VALUE;

        int gCoordsLength = g.coordinates.length;
        for (int i = 0; i < gCoordsLength; i++) {
            // Only nodes on the query point's floor are considered; with none, the result stays
            // -1.
            if (g.coordinates[i][2] != zIndex) {
                continue;
            }

            // Stored coordinates are fixed-point integers scaled by 1e7; for example 557000000
            // becomes 55.7 degrees.
            double lat2 = g.coordinates[i][0] * 1e-07;
            double lng2 = g.coordinates[i][1] * 1e-07;

            // Squared distances keep the same order as real distances, so no square root is needed
            // to find the minimum.
            double sqrDistance = sphericalUtils.sqrDistance(lat1, lng1, lat2, lng2);
            if (sqrDistance < closestDistance) {
                closestDistance = sqrDistance;
                closestNodeIndex = i;
            }
        }

        return closestNodeIndex;
    }

    /**
     * find the nearest nodes to a point
     * @param point the point
     * @param graphId the graph id of the graph to lookup
     * @param maxCount maximum number of nearest nodes to find
     * @return a list of the nearest nodes to the given point.
     */
    @Override
    public List<NodeData> findNearestNodesFromPoint(Point point, String graphId, int maxCount, List<String> roomsToExclude) {
        int zIndex = point.getZIndex();

        GraphData g = graphCollection.getGraphData(graphId);
        if (g == null)
            return null;

        List<NodeData> nearestNodes = new ArrayList<>();
        List<Double> nearestDistances = new ArrayList<>();

        LatLng latlng = point.getLatLng();
        double lat1 = latlng.latitude;
        double lng1 = latlng.longitude;

        sphericalUtils.updateReferenceLatitude(lat1);

        NodeData[] nodes = ShortestPathFinder.getNodesByGraph().get(graphId);
        if (nodes == null) {
            return null;
        }

        for (NodeData node : nodes) {
            if (node == null) {
                continue;
            }

            RouteCoordinate nodeCoord = node.coordinate;
            int nodeZIndex = (int) nodeCoord.getZIndex();

            if (nodeZIndex != zIndex) {
                continue;
            }

            if (roomsToExclude != null && !roomsToExclude.isEmpty() && isNodeExcluded(g, node, roomsToExclude)) {
                continue;
            }

            // Keeps nearestDistances sorted ascending and at most maxCount long, parallel to
            // nearestNodes. A node is inserted while the list has room or when it beats a kept
            // entry; the last entry is then dropped. With maxCount 0, nothing is ever kept.
            boolean insert = (nearestDistances.size() < maxCount);

            double lat2 = nodeCoord.latitude;
            double lng2 = nodeCoord.longitude;

            double sqrDistance = sphericalUtils.sqrDistance(lat1, lng1, lat2, lng2);

            int i = 0;
            for (double nearestDistance : nearestDistances) {
                // The position i where the loop stops is the insertion point; if no entry is
                // larger, i equals the size and the node is appended.
                if (sqrDistance < nearestDistance || nearestNodes.isEmpty()) {
                    insert = true;
                    break;
                }

                i++;
            }

            if (insert) {
                nearestDistances.add(i, sqrDistance);
                nearestNodes.add(i, node);
                if (nearestNodes.size() > maxCount) {
                    nearestDistances.remove(nearestDistances.size() - 1);
                    nearestNodes.remove(nearestNodes.size() - 1);
                }
            }
        }

        return nearestNodes;
    }

    private static boolean isNodeExcluded(GraphData g, NodeData node, List<String> rooms) {
        if (node.edgesList == null || node.edgesList.isEmpty()) {
            return false;
        }
        for (EdgeData edge : node.edgesList) {
            if (!g.isEdgeExcluded(edge.edgeId, rooms)) {
                return false;
            }
        }
        return true;
    }

    /**
     * converts a list of route nodes (path nodes) to path edges (routes) that connect the given graph nodes
     * @param nodes the path nodes.
     * @return a list of route edges.
     */
    @Override
    public List<EdgeData> convertPathNodesToEdges(List<NodeData> nodes) {
        // Returns null when no search has run yet or the node list is empty.
        List<EdgeData> edges = null;
        if (routeCache != null && !nodes.isEmpty()) {
            ShortestPathFinder finder = routeCache;
            int count = nodes.size();
            if (count != 0) {
                // Edge i joins nodes i and i+1 and is the viaEdge stored on node i+1, so n nodes
                // give n-1 edges and the first node contributes none. This reads the cached
                // finder's states, so the nodes must come from the last path search.
                edges = new ArrayList<>(count - 1);

                GraphNode[] nodeStates = finder.nodeStates;
                int a = count - 1;
                while (a != 0) {
                    edges.add(0, nodeStates[nodes.get(a).nodeId].viaEdge);
                    a--;
                }
            } else {
                edges = new ArrayList<>(0);
            }
        }

        return edges;
    }

    /**
     * Resolves the closes edge to nearest point of the given point.
     * Only the edges of the nodes nearest to the given point are considered.
     * @param position the starting point.
     * @param graphId the id of the Graph to lookup.
     * @return a edge closest to given position
     */
    @Override
    public EdgeData getClosestEdgeToPoint(Point position, String graphId, List<String> excludeRooms) {
        // Only edges of the ten nearest nodes on the floor are checked, so a closer edge whose
        // nodes are all farther away can be missed.
        List<NodeData> graphNodes = findNearestNodesFromPoint(position, graphId, 10, excludeRooms);
        if (graphNodes == null) {
            return null;
        }

        GraphData g = graphCollection.getGraphData(graphId);
        EdgeData nearestEdge = null;
        double distance;

        double nearestDistance = Double.MAX_VALUE;
        for (NodeData node : graphNodes) {
            List<EdgeData> edges = node.edgesList;
            for (EdgeData edge : edges) {
                if (excludeRooms != null && g.isEdgeExcluded(edge.edgeId, excludeRooms)) {
                    continue;
                }
                LatLng n1 = edge.getStartNode().coordinate.getLatLng();
                LatLng n2 = edge.getEndNode().coordinate.getLatLng();

                distance = PolyUtil.distanceToLine(position.getLatLng(), n1, n2);

                if (nearestDistance > distance) {
                    nearestDistance = distance;
                    nearestEdge = edge;
                }
            }
        }

        return nearestEdge;
    }

    /**
     * Find the closest projection between point and edge.
     * @param point the input point
     * @param edge the edge defining the end points of a line.
     * @return the point on the edge which is closest to the input point.
     */
    @Override
    public LatLng findPointEdgeProjection(Point point, EdgeData edge) {
        LatLng a = edge.getStartNode().coordinate.getLatLng();
        LatLng b = edge.getEndNode().coordinate.getLatLng();

        return LatLngProjection.closestPoint(point.getLatLng(), a, b);
    }

    /**
     * Get the nodes that can be start and/or destination nodes for path calculations.
     * @param graphId the graph id
     * @return list of nodes representing possible start and destination points the user can make.
     */
    @Override
    public List<NodeData> getEntryPoints(String graphId) {
        return ShortestPathFinder.getLabeledNodes(graphId);
    }

    /**
     * @param graphId the graph id
     * @return true if the graph exists and has optimization data
     */
    @Override
    public boolean isPathOptimizationAllowedForGraphId(String graphId) {
        GraphData data = graphCollection.getGraphData(graphId);
        return data != null && data.optimizationData != null;
    }

    /**
     * Checks whether any edge on the given floor has a bounding box overlapping the given bounds.
     * @param bounds the bounding box for on the floor in the graph data.
     * @param zIndex the z index of the floor.
     * @param graphId the id of the graph
     * @return all edges of the graph if any edge on the floor overlaps with bounds, otherwise null.
     */
    @Override
    public List<EdgeData> getEdgesWithBoundingBoxOverlapping(LatLngBounds bounds, int zIndex, String graphId) {
        MIObjectBoundingboxHittester objectBoundingboxHittester = MIObjectBoundingboxHittester.create();
        EdgeData[] edges;
        // Edges are indexed under the start node's floor only; an edge whose end node alone is on
        // zIndex is not indexed.
        if (objectBoundingboxHittester != null && (edges = ShortestPathFinder.getEdges(graphId)) != null) {
            for (EdgeData edge : edges) {
                NodeData a = edge.getStartNode();
                NodeData b = edge.getEndNode();

                RouteCoordinate rcoordA = a.coordinate;
                RouteCoordinate rcoordB = b.coordinate;

                int zIndexA = (int) rcoordA.getZIndex();
                int zIndexB = (int) rcoordB.getZIndex();

                final double latA = rcoordA.latitude;
                final double lngA = rcoordA.longitude;

                final double latB = rcoordB.latitude;
                final double lngB = rcoordB.longitude;

                final double maxLat = Math.max(latA, latB);
                final double minLat = Math.min(latA, latB);

                final double maxLng = Math.max(lngA, lngB);
                final double minLng = Math.min(lngA, lngB);

                // Each edge's box is its min/max latitude and longitude, so a straight edge is
                // covered by the box over its ends.
                if (zIndexA == zIndex) {
                    objectBoundingboxHittester.addObjectWithBoundingBox(maxLat, maxLng, minLat, minLng, edge.edgeId);
                }
            }
        } else {
            objectBoundingboxHittester = null;
        }

        if (objectBoundingboxHittester == null) {
            return null;
        }

        LatLng southwest = bounds.southwest;
        LatLng northeast = bounds.northeast;

        // Min/max are taken again so the query rectangle is ordered the same way as the indexed
        // boxes.
        final double maxLat = Math.max(northeast.latitude, southwest.latitude);
        final double minLat = Math.min(northeast.latitude, southwest.latitude);

        final double maxLng = Math.max(northeast.longitude, southwest.longitude);
        final double minLng = Math.min(northeast.longitude, southwest.longitude);

        if (objectBoundingboxHittester.objectsOverlappingRect(maxLat, maxLng, minLat, minLng).isEmpty()) {
            return null;
        }

        EdgeData[] allEdges = ShortestPathFinder.getEdges(graphId);
        if (allEdges == null) {
            return null;
        }

        // Any overlap returns every edge of the graph, not just the overlapping ones; callers must
        // filter. A fresh list is returned, so callers may modify it.
        return new ArrayList<>(Arrays.asList(allEdges));
    }

    /**
     * find the graph edge that is closest to the given point in the given location.
     * @return the edge on the graph.
     */
    @Override
    public EdgeData getClosestGraphEdgeInRoom(MPLocation location, String graphId, Point latLng, int zIndex, List<String> excludeRooms) {
        GraphData graphData = graphCollection.getGraphData(graphId);
        if (graphData == null) {
            return null;
        }

        Geometry geometry = location.getGeometry();
        int geomType = geometry.getIType();
        LatLngBounds bounds = null;
        // 4: polygon, 5: multipolygon
        switch(geomType) {
            // Only polygon and multipolygon geometries give bounds; any other type returns null.
            case 4:
                bounds = ((PolygonGeometry) geometry).getLatLngBounds();
                break;
            case 5:
                bounds = ((MultiPolygonGeometry) geometry).getLatLngBounds();
                break;
        }

        if (bounds == null) {
            return null;
        }

        List<EdgeData> edges = getEdgesWithBoundingBoxOverlapping(bounds, zIndex, graphId);
        if (edges == null) {
            return null;
        }

        // find the ones that are edges which are inside the geometry.
        List<EdgeData> insidesEdges = new ArrayList<>();
        for (EdgeData edge : edges) {
            if (graphData.isEdgeExcluded(edge.edgeId, excludeRooms)) {
                continue;
            }
            NodeData a = edge.getStartNode();
            NodeData b = edge.getEndNode();

            if (a == null || b == null) {
                continue;
            }

            if ((int) a.coordinate.getZIndex() != zIndex && (int) b.coordinate.getZIndex() != zIndex) {
                continue;
            }

            // An edge counts as inside when at least one of its end nodes lies in the geometry, so
            // edges that only cross it are left out.
            if (geometry.isInside(a.coordinate.getLatLng()) || geometry.isInside(b.coordinate.getLatLng())) {
                insidesEdges.add(edge);
            }
        }

        // then find the closest edge to the given position
        EdgeData closestEdge = null;
        LatLng latLng2D = latLng.getLatLng();

        double x1 = latLng.getLat();
        double y1 = latLng.getLng();

        double minimalDistance = Double.MAX_VALUE;
        for (EdgeData edge : insidesEdges) {
            LatLng a = edge.getStartNode().coordinate.getLatLng();
            LatLng b = edge.getEndNode().coordinate.getLatLng();

            // Distance is planar, to the full segment between the edge's end nodes; on a tie the
            // earlier edge is kept.
            double distance = PolyUtil.distanceToLine(latLng2D, a, b);
            if (distance < minimalDistance) {
                closestEdge = edge;
                minimalDistance = distance;
            }
        }

        return closestEdge;
    }
}
