/*
 * Loads routing graph data from the graph URL built by SyncUrls, parses the JSON array of
 * GraphData into a GraphCollection, and rewrites every graph's edges into two-node segments before
 * handing the result to the caller's listener. Each routing edge is a node list paired with a cost
 * array. It becomes one segment per consecutive node pair, and each segment carries that edge's
 * whole cost array with negative costs raised to 0. graphPaths is rebuilt on every successful load
 * and keeps one segment list per graph, in the same order as the parsed array.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GraphDataLoader extends CachedDataLoader
{
    //**********************************************************************
    // Private Members
    //**********************************************************************
    private List< List< List< List< Integer > > > > graphPaths;

    //**********************************************************************
    // Constructors
    //**********************************************************************
    GraphDataLoader()
    {
        // Dataset settings read by the CachedDataLoader base: the cache prefix, the error codes
        // reported for connection failure (1022) and missing data (1023), and no default key.
        datasetPrefix = "_graph";
        connectionErrorCode = 1022;
        noDataErrorCode = 1023;
        useDefaultKey = false;
        // The graph URL is built with both arguments null.
        url = SyncUrls.buildGraphUrl(null, null);
        graphPaths = new ArrayList<>();
    }

    //**********************************************************************
    // Protected Methods
    //**********************************************************************
    @Override
    protected final void startLoad(final OnMPDataReadyListener listener)
    {
        loadFromUrl(url, (data, error) ->
        {
            if (data != null)
            {
                // Cleared first so that index ii of graphPaths matches graphs[ii] in the
                // write-back loop below.
                graphPaths.clear();

                GraphData[] graphs = ((GraphCollection) data).graphs;
                if (graphs != null && graphs.length != 0)
                {
                    for (GraphData graph : graphs)
                    {
                        List<List<List<Integer>>> edges =
                            new ArrayList<>();
                        // Each routing edge is read as a pair: element 0 is the node list and
                        // element 1 is the cost array.
                        int[][][] routingEdges = graph.edges;
                        for (int[][] routingEdge : routingEdges)
                        {
                            int[] nodeList = routingEdge[0];
                            int[] costArray = routingEdge[1];
                            // A node list of n nodes gives n - 1 segments. With nodes [4, 7, 9]
                            // this gives [4, 7] and [7, 9]. A list with 0 or 1 nodes gives no
                            // segments, so that edge is dropped.
                            int segments = nodeList.length - 1;
                            for (int ii = 0; ii < segments; ++ii)
                            {
                                List<List<Integer>> segment = new ArrayList<>();
                                segment.add(Arrays.asList(nodeList[ii], nodeList[ii + 1]));
                                // Each segment gets its own copy of the whole cost array, not one
                                // cost per pair. Costs [3, -1] become [3, 0] on both segments of
                                // the example above.
                                List<Integer> costs = new ArrayList<>(costArray.length);
                                for (int cost : costArray)
                                {
                                    if (cost < 0)
                                    {
                                        cost = 0;
                                    }
                                    costs.add(cost);
                                }
                                segment.add(costs);
                                edges.add(segment);
                            }
                        }
                        // Added even when the graph has no segments, which keeps graphPaths the
                        // same length as graphs.
                        graphPaths.add(edges);
                    }

                    // Replace each graph's edges with the per-segment edges built above
                    for (int ii = 0; ii < graphs.length; ++ii)
                    {
                        List<List<List<Integer>>> tuple = graphPaths.get(ii);
                        // Each row is sized to the segment count and has two slots. Slot 0 holds
                        // the node pair and slot 1 holds the clamped costs, matching the layout
                        // the next steps fill.
                        int[][][] removeVisitedEdges = new int[tuple.size()][2][];
                        for (int kk = 0; kk < removeVisitedEdges.length; ++kk)
                        {
                            List<Integer> nodes = tuple.get(kk).get(0);
                            List<Integer> costs = tuple.get(kk).get(1);
                            removeVisitedEdges[kk][0] = new int[nodes.size()];
                            removeVisitedEdges[kk][1] = new int[costs.size()];
                            int idx = 0;
                            for (Integer node : nodes)
                            {
                                removeVisitedEdges[kk][0][idx] = node;
                                ++idx;
                            }
                            idx = 0;
                            for (Integer cost : costs)
                            {
                                removeVisitedEdges[kk][1][idx] = cost;
                                ++idx;
                            }
                        }
                        // This replaces the parsed edges in the same GraphData objects that the
                        // listener receives through data.
                        graphs[ii].edges = removeVisitedEdges;
                    }
                }
            }

            // Called on every outcome, including null data or an error, so the caller always gets
            // exactly one callback per load.
            listener.onMPDataReady(data, error);
        });
    }

    @Override
    protected final Object parseString(final String jsonString)
        throws IOException, JsonIOException, JsonSyntaxException
    {
        // Gson returns null for empty or literal null JSON, and that case yields null instead of
        // an empty collection.
        GraphData[] graphData = new Gson().fromJson(jsonString,
            new TypeToken<GraphData[]>() {}.getType());

        return graphData != null ? new GraphCollection(graphData) : null;
    }

    @Override
    protected final Object parseStream(final InputStream stream)
        throws IOException, JsonIOException, JsonSyntaxException
    {
        // Same parsing as parseString, reading straight from the stream with the platform default
        // charset.
        GraphData[] graphData = new Gson().fromJson(new InputStreamReader(stream),
            new TypeToken<GraphData[]>() {}.getType());

        return graphData != null ? new GraphCollection(graphData) : null;
    }
}
