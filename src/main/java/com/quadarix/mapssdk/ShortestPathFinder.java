/*
 * Computes shortest travel costs over route graphs with Dijkstra's algorithm. initialize must run
 * first: it turns each GraphData in the collection into per-graph NodeData and EdgeData arrays
 * with two-way adjacency lists and a list of labeled nodes, kept in static maps that every search
 * shares. Each constructor call then runs one search from a start node index over those arrays
 * plus any extra nodes and edges in the static extra maps. The result is left in nodeStates, where
 * each reached node holds its cost, predecessor and arriving edge. An edge's cost is its distance
 * divided by a highway speed, plus gate, steps or wheelchair penalties and wait times.
 */
package com.quadarix.mapssdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

final class ShortestPathFinder {
    static final String TAG = "ck";

    /**
     * Per-graph tables keyed by graph id, built by initialize and read by every search and the
     * static getters; they are null until initialize runs.
     */
    private static HashMap<String, EdgeData[]> edgesByGraph;
    private static HashMap<String, NodeData[]> nodesByGraph;
    private static HashMap<String, List<NodeData>> labeledNodesByGraph;
    private static GraphCollection graphCollection;
    /**
     * Extra nodes and edges are keyed by ids at or past the lengths of the base arrays; these maps
     * start empty and are read wherever an id exceeds those lengths.
     */
    private static HashMap<String, SparseArray<EdgeData>> extraEdgesByGraph = new HashMap<>();
    private static HashMap<String, SparseArray<NodeData>> extraNodesByGraph = new HashMap<>();
    /**
     * Set only after initialize has built every graph; the constructor does nothing while it is
     * false.
     */
    private static boolean initialized = false;

    /**
     * Search result indexed by node id, with extra nodes after the base ones; it stays null when
     * the constructor returns early.
     */
    GraphNode[] nodeStates = null;
    int startNode = -1;

    private long searchStamp;


    /**
     * Runs the whole search during construction; routingOptions switches walk mode, and
     * routingRestrictions go to the graph's restriction checks for base nodes and edges.
     */
    ShortestPathFinder(int startNodeIndex, String graphId, List<String> routingOptions, List<String> routingRestrictions) {

        GraphCollection graphCollection = ShortestPathFinder.graphCollection;
        // Returning here leaves nodeStates null and startNode at -1 when initialize has not run,
        // the graph id is unknown or the collection is null.
        if (!initialized || !nodesByGraph.containsKey(graphId) || graphCollection == null) return;

        EdgeData[] edgesVector = edgesByGraph.get(graphId);
        NodeData[] nodesVector = nodesByGraph.get(graphId);
        SparseArray<EdgeData> extraEdges = extraEdgesByGraph.get(graphId);
        SparseArray<NodeData> extraNodes = extraNodesByGraph.get(graphId);

        int nodesVectorSize = nodesVector.length;
        int edgesVectorSize = edgesVector.length;
        // State ids run from 0 to nodeCount-1, and ids past the base array are looked up in the
        // extra map by that id, so an extra node is found only if its id follows the base ids.
        int nodeCount = nodesVector.length;

        if (extraNodes != null) {
            nodeCount += extraNodes.size();
        }

        GraphNode[] nodeStates = new GraphNode[nodeCount];
        GraphData graph = graphCollection.getGraph(graphId);

        // Min-heap on accumulated cost, so poll returns the cheapest queued node.
        PriorityQueue<GraphNode> mins = new PriorityQueue<>(128, (o1, o2) -> {
            return Double.compare(o1.distance, o2.distance);
        });

        searchStamp = 0;

        this.nodeStates = nodeStates;
        this.startNode = startNodeIndex;

        for (int n = 0; n < nodeCount; n++) {
            nodeStates[n] = new GraphNode();
            nodeStates[n].id = n;
            // A node that lies on no edge has no NodeData and keeps a null node here.
            nodeStates[n].node = getNode(nodesVector, extraNodes, nodesVectorSize, n);
        }


        // Walk mode is on only when the options contain the exact string "steps"; it decides which
        // of the two 300 penalties below applies.
        boolean walkOnly = routingOptions.indexOf("steps") >= 0;

        // identify start vertex
        GraphNode start = nodeStates[startNodeIndex];

        // identify the starting point for the search
        start.distance = 0;

        // the hop count of the starting node
        start.hops = startNodeIndex;

        // Only the start is queued at first; other nodes enter the queue when their cost is first
        // lowered.
        mins.add(start);

        GraphNode currentNode;

        // Each pass settles one node, so nodeCount passes are enough; the loop also ends on an
        // empty queue or when the cheapest entry is unreachable.
        for (int i = 0; i < nodeCount; i++) {

            if (mins.size() == 0) {
                break;
            }

            currentNode = mins.poll();
            int currentId = currentNode != null ? currentNode.id : -1;
            if (currentId < 0 || nodeStates[currentId].distance == Double.MAX_VALUE) {
                break;
            }

            GraphNode curVtx = nodeStates[currentId];
            // A visited node is final, and the relaxation below skips it.
            curVtx.visited = true;

            NodeData node = getNode(nodesVector, extraNodes, nodesVectorSize, currentId);

            // A null NodeData has no links, so nothing is relaxed from it.
            if (node == null) continue;

            // toNodesIds and viaEdgesIds are parallel lists from initialize: entry j is a
            // neighbour and the edge that leads to it.
            int m = node.toNodesIds.size();
            double highwayWeight = 1.0;

            // Check this node's out edges
            for (int j = 0; j < m; j++) {

                // INFO: What is adjacentNode? It is the 'Spoke' of a hub node
                int adjacentNodeIndex = node.toNodesIds.get(j);
                int outEdgeIndex = node.viaEdgesIds.get(j);

                GraphNode adjacentNodeState = nodeStates[adjacentNodeIndex];


                // Check if vertex needs to be avoided
                boolean adjacentNodeRestricted = ((adjacentNodeState.id < nodesVectorSize) ? graph.isNodeRestricted(adjacentNodeState.id, routingRestrictions) : false);

                // Marking a restricted base neighbour visited means it is never given a cost or
                // queued from here on; extra nodes are not checked.
                if (adjacentNodeRestricted) {
                    // mark node as visited, i.e., no further consideration be given
                    adjacentNodeState.visited = true;
                }

                // Is edge restricted? Extra edges are never restricted
                boolean outEdgeRestricted = ((outEdgeIndex < edgesVectorSize) ? graph.isEdgeRestricted(outEdgeIndex, routingRestrictions) : false);


                // check for any restrictions and ensure that the adjacent
                // node has not been previously visited
                if (!outEdgeRestricted) {

                    double weight;
                    if (outEdgeIndex >= edgesVectorSize) {
                        weight = (double) extraEdges.get(outEdgeIndex).distance;
                    } else {
                        weight = (double) graph.getEdgeDistance(outEdgeIndex);
                    }

                    // For example, a distance of 30 and a Highway.toSpeed of 1.5 give a duration
                    // of 20, before the penalties and wait times below are added.
                    String highway = getHighway(outEdgeIndex, graph, edgesVectorSize, extraEdges);

                    // 1. Apply distance to get the traversal duration
                    double duration = (weight / (1.0 * (Highway.toSpeed(getHighway(outEdgeIndex, graph, edgesVectorSize, extraEdges)) * highwayWeight)));

                    // 2. Wait time to cross the node and the edge
                    int nodeWaitTime = adjacentNodeIndex >= nodesVectorSize ? extraNodes.get(adjacentNodeIndex).waitTime : graph.getNodeWaitTime(adjacentNodeIndex);
                    int edgeWaitTime = outEdgeIndex >= edgesVectorSize ? extraEdges.get(outEdgeIndex).waittime : graph.getEdgeWaitTime(outEdgeIndex);
                    // Both the neighbour's and the edge's wait times count; for example, 5 and 10
                    // add 15.
                    int waitTime = nodeWaitTime + edgeWaitTime;


                    // Only base neighbours get a context: the property table row for the graph's
                    // language index is read at the column stored in the node's row at language
                    // index plus 3, and an empty row leaves the context empty.
                    String context = "";
                    if (adjacentNodeIndex < nodesVectorSize) {
                        PropertyTable pt = graph.properties;
                        String[] l = pt.values[graph.getLanguageIndex()];

                        if (l.length > 0) {
                            context = l[graph.nodes[adjacentNodeIndex][graph.getLanguageIndex() + 3]];
                        }
                    }

                    // Gates add extra traversal time
                    if (context.equals("gate")) {
                        duration += 2.00;
                    } else if (context.equals("gateElevator")) {
                        duration += 20.00;
                    }

                    // In walk mode each steps edge costs 300 more, so another route wins when it
                    // is cheaper than that.
                    if (walkOnly && highway.equals("steps")) {
                        duration += 300;
                    }

                    // Outside walk mode, wheelchair lifts and ramps carry the 300 penalty instead.
                    if (!walkOnly && (highway.equals("wheelchairlift") || highway.equals("wheelchairramp"))) {
                        duration += 300;
                    }

                    // Add any wait time if there are any
                    if (waitTime > 0) {
                        duration += waitTime;
                    }

                    // has adjacent node not visited and has distance been improved
                    double adjacentTravelDistance = adjacentNodeState.distance;
                    // Relaxation needs a strictly lower cost, so on a tie the first predecessor
                    // stays; for example, a current cost of 40 plus 25 replaces a stored 70 with
                    // 65.
                    if (!adjacentNodeState.visited && adjacentTravelDistance > (curVtx.distance + duration)) {

                        // update the distance and mark adjacent predecessory node as current vertex
                        adjacentNodeState.distance = (curVtx.distance + duration);
                        // hops holds the predecessor id and depth the arriving edge index;
                        // following hops from a reached node leads back to the start, whose hops
                        // is its own id.
                        adjacentNodeState.hops = currentId;
                        adjacentNodeState.previousNode = getNode(nodesVector, extraNodes, nodesVectorSize, currentId);
                        adjacentNodeState.depth = outEdgeIndex;

                        // The arriving edge's EdgeData comes from the extra map for ids past the
                        // base edge array.
                        adjacentNodeState.viaEdge = outEdgeIndex >= edgesVectorSize ? extraEdges.get(outEdgeIndex) : edgesVector[outEdgeIndex];

                        // mins.remove is a linear scan. A node already queued is taken out and
                        // added again so the queue orders it by its lower distance.
                        mins.remove(adjacentNodeState);
                        mins.add(adjacentNodeState);
                    }
                }
            }
        }
    }

    /**
     * Ids below nodesVectorSize index the base array; larger ids go to the extra map, which must
     * then be non-null.
     */
    private static NodeData getNode(NodeData[] nodesVector, SparseArray<NodeData> extraNodesArray, int nodesVectorSize, int nodeIndex) {
        return nodeIndex >= nodesVectorSize ? extraNodesArray.get(nodeIndex) : nodesVector[nodeIndex];
    }

    /**
     * Edges use the same split: an extra edge id reads its EdgeData highway, and a base id asks
     * the graph.
     */
    private static String getHighway(int edgeIndex, GraphData graph, int edgesVectorSize, SparseArray<EdgeData> extraEdges) {
        return edgeIndex >= edgesVectorSize ? extraEdges.get(edgeIndex).highway : graph.getEdgeHighway(edgeIndex);
    }

    /**
     * Performs the one time initialization of the required data structures the algorithm operates
     * on from the static graph collection data.
     *
     * @param coll graph collection containing the data processed on each shortest route calculation.
     */
    public static void initialize(GraphCollection coll) {

        // keep a reference to the collection for the later route calculations
        ShortestPathFinder.graphCollection = coll;

        // A null graphs array still yields empty maps and sets initialized, so every later search
        // returns early.
        GraphData[] gVec = coll.graphs;
        int size = gVec != null ? gVec.length : 0;
        nodesByGraph = new HashMap<>(size);
        edgesByGraph = new HashMap<>(size);
        labeledNodesByGraph = new HashMap<>();

        if (gVec != null) {
            List<GraphData> g = Collections.synchronizedList(Arrays.asList(gVec));
            for (GraphData graph : g) {

                // Sized to the graph's counts; a node gets NodeData only when some edge lists it,
                // so unlisted nodes stay null.
                NodeData[] nodesVector = new NodeData[graph.nodes.length];
                EdgeData[] edgesVector = new EdgeData[graph.edges.length];
                List<NodeData> labeledNodes = new ArrayList<>();

                // graph.edges[index][0] holds the edge's node ids in order, and [1] holds its
                // property indexes.
                for (int index = 0, size1 = graph.edges.length; index < size1; index++) {

                    int[] nodeIDs = graph.edges[index][0];
                    EdgeData eDat = edgesVector[index] = new EdgeData();

                    eDat.nodes = new NodeData[nodeIDs.length];
                    eDat.edgeId = index;
                    // The context is the edge property table entry at the index stored in the
                    // edge's context column.
                    eDat.context = graph.edgeProperties.values[graph.getContextIndex()][graph.edges[index][1][graph.getContextIndex()]];

                    eDat.restrictions = graph.getEdgeRestrictions(index);
                    eDat.distance = graph.getEdgeDistance(index);
                    eDat.highway = graph.getEdgeHighway(index);
                    eDat.waittime = graph.getEdgeWaitTime(index);

                    // An edge of n ids gives n-1 segments, each linked both ways through the same
                    // edge index; for example, ids [4, 7, 9] link 4 with 7, then 7 with 9.
                    int m = nodeIDs.length - 1;
                    for (int j = 0; j < m; j++) {

                        // create NODE with relevant attributes ...
                        int id1 = nodeIDs[j];
                        int id2 = nodeIDs[j + 1];

                        // create placeholders for the two nodes that were found
                        // in the edge object
                        NodeData nData1 = nodesVector[id1];
                        if (nData1 == null) {
                            nData1 = new NodeData();
                            nodesVector[id1] = nData1;
                        }
                        // Attributes are set again each time the node appears in a segment, each
                        // time from the same graph getters.
                        nData1.nodeId = id1;
                        nData1.boundaryValue = graph.getNodeBoundaryValue(id1);
                        nData1.boundary = graph.getNodeBoundary(id1);
                        nData1.restrictions = graph.getNodeRestrictions(id1);
                        nData1.waitTime = graph.getNodeWaitTime(id1);
                        nData1.coordinate = graph.getNodeCoordinate(id1);
                        nData1.allowPathOptimization = graph.allowsPathOptimization(id1);
                        // Adding to both lists in the same step keeps them parallel, which the
                        // search relies on.
                        nData1.toNodesIds.add(id2);
                        nData1.viaEdgesIds.add(index);

                        // The contains check stops a node that appears in several segments from
                        // being listed twice.
                        if (nData1.hasLabels()) {
                            nData1.labels = graph.getNodeLabels(id1);
                            if (!labeledNodes.contains(nData1)) {
                                labeledNodes.add(nData1);
                            }
                        }

                        eDat.nodes[j] = nData1;

                        NodeData nData2 = nodesVector[id2];
                        if (nData2 == null) {
                            nData2 = new NodeData();
                            nodesVector[id2] = nData2;
                        }

                        nData2.nodeId = id2;
                        nData2.boundaryValue = graph.getNodeBoundaryValue(id2);
                        nData2.boundary = graph.getNodeBoundary(id2);
                        nData2.restrictions = graph.getNodeRestrictions(id2);
                        nData2.waitTime = graph.getNodeWaitTime(id2);
                        nData2.coordinate = graph.getNodeCoordinate(id2);
                        nData2.allowPathOptimization = graph.allowsPathOptimization(id2);
                        nData2.toNodesIds.add(id1);
                        nData2.viaEdgesIds.add(index);

                        if (nData2.hasLabels()) {
                            nData2.labels = graph.getNodeLabels(id2);
                            if (!labeledNodes.contains(nData2)) {
                                labeledNodes.add(nData2);
                            }
                        }

                        // store the second node of this segment on the edge object
                        edgesVector[index].nodes[j + 1] = nData2;

                        // Add current edge to the edges list of nData1 and nData2
                        nData1.edgesList.add(edgesVector[index]);
                        nData2.edgesList.add(edgesVector[index]);
                    }

                }

                // A later graph with the same id replaces an earlier one in all three maps.
                labeledNodesByGraph.put(graph.id, labeledNodes);
                nodesByGraph.put(graph.id, nodesVector);
                edgesByGraph.put(graph.id, edgesVector);
            }
        }

        initialized = true;
    }


    /**
     * Returns the map itself, which is null before initialize.
     */
    static HashMap<String, NodeData[]> getNodesByGraph() {
        return nodesByGraph;
    }

    /**
     * Needs initialize first; an unknown graph id gives null.
     */
    static List<NodeData> getLabeledNodes(String graphId) {
        return labeledNodesByGraph.get(graphId);
    }

    /**
     * Same precondition; returns null for an unknown graph id.
     */
    static EdgeData[] getEdges(String graphId) {
        return edgesByGraph.get(graphId);
    }
}
