/*
 * Routes between points by handing each request to an online provider when the device is
 * connected, and otherwise answering it locally. Route, matrix and contains requests are forwarded
 * whole when online. Offline, only point-to-point routing is computed, on a graph-backed router in
 * a background thread. When offline with no travel mode, a single straight-line step is built
 * instead. Every setter forwards its value to the online provider and also keeps a local copy, so
 * both paths see the same restrictions, roles and mode. Offline results are built in three stages:
 * snap both ends onto the nearest graph edges, find the shortest node path, then cut it into steps
 * at turns or name changes and group the steps into legs.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class resolves offline and online routing requests by 
 * delegating the routing action to the correct provider.
 */
final class HybridRoutingProvider implements RoutingProviderInternal {

    /**
     * Constructor.
     * @param serverKey Server key; the placeholder value is not stored
     * @param routingServiceEndpoint Passed on to the online provider
     */
    HybridRoutingProvider(String serverKey, String routingServiceEndpoint) {
        // A key equal to the placeholder text, compared without regard to case, is stored here as
        // null.
        this.serverKey = serverKey != null && serverKey.equalsIgnoreCase("InsertYourServerKeyHere") ? null : serverKey;
        this.routeRestrictions = new ArrayList<>();

        // The online provider receives the constructor argument as given, so the placeholder check
        // above affects only this class's own field.
        onlineProvider = new OnlineRoutingProvider(serverKey, routingServiceEndpoint);
        offlineGraph = new OfflineGraphRouter();

    }

    /**
     * Static, so one map is shared by every instance. addDebugMarker dereferences it on the main
     * thread whenever debug markers are on.
     */
    static GoogleMap map;
    OfflineGraph offlineGraph;

    public static boolean debugEnabled = false;
    // Toggles debug routing markers.
    public static boolean debugMarkersEnabled = false;

    static final String TAG = "bb";

    private GraphCollection graph;

    private OnlineRoutingProvider onlineProvider;

    private static int instanceCounter = 0;

    /**
     * Listeners are kept here as well as in the online provider, because offline results are
     * delivered from this class.
     */
    private OnRouteResultListener routeResultListener;
    private OnDirectionMatrixResultListener matrixResultListener;
    private OnDirectionContainsResultListener containsResultListener;
    /**
     * Used as the speed choice for the straight-line fallback in query, which reads this field
     * rather than the query argument.
     */
    private String travelMode = "WALKING";
    /**
     * Holds the markers drawn for the last offline route. It is only changed inside runnables
     * posted to the main looper, so adds and clears never overlap.
     */
    private List<Marker> debugMarkers = new ArrayList<>();
    private int dateTime;
    private boolean dateTimeIsArrival;
    /**
     * Passed to the offline shortest-path search. It mirrors the list kept by the online provider
     * through addRouteRestriction and clearRouteRestrictions.
     */
    private List<String> routeRestrictions;
    private String serverKey;
    private List<UserRole> userRoles;

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();  /* not necessary if extending Object. */
    }

    /**
     * Caches the graph locally for offline routing.
     * Only the first graph set is kept.
     */
    final void setGraph(GraphCollection graph) {
        // Later calls are ignored even if they pass a different collection, so the offline router
        // keeps the first graph it was given.
        if(this.graph == null) {
            this.graph = graph;
            offlineGraph.setGraph(this.graph);
        }
    }

    @Override
    public final void setOnRouteResultListener(OnRouteResultListener listener) {
        // Same pattern as the other setters: forward first, then keep a local copy for the offline
        // path.
        onlineProvider.setOnRouteResultListener(listener);
        this.routeResultListener = listener;
    }

    @Override
    public final void setOnContainsResultListener(OnDirectionContainsResultListener listener) {
        onlineProvider.setOnContainsResultListener(listener);
        this.containsResultListener = listener;
    }

    @Override
    public final void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener listener) {
        onlineProvider.setOnDirectionMatrixResultListener(listener);
        this.matrixResultListener = listener;
    }

    @Override
    public final void setTravelMode(String travelMode) {
        onlineProvider.setTravelMode(travelMode);
        this.travelMode = travelMode;
    }

    @Override
    public final String getTravelMode() {
        // Returns the locally stored mode, which is the value last passed to setTravelMode, or
        // WALKING if it was never called.
        return this.travelMode;
    }

    @Override
    public final void setDateTime(int dateTime, boolean arriveBy) {
        // Stored locally and forwarded; the offline routing below does not take departure or
        // arrival time into account.
        onlineProvider.setDateTime(dateTime, arriveBy);
        this.dateTime = dateTime;
        this.dateTimeIsArrival = arriveBy;
    }

    @Override
    public final void queryMultipleDestinations(Point startPoint, List<Point> endPoints) {
        //TODO: Implement Offline routing solution for single source/ multiple destinations
        if(dbglog.isDeveloperMode())
            dbglog.Assert(false, TAG + "Method not implemented");
    }

    @Override
    public final void addRouteRestriction(String restriction) {
        // Duplicates are kept, since both lists are plain lists with no uniqueness check.
        onlineProvider.addRouteRestriction(restriction);
        routeRestrictions.add(restriction);
    }

    @Override
    public final void clearRouteRestrictions() {
        onlineProvider.clearRouteRestrictions();
        routeRestrictions.clear();
    }

    @Override
    public final void setUserRoles(List<UserRole> userRoles) {
        onlineProvider.setUserRoles(userRoles);
        this.userRoles = userRoles;
    }

    /**
     * Returns null, not an empty list, when no roles are set or the list is empty. The offline
     * graph therefore receives null in both cases.
     */
    private List<String> getUserRoleKeys() {
        List<String> userRoleKeys = null;
        if(userRoles != null && userRoles.size() > 0) {
            userRoleKeys = new ArrayList<>();
            for(UserRole role : userRoles)
                userRoleKeys.add(role.getKey());
        }

        return userRoleKeys;
    }

    @Override
    public final void contains(List<Point> pointList) {
        // When online, the online provider answers and delivers the result to the listener it was
        // given.
        if(MPConnectivityUtils.isOnline()) {
            onlineProvider.contains(pointList);
            return;
        }

        // Offline, the listener is told with both arguments null, so there is neither a result nor
        // an error object.
        if(this.containsResultListener != null)
            this.containsResultListener.onContainsResult(null, null);
    }
    
    /**
     * Routes through the online provider when connected, otherwise on the offline graph
     * in a background thread. The result is delivered to the route result listener.
     * @param startPoint The start point in WGS84
     * @param endPoint The end point in WGS84
     * @param travelMode The travel mode
     */
    @Override
    public final void query(final Point startPoint, final Point endPoint, final String travelMode) {
        // Connectivity is checked once per call, so a request goes to exactly one provider.
        if(MPConnectivityUtils.isOnline()) {
            // Reset an unset floor index before querying online
            if(startPoint.getZIndex() == Integer.MAX_VALUE) {
                // This changes the caller's Point objects, so the same points passed later to an
                // offline query keep the 0 floor.
                startPoint.setZ(0.0);
            }
            if(endPoint.getZIndex() == Integer.MAX_VALUE) {
                endPoint.setZ(0.0);
            }
            onlineProvider.query(startPoint, endPoint, travelMode);
            return;
        }

        // Everything below runs off the calling thread, and the listener is invoked from inside
        // this runnable rather than on the caller's thread.
        LooperUtils.createThread(()-> {

            Route route = null;
            MIError error = null;

            // A null travel mode skips the graph entirely and answers with one straight segment
            // from start to end.
            if(travelMode == null) {
                List<Point> waypoints = new ArrayList<>(2);
                waypoints.add(startPoint);
                waypoints.add(endPoint);

                if(routeResultListener != null) {
                    // The speed for this fallback comes from the field set by setTravelMode, not
                    // from the null argument.
                    String routeMode = HybridRoutingProvider.this.travelMode;
                    if(waypoints.size() < 2) {
                        route = null;
                    } else {
                        Point firstPoint = waypoints.get(0);
                        Point lastPoint = waypoints.get(waypoints.size() - 1);

                        RouteCoordinate firstPointConverted = new RouteCoordinate(firstPoint);
                        RouteCoordinate lastPointConverted  = new RouteCoordinate(lastPoint);

                        List<RouteCoordinate> geometry = new ArrayList<>(2);
                        geometry.add(firstPointConverted);
                        geometry.add(lastPointConverted);

                        RouteStep routeStep = new RouteStep();

                        routeStep.setGeometry(geometry);
                        routeStep.setStartLocation(firstPointConverted);
                        routeStep.setEndLocation(lastPointConverted);
                        routeStep.setTravelMode(routeMode);

                        routeStep.setHighway("residential");

                        List<RouteStep> routeSteps = new ArrayList<>();
                        routeSteps.add(routeStep);

                        double distance = firstPoint.distanceTo(lastPoint);
                        // Only WALKING (any case) uses 1.4; every other mode uses 14. For example,
                        // 70 units of distanceTo gives 50 time units when walking and 5 otherwise.
                        double speed = routeMode.equalsIgnoreCase("WALKING") ? 1.4f : 14.0;
                        double time = distance / speed;
                        List<RouteLeg> legs = new ArrayList<>();
                        // The leg's distance and duration are narrowed to float, and the single
                        // step carries the fixed highway value set above.
                        legs.add(new RouteLeg((float) distance, (float) time, firstPoint, lastPoint, routeSteps));

                        route = new Route(legs);
                    }

                    routeResultListener.onRouteResult(route, null);
                }

                return;
            }

            // Roles are turned into their keys here so the graph search gets plain strings.
            route = computeOfflineRoute(startPoint, endPoint, travelMode, getUserRoleKeys());

            if(routeResultListener != null) {
                // A null route from the graph becomes an off-network error; a non-null route is
                // delivered with a null error.
                if(route == null)
                    error = new MIError(MIError.ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE);
                routeResultListener.onRouteResult(route, error);
            }
        }).start();

    }

    private Route computeOfflineRoute(Point startPoint, Point endPoint, String travelMode, List<String> userRoles) {
        
        // Both ends are snapped separately, using the same mode and roles that the path search
        // uses. If either end has no nearby edge, there is no route.
        EdgeData closestStartEdge = offlineGraph.getClosestEdgeToPoint(startPoint, travelMode, userRoles);
        EdgeData closestEndEdge = offlineGraph.getClosestEdgeToPoint(endPoint, travelMode, userRoles);

        if(closestStartEdge == null || closestEndEdge == null) {
            return null;
        }

        // Of the two nodes on each snapped edge, the one nearer the point becomes the start or end
        // of the graph search.
        NodeData startNode = closestStartEdge.getClosestNode(startPoint);
        NodeData endNode = closestEndEdge.getClosestNode(endPoint);

        // The search runs between graph nodes only; the exact start and end positions are added
        // back afterwards by projecting onto the snapped edges.
        List<NodeData> nodes = offlineGraph.findShortestPathNodesFromNodes(
                startNode.nodeId,
                endNode.nodeId,
                travelMode,
                routeRestrictions,
                userRoles);

        if(nodes == null)
            return null;

        // Edges are derived from the node path; the code below reads edge i as the edge leaving
        // node i.
        List<EdgeData> pathEdges = offlineGraph.convertPathNodesToEdges(nodes);

        // The start point is projected onto its snapped edge. The projection keeps the floor index
        // and floor name of the chosen start node.
        LatLng projStartLatLng = offlineGraph.findPointEdgeProjection(startPoint, closestStartEdge);

        RouteCoordinate firstNodeCoordinate = new RouteCoordinate();
        firstNodeCoordinate.setLat(projStartLatLng.latitude);
        firstNodeCoordinate.setLng(projStartLatLng.longitude);
        firstNodeCoordinate.setZIndex(startNode.coordinate.getZIndex());
        firstNodeCoordinate.setFloorName(startNode.coordinate.getFloorName());

        // Create distance from first node to projected point
        float firstNodeToPointDist = (float) SphericalUtil.distanceTo(
                                                                        projStartLatLng,
                                                                        startNode.coordinate.getLatLng());

        // Make sure that start edge is correct
        if(pathEdges.get(0) == null) {
            // A missing first edge ends the computation with no route.
            return null;
        } 
        else if(closestStartEdge != null && closestStartEdge.edgeId != pathEdges.get(0).edgeId) {
            // When the path does not start on the snapped edge, a copy of that edge is prepended.
            // Its length runs from the projected point to the start node, so the route begins at
            // the projection.
            EdgeData projectedFirstEdge = new EdgeData(closestStartEdge);
            projectedFirstEdge.distance = firstNodeToPointDist;
            pathEdges.add(0, projectedFirstEdge);

            NodeData firstProjectedNode = new NodeData();
            firstProjectedNode.coordinate = firstNodeCoordinate;
            // A node id of -1 marks a synthetic node that does not exist in the graph; debug
            // markers for such nodes show -1.
            firstProjectedNode.nodeId = -1;
            nodes.add(0, firstProjectedNode);
        } else {
            // When the path already starts on the snapped edge, that edge's length is set to the
            // projection-to-node distance, and the start node is replaced by the projected
            // position.
            pathEdges.get(0).distance = firstNodeToPointDist;

            NodeData firstProjectedNode = new NodeData();
            firstProjectedNode.coordinate = firstNodeCoordinate;
            firstProjectedNode.nodeId = -1;
            nodes.set(0, firstProjectedNode);
        }

        // The end is handled like the start. The synthetic edge runs from the end node to the
        // projected end point and is either appended or replaces the last edge.
        LatLng projEndLatLng = offlineGraph.findPointEdgeProjection(endPoint, closestEndEdge);

        RouteCoordinate endNodeCoordinate = new RouteCoordinate();
        endNodeCoordinate.setLat(projEndLatLng.latitude);
        endNodeCoordinate.setLng(projEndLatLng.longitude);
        endNodeCoordinate.setZIndex(endNode.coordinate.getZIndex());
        endNodeCoordinate.setFloorName(endNode.coordinate.getFloorName());

        float endNodeToPOIDist = (float) SphericalUtil.distanceTo(
            projEndLatLng,
            endNode.coordinate.getLatLng());

        // Make sure that end edge is correct
        EdgeData projectedEndEdge;

        int lastEdgeIdx = pathEdges.size() - 1;
        int lastNodesIdx = nodes.size() - 1;

        NodeData lastNode = new NodeData();
        lastNode.coordinate = endNodeCoordinate;
        lastNode.nodeId = -1;

        projectedEndEdge = new EdgeData(closestEndEdge);
        projectedEndEdge.nodes[0] = endNode;
        projectedEndEdge.nodes[1] = lastNode;
        projectedEndEdge.distance = endNodeToPOIDist;

        // If the path's last edge differs from the snapped end edge, the synthetic edge and node
        // are appended. Otherwise they replace the last edge and node, so the route ends at the
        // projection.
        if(closestEndEdge.edgeId != pathEdges.get(lastEdgeIdx).edgeId) {
            pathEdges.add(projectedEndEdge);
            nodes.add(lastNode);
        } else {
            pathEdges.set(lastEdgeIdx, projectedEndEdge);
            nodes.set(lastNodesIdx, lastNode);
        }

        List<RouteStep> steps = null;
        if(nodes != null) {

            if(debugMarkers != null) {
                // Handler posts on the main looper run in order, so this clear runs before any
                // marker adds posted later while building the steps.
                new Handler(Looper.getMainLooper()).post(() -> {
                    for(Marker debugMarker : debugMarkers)
                        debugMarker.remove();

                    debugMarkers.clear();
                });
            }

            // if pathEdges is null, generate edges from nodes
            if(pathEdges == null)
                pathEdges = offlineGraph.convertPathNodesToEdges(nodes);

            if(pathEdges != null) {
                steps = new ArrayList<>();

                // Highway and context values are copied per edge so they can be compared by node
                // index in the loop below.
                List<String> highways = new ArrayList<>();
                List<String> abutters = new ArrayList<>();
                for(int i = 0, m = pathEdges.size(); i < m; ++i) {
                    highways.add(pathEdges.get(i).highway);
                    abutters.add(pathEdges.get(i).context);
                }

                RouteStep currentStep = new RouteStep();
                currentStep.setManeuver("straight");

                float currentDistance = 0;
                // Paths with more than two nodes are walked as overlapping triples; a two-node
                // path becomes a single step with no turn test.
                if(nodes.size() > 2) {
                    // m is nodes.size() - 2, so the loop visits each triple of neighbouring nodes
                    // (i, j, k) exactly once. For five nodes, i runs 0, 1 and 2.
                    for(int i = 0, j = 1, k = 2, m = nodes.size() - 2; i < m; ++i, ++j, ++k) {
                        RouteCoordinate startPos = nodes.get(i).coordinate;
                        RouteCoordinate middlePos = nodes.get(j).coordinate;
                        RouteCoordinate endPos = nodes.get(k).coordinate;

                        double startToMiddleHeading = startPos.bearing(middlePos);
                        double middleToEndHeading = middlePos.bearing(endPos);

                        // The turn angle is the change of bearing at the middle node, wrapped
                        // once. For example, bearings 350 then 10 give -340, which becomes 20.
                        double heading = middleToEndHeading - startToMiddleHeading;
                        if(heading > 360) {
                            heading -= 360;
                        } else if(heading < 0) {
                            heading += 360;
                        }

                        String maneuver = Maneuver.getManeuver((float) heading);

                        // A change in highway or context between the edge into the middle node and
                        // the edge out of it also ends a step, even when the path goes straight.
                        boolean hasNameChange = !highways.get(i).equalsIgnoreCase(highways.get(j));
                        boolean hasAbutterChange = !abutters.get(i).equalsIgnoreCase(abutters.get(j));

                        currentStep.addGeometry(startPos);
                        addDebugMarker(startPos.getLatLng(), nodes.get(i).nodeId + "");

                        // Each step's distance is the sum of the edges it covers, added as each
                        // start node is included.
                        currentDistance += pathEdges.get(i).distance;

                        // Closing a step here ends it at the middle node. The next step starts
                        // with that same node, because it is the next triple's start position.
                        if(!maneuver.equalsIgnoreCase("straight") || hasNameChange || hasAbutterChange) {
                            currentStep.addGeometry(middlePos);
                            addDebugMarker(middlePos.getLatLng(), nodes.get(j).nodeId + "");
                            currentStep.setDistanceProperty(new RouteProperty(currentDistance,null,null));
                            // Duration is distance times 0.71428573, so a step of 14 distance
                            // units gets a duration of 10. Travel mode is fixed to WALKING here
                            // whatever mode was requested.
                            currentStep.setDurationProperty(new RouteProperty(currentDistance * 0.71428573f,null,null));
                            currentStep.setHighway(highways.get(i));
                            currentStep.setAbutters(abutters.get(i));
                            currentStep.setTravelMode("WALKING");
                            currentStep.setManeuver(maneuver);
                            steps.add(currentStep);

                            currentStep = new RouteStep();
                            currentDistance = 0;
                        }

                        // On the last triple, the remaining middle and end nodes and the last
                        // edge's distance go into the step that the finalize block below
                        // completes.
                        if(k == nodes.size() - 1) {
                            currentStep.addGeometry(middlePos);
                            addDebugMarker(middlePos.getLatLng(), nodes.get(j).nodeId + "");

                            currentDistance += pathEdges.get(j).distance;

                            currentStep.addGeometry(endPos);
                            addDebugMarker(endPos.getLatLng(), nodes.get(k).nodeId + "");
                        }

                    }
                } else {
                    // With exactly two nodes, the single step covers node 0 to node 1 using the
                    // first edge's distance.
                    currentStep.addGeometry(nodes.get(0).coordinate);
                    addDebugMarker(nodes.get(0).coordinate.getLatLng(), nodes.get(0).nodeId + "");
                    currentDistance += pathEdges.get(0).distance;

                    currentStep.addGeometry(nodes.get(1).coordinate);
                    addDebugMarker(nodes.get(1).coordinate.getLatLng(), nodes.get(1).nodeId + "");
                }

                {
                    // Finalize
                    int edgeIdx = pathEdges.size() - 1;
                    // The final step's distance is rounded to a whole number with a floor of 1.
                    // For example, 0.3 becomes 1 and 12.6 becomes 13.
                    currentDistance = Math.max(1, Math.round(currentDistance));

                    currentStep.setDistanceProperty(new RouteProperty(currentDistance,null,null));
                    currentStep.setDurationProperty(new RouteProperty(currentDistance * 0.71428573f,null,null));
                    currentStep.setHighway(highways.get(edgeIdx));
                    currentStep.setAbutters(abutters.get(edgeIdx));
                    currentStep.setTravelMode("WALKING");
                    // The last step always gets the maneuver for a 0 heading, since there is no
                    // following segment to turn onto.
                    currentStep.setManeuver(Maneuver.getManeuver(0));
                    steps.add(currentStep);
                }
            }
        }

        // Build legs
        List<RouteLeg> legs = buildLegs(steps);
        
         return new Route(legs);
    }

    /**
     * Groups consecutive steps into legs. A new leg starts when the context changes between steps,
     * or when a step changes floor and its highway differs from the previous step's. Each leg then
     * gets totals of its steps' distance and duration.
     */
    private static List<RouteLeg> buildLegs(List<RouteStep> steps) {
        Pattern verticalNames = Patterns.verticalTransportPattern;

        List<RouteLeg> legs = new ArrayList<>();
        RouteLeg currentLeg = new RouteLeg();

        List<RouteStep> currentSteps = currentLeg.getSteps();

        RouteStep currentStep;
        RouteStep nextStep;
        RouteStep prevStep;
        String highway;

        // j runs one ahead of i so each step can look at the step that follows it.
        for(int i = 0, j = 1; i < steps.size(); ++i, ++j) {

            currentStep = steps.get(i);
            if(j >= steps.size()) {
                // handle final
                nextStep = new RouteStep();
                nextStep.setHighway("");
            } else {
                nextStep = steps.get(j);
            }

            // With an empty current leg the step is its own previous step. The abutter test is
            // then skipped by the size guard, and the highway test compares the step with itself,
            // so the first step never opens a new leg.
            if(currentSteps.size() > 0)
                prevStep = currentSteps.get(currentSteps.size() - 1);
            else
                prevStep = currentStep;

            String currentManeuver = currentStep.getManeuver();
            highway = currentStep.getHighway();

            // Since && binds tighter than ||, this reads: (leg not empty and abutters differ) or
            // (start and end floor differ and highway differs from the previous step's).
            if(currentSteps.size() != 0 && !currentStep.getAbutters().equalsIgnoreCase(prevStep.getAbutters()) || (
                        currentStep.getStartPoint().getZIndex() != currentStep.getEndPoint().getZIndex() &&
                                !highway.equals(prevStep.getHighway())
                )) {
                // Close current steps
                legs.add(currentLeg);

                // Begin new current steps
                currentLeg = new RouteLeg();
                currentSteps = currentLeg.getSteps();

                // Add branching step
                currentSteps.add(currentStep);
            } else if(currentManeuver == null || !currentManeuver.contains("uturn") || verticalNames.matcher(
                    currentStep.getHighway()).matches() || !verticalNames.matcher(nextStep.getHighway()).matches() || !verticalNames
                    .matcher(prevStep.getHighway()).matches()) { // Avoids adding sub-steps due to level change UTurns
                // A step is dropped only if its maneuver contains uturn, its own highway does not
                // match the vertical pattern, and both the previous and next highways do.
                // Otherwise it is added to the current leg.
                currentLeg.getSteps().add(currentStep);
            }
        }

        // Finalize last leg
        legs.add(currentLeg);

        // Process leg meta information
        for(RouteLeg leg : legs) {
            // Sums run in double over each leg's steps. For example, 3.4 and 2.3 give 5.7, which
            // becomes a leg distance of 6.
            double currentDistance = 0;
            double currentDuration = 0;

            for(RouteStep s : leg.getSteps()) {
                currentDistance+= s.getDistance();
                currentDuration+= s.getDuration();
            }

            // Leg distance is rounded and has a floor of 1. Leg duration is rounded to whole
            // seconds, matching the step durations.
            float legDistance = Math.max(1L, Math.round(currentDistance));
            float legDuration = Math.round(currentDuration);

            leg.setDistance(new RouteProperty(legDistance,"",null));
            leg.setDuration(new RouteProperty(legDuration,"",null));
        }

        return legs;
    }

    @Override
    public final void getMatrix(String sourcesCsv, List<Point> sources, List<Point> dests, String travelMode) {
        // Offline matrix requests are not computed locally; the listener gets a null result with
        // an off-network error.
        if(MPConnectivityUtils.isOnline()) {
            onlineProvider.getMatrix(sourcesCsv, sources, dests, travelMode);
            return;
        }

        // Unlike contains, an offline matrix request reports an error object instead of nulls.
        if(this.matrixResultListener != null)
            this.matrixResultListener.onOnDirectionMatrixResult(null, new MIError(MIError.ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA));
    }

    @Override
    public final void getMatrixExternal(List<Point> origins, List<Point> destinations) {
        if(MPConnectivityUtils.isOnline()) {
            onlineProvider.getMatrixExternal(origins, destinations);
            return;
        }

        if(this.matrixResultListener != null) {
            matrixResultListener.onOnDirectionMatrixResult(null,
                    new MIError(MIError.ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA));
        }
    }

    /**
     * Returns the entry points of a venue usable with the given travel mode, built from the
     * offline graph's entry nodes. Returns null when the graph has none for the venue, and an
     * empty list when none pass either vehicle check.
     */
    final List<EntryPoint> getEntryPoints(String venue, String travelMode) {
        List<EntryPoint> entryPoints = new ArrayList<>();

        int vehicle = TravelMode.toVehicle(travelMode);
        // Entry points are read only from the offline graph, even while online.
        List<NodeData> entryNodes = offlineGraph.getEntryPoints(venue);
        if(entryNodes == null)
            return null;

        // Each entry is converted to a Point at the node's latitude, longitude and floor index,
        // with its name in the current language.
        for(NodeData entry : entryNodes) {
            if(entry.matchesVehicle(vehicle))
                entryPoints.add(
                    new EntryPoint(
                        entry.nodeId,
                        entry.getName(QuadaRix.getLanguage()),
                        entry.boundary,
                        new Point(
                            entry.coordinate.latitude,
                            entry.coordinate.longitude,
                            entry.coordinate.getZIndex()
                        )
                    )
                );
        }

        // Fall back to the second vehicle check when nothing matched
        if(entryPoints.size() == 0) {
            for(NodeData entry : entryNodes) {
                if(entry.allowsVehicle(vehicle))
                    entryPoints.add(
                        new EntryPoint(
                            entry.nodeId,
                            entry.getName(QuadaRix.getLanguage()),
                            entry.boundary,
                            new Point(
                                entry.coordinate.latitude,
                                entry.coordinate.longitude,
                                entry.coordinate.getZIndex()
                            )
                        )
                    );
            }
        }

        return entryPoints;
    }

    private void addDebugMarker(LatLng position, String title) {
        // The flag is checked before any bitmap or marker work, so disabling it costs nothing per
        // node.
        if(!debugMarkersEnabled)
            return;

        // The label text size is 11 dp converted to pixels for the current display.
        Bitmap bm = createDebugLabelBitmap("Node : " + title, DisplayDensity.dpToPx(11));
        // The 0.1 horizontal anchor puts the pin icon, drawn at the left of the bitmap, at the
        // node position rather than at the middle of the label.
        MarkerOptions debugMarkerOpts = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bm))
                .position(position)
                .anchor(0.1f,0.5f)
                .zIndex(1f)
                .title("waypoint");

        // This needs the static map to be set; the marker is added on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Google Maps objects must be changed on the main thread, which is why both the add
            // and the list update are posted there.
            Marker m = map.addMarker(debugMarkerOpts);
            debugMarkers.add(m);
        });
    }

    /**
     * Builds a marker bitmap: a 50 x 50 tinted pin at the left, followed by the text in cyan.
     * Returns null when debug markers are off.
     */
    private static Bitmap createDebugLabelBitmap(String text, int textSizePixels) {
        if(!debugMarkersEnabled)
            return null;

        final int w = 50;
        final int h = 50;

        Bitmap resizedBitmap = BitmapDecoder.loadTintedBitmap(R.drawable.misdk_debug_pin, Color.RED, w, h, true);

        // Draw background text
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSizePixels);
        textPaint.setColor(Color.CYAN);
        // Width is the measured text plus 50, plus half the icon width (25) on the next line. A
        // text measuring 100 px gives a 175 px bitmap.
        int textWidth = (int) textPaint.measureText(text) + 50;

        textWidth += w >> 1;
        Paint p = new Paint();
        p.setColor(Color.TRANSPARENT);

        // Create background bitmap
        Bitmap dest = Bitmap.createBitmap(textWidth, h, Bitmap.Config.ARGB_8888);
        // Start drawing on empty, transparent base
        Canvas c = new Canvas(dest);

        // The rectangle spans from x 25 to 25 px short of the right edge, and the circle of radius
        // 25 is centred at that point, both drawn with a transparent paint.
        int pSize = textWidth - (w >> 1);
        c.drawRect(w >> 1, 0, pSize, h, p);
        c.drawCircle(pSize, w >> 1, w >> 1, p);

        c.drawBitmap(resizedBitmap, 0, 0, new Paint());

        // Vertical center aligning the text
        int vertCenter = h + Math.round(textSizePixels - textPaint.descent());
        // The baseline is half of h plus the rounded text size minus descent. With a text size of
        // 30 and a descent of 7, that is (50 + 23) >> 1 = 36.
        vertCenter >>= 1;

        // Text starts at x 62, to the right of the 50 px pin.
        c.drawText(text, 62, vertCenter, textPaint);

        return dest;
    }
}
