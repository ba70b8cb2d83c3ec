/*
 * Plans a route between two points that may lie outdoors, inside one indoor venue graph, or in two
 * different venues, and reports one combined Route to a listener. query looks up the graph of each
 * point. When both points share a graph, or neither has one, a single HybridRoutingProvider query
 * answers directly; otherwise entry points of the venue or venues are fetched and distance
 * matrices are requested between the points and those entry points. The matrix callbacks store
 * each response in shared fields and, once every matrix needed is present, pick the entry point or
 * pair with the smallest summed duration, then query each leg separately. handleLegResult collects
 * the legs, mergeLegs joins them in travel order, and notifyRouteResult hands the Route to the
 * listener on a new thread; a static fair lock guards the shared fields between callbacks.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.mapssdk.errors.QuadaRixException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static fields (graph collection, API key, matrix lock) are shared by every instance; the route
 * and matrix fields below are per instance, and query resets them at its start.
 */
final public class MPRoutingProvider implements RoutingProvider {
    @Retention(RetentionPolicy.SOURCE)
    @interface DistanceMatrixResponseSolverError {
    }

    /**
     * Source-only marker with no members, placed on the local failure code in the matrix callback.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MatrixState {
    }

    /**
     * Restriction strings; addRouteRestriction stores whatever string it gets and forwards it to
     * each route query without checking it against these.
     */
    public static final String EXTERN_AVOID_TOLLS    = "tolls";
    public static final String EXTERN_AVOID_FERRIES  = "ferries";
    public static final String EXTERN_AVOID_HIGHWAYS = "highways";

    static final String LOG_TAG = MPRoutingProvider.class.getSimpleName();

    private static int queryCounter;

    /**
     * Set through setGraphCollection; getGraphId cannot resolve any point without it, and every
     * route, leg and entry-point provider receives it through setGraph.
     */
    private static GraphCollection graphCollection;

    /**
     * Receives every result through notifyRouteResult; while it is null, results are dropped.
     */
    private com.quadarix.mapssdk.OnRouteResultListener routeResultListener;
    /**
     * Used only for outdoor parts; every request against an indoor graph is forced to WALKING in
     * requestDistanceMatrices, queryRoute and queryRouteLeg.
     */
    private String               travelMode = "WALKING";

    /**
     * In single-venue mode this holds the graph of whichever end is indoors, even when that is the
     * destination, so the callbacks can repeat the same entry point lookup; in two-venue mode it
     * is the origin's graph.
     */
    private String       originGraphId;
    private String       destinationGraphId;
    /**
     * Set from the chosen entry point in the matrix callback; queryRouteLeg copies its label onto
     * indoor legs that begin at an entry point, and mergeLegs checks whether it is a vehicle entry
     * point.
     */
    EntryPoint           originEntryPoint;
    /**
     * Set when the indoor part is at the origin, and in two-venue mode to the origin venue's
     * chosen entry point; this class only writes it.
     */
    EntryPoint           destinationEntryPoint;
    /**
     * Created on the first getEntryPoints call and reused for every later lookup by this instance.
     */
    HybridRoutingProvider entryPointProvider;
    /**
     * Entry point cap per venue in two-venue mode, where the outdoor matrix covers every pair of
     * both lists (10 × 10 = 100 pairs).
     */
    int                  maxOriginEntryPoints = 10;
    /**
     * Cap in single-venue mode and in every entry point lookup of the matrix callback, where only
     * one list is compared.
     */
    int                  maxEntryPoints = 25;
    /**
     * Each entry is passed to every route and leg query, copied into each reported Route's
     * restrictions and logged; duplicates are kept.
     */
    private List<String> avoids = new ArrayList<>();
    private List<UserRole> userRoles;
    /**
     * Forwarded to every provider only when greater than zero, so 0 leaves the time unset.
     */
    private int dateTime;
    private boolean isArrival;

    /**
     * Static and overwritten by each constructor call, so all instances use the key read most
     * recently.
     */
    private static String googleApiKey;

    /**
     * 0 when exactly one end is indoors, 1 when the ends lie in two different venues; the
     * callbacks and handleLegResult use it to decide which fields must be filled before combining.
     */
    private int routeMode;

    /**
     * Legs collected by handleLegResult; in two-venue mode externalRoute receives the destination
     * venue's indoor leg and destinationRoute the outdoor leg between the venues.
     */
    private Route originRoute;
    private Route externalRoute;
    private Route destinationRoute;

    /**
     * Single-venue mode puts the indoor matrix in originMatrix and the outdoor one in
     * destinationMatrix; two-venue mode puts origin to origin-venue entry points in originMatrix,
     * destination-venue entry points to destination in venueMatrix, and the outdoor matrix between
     * both entry point lists in destinationMatrix.
     */
    private DistanceMatrixResponse originMatrix;
    private DistanceMatrixResponse destinationMatrix;
    private DistanceMatrixResponse venueMatrix;

    private String language = LanguageManager.getFallbackLanguage();

    /**
     * Fair and static, so callbacks from all instances take it in arrival order; it guards the
     * matrix and route fields, and the listener is only notified after it is released.
     */
    private static final Lock matrixLock = new ReentrantLock(true);

    /**
     * Retry counter shared by queryRoute and every leg of queryRouteLeg; checkRouteQueryLimit
     * raises it, and each success or final failure sets it back to 0.
     */
    int routeQueryCount;

    /**
     * Default constructor.
     */
    public MPRoutingProvider() {
        googleApiKey = QuadaRix.getGoogleAPIKey();
        routeQueryCount = 0;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void setOnRouteResultListener( com.quadarix.mapssdk.OnRouteResultListener listener ) {
        this.routeResultListener = listener;
    }

    @Override
    public final void query( final Point origin, final Point destination ) {
        // Clearing results of any earlier query keeps the callbacks from combining old responses
        // with this query's.
        destinationRoute   = null;
        originRoute        = null;
        externalRoute      = null;
        venueMatrix        = null;
        destinationMatrix  = null;
        originMatrix       = null;

        final String originGraphId = getGraphId( origin );
        final String destinationGraphId = getGraphId( destination );

        // No known venue graph holds either point (or, outside developer mode, graph data is
        // missing), so the whole trip goes to the provider with no graph.
        if ( ( originGraphId == null) && ( destinationGraphId == null ) ) {
            // This is an external route that has nothing to do with QuadaRix
            queryRoute( origin, destination, null );
        } else
        if ( ( originGraphId != null) && ( destinationGraphId != null ) ) {
            // Graph IDs compare ignoring case; a shared graph lets one indoor query cover the
            // trip, forced to walking by queryRoute.
            if ( originGraphId.equalsIgnoreCase( destinationGraphId ) ) {
                // This is an internal route from facility location to facility location
                logDirectionsEvent();
                queryRoute( origin, destination, originGraphId );
            } else {
                // This is a route from a facility location (in the origin) to a facility location (in the destination).
                // It involves routing from inside the facility to/from an earch point to an external route to the other facility

                this.routeMode = 1; // 2 point mode
                // Stored in fields because the matrix callback reloads both entry point lists from
                // them.
                this.originGraphId = originGraphId;
                this.destinationGraphId = destinationGraphId;

                // Origin venue entry points are ranked by distance to the destination and
                // destination venue entry points by distance to the origin, both capped at
                // maxOriginEntryPoints.
                final List<EntryPoint> originEntryPoints = getEntryPoints( originGraphId, travelMode, destination, maxOriginEntryPoints );
                final List<EntryPoint> destinationEntryPoints = getEntryPoints( destinationGraphId, travelMode, origin, maxOriginEntryPoints );
                // Either venue without entry points ends the query at once with
                // ROUTING_ENTRY_POINTS_ERROR, and no matrix is requested.
                if ( ( originEntryPoints == null || originEntryPoints.isEmpty() ) || ( destinationEntryPoints == null || destinationEntryPoints.isEmpty() ) ) {
                    // No entry points available, so no route can be found
                    MIError noRouteFound = new MIError( MIError.ROUTING_ENTRY_POINTS_ERROR );
                    notifyRouteResult( null, noRouteFound );
                } else {
                    // Three matrices are requested: origin to origin-venue entry points (indoor),
                    // destination-venue entry points to destination (indoor), and every
                    // origin-venue entry point to every destination-venue entry point (outdoor);
                    // the callback solves only once all three have arrived, in whatever order.
                    requestDistanceMatrices( Collections.singletonList( origin ), toPointList( originEntryPoints ), origin, destination, originGraphId,      true );
                    requestDistanceMatrices( toPointList( destinationEntryPoints ), Collections.singletonList( destination ), origin, destination, destinationGraphId, false );
                    requestDistanceMatrices( toPointList( originEntryPoints ), toPointList( destinationEntryPoints ), origin, destination, null,               false );
                    logDirectionsEvent();
                }
            }
        } else {
            // Exactly one end lies in a known venue; the outdoor end is reached through one entry
            // point of that venue.
            this.routeMode = 0; // 1 point mode

            final List<Point> originList = new ArrayList<>();
            originList.add( origin);
            final List<Point> destinationList = new ArrayList<>();
            destinationList.add( destination );

            if ( originGraphId == null ) {
                // This is a route from an external location to an indoor location
                // It involves routing from the destination graph location to/from an earch point to an external route to the origin
                this.originGraphId = destinationGraphId;
                // The indoor graph is the destination's but is kept in originGraphId, which the
                // callback reads; entry points are ranked by distance to the outdoor origin.
                final List<EntryPoint> destinationEntryPoints = getEntryPoints( destinationGraphId, travelMode, origin, maxEntryPoints );
                if ( destinationEntryPoints == null || destinationEntryPoints.size() == 0 ) {
                    // No entry points available, so no route can be found
                    MIError noRouteFound = new MIError( MIError.ROUTING_ENTRY_POINTS_ERROR );
                    notifyRouteResult( null, noRouteFound );
                } else {
                    // The outdoor matrix runs from the origin to each entry point in the chosen
                    // mode, the indoor one from each entry point to the destination; both pass
                    // false, so the callback treats the indoor part as the destination.
                    requestDistanceMatrices( originList, toPointList( destinationEntryPoints ), origin, destination, null, false );
                    requestDistanceMatrices( toPointList( destinationEntryPoints ), destinationList, origin, destination, this.originGraphId, false );
                    logDirectionsEvent();
                }
            } else {
                // This is a route from an indoor location to an external location
                // It involves routing from a location to/from an earch point to an external route to the destination
                this.originGraphId = originGraphId;
                // Entry points of the origin's graph, ranked by distance to the outdoor
                // destination.
                final List<EntryPoint> entryPoints = getEntryPoints( originGraphId, travelMode, destination, maxEntryPoints);
                if ( entryPoints == null || entryPoints.size() == 0 ) {
                    // No entry points available, so no route can be found
                    MIError noRouteFound = new MIError( MIError.ROUTING_ENTRY_POINTS_ERROR );
                    notifyRouteResult( null, noRouteFound );
                } else {
                    // Indoor matrix from the origin to each entry point, then outdoor matrix from
                    // each entry point to the destination; true marks the indoor part as the
                    // origin.
                    requestDistanceMatrices( originList, toPointList( entryPoints ), origin, destination, this.originGraphId, true );
                    requestDistanceMatrices( toPointList( entryPoints ), destinationList, origin, destination, null,           true );
                    logDirectionsEvent();
                }
            }
        }
    }

    @Override
    public final void setTravelMode( String travelMode ) {
        // Replaces the mode only when it differs ignoring case, so passing walking while WALKING
        // is set keeps the upper-case value; a null argument does replace a non-null mode.
        if ( this.travelMode == null || !this.travelMode.equalsIgnoreCase( travelMode ) ) {
            this.travelMode = travelMode;
        }
    }

    @Override
    public final void setLanguage( String language ) {
        this.language = language;
    }

    @Override
    public final void queryMultipleDestinations( Point origin, List<Point> destinations ) {
    }

    @Override
    public final void addRouteRestriction( String avoid ) {
        avoids.add( avoid );
    }

    @Override
    public final void clearRouteRestrictions() {
        if ( avoids.size() > 0 ) {
            avoids.clear();
        }
    }

    @Override
    public final void setUserRoles( List<UserRole> userRoles ) {
        // Stored as given and forwarded to every matrix, route and leg provider, and logged by
        // logDirectionsEvent.
        this.userRoles = userRoles;
    }

    @Override
    public final void setDateTime( int dateTime, boolean isArrival ) {
        this.dateTime = dateTime;
        this.isArrival = isArrival;
    }

    static void setGraphCollection( GraphCollection gc ) { graphCollection = gc; }
    static boolean hasGraphCollection() { return graphCollection != null; }

    /**
     * Builds a fresh provider for one matrix request and attaches the callback that stores the
     * response and, once the set for the current routeMode is complete, chooses entry points and
     * starts the leg queries. A non-null graphId means an indoor matrix in that graph;
     * hasDestinationEntryPoint true means the indoor part is at the origin, so entry points are
     * looked up relative to the destination.
     */
    private void requestDistanceMatrices( List<Point> origins, final List<Point> destinations, final Point origin, final Point destination, final String graphId, final boolean hasDestinationEntryPoint ) {
        boolean requestInternal = graphId != null;

        final HybridRoutingProvider hybridRoutingProvider = new HybridRoutingProvider( googleApiKey, this.language );

        // Indoor matrices always walk; only the outdoor matrix uses travelMode.
        hybridRoutingProvider.setTravelMode( requestInternal ? "WALKING" : travelMode );

        if ( dateTime > 0 ) {
            hybridRoutingProvider.setDateTime( dateTime, isArrival );
        }

        hybridRoutingProvider.setUserRoles( userRoles );

        hybridRoutingProvider.setOnDirectionMatrixResultListener( (matrix, error) -> {
            MIError localError = error;
            // A response with neither matrix nor error becomes
            // ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR, so the listener gets an error object on this
            // path.
            if ( localError == null && matrix == null ) {
                localError = new MIError( MIError.ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR );
            }

            if ( localError == null ) {
                // Held while the shared matrix fields are read and written; each branch below
                // releases it once.
                matrixLock.lock();

                final List<EntryPoint> entryPoints;
                if ( hasDestinationEntryPoint ) {
                    // In single-venue mode these lookups repeat the ones in query with the same
                    // arguments, so index i matches row or element i of the matrices; in two-venue
                    // mode the list is only checked for emptiness.
                    entryPoints = getEntryPoints( this.originGraphId, travelMode, destination, maxEntryPoints );
                } else {
                    entryPoints = getEntryPoints( this.originGraphId, travelMode, origin, maxEntryPoints );
                }

                // A non-zero state means that no route can be produced from the matrices
                @MatrixState int matrixState = 0;

                // An empty lookup leaves no way to map matrix indexes to places, so the response
                // is dropped and a failure code is set.
                if ( Utils.isNullOrEmpty( entryPoints ) ) {
                    if ( dbglog.isDeveloperMode() ) {
                        dbglog.LogW( LOG_TAG, "No entry points found! Not able to give a response from matrixResultReceiver" );
                    }
                    matrixState = 1;
                    matrixLock.unlock();
                } else {

                    // Indoor responses flagged hasDestinationEntryPoint go to originMatrix; in
                    // two-venue mode the other indoor response goes to venueMatrix, while in
                    // single-venue mode every indoor response goes to originMatrix; outdoor
                    // responses go to destinationMatrix.
                    if ( requestInternal ) {
                        if ( this.routeMode != 0 ) {
                            if ( hasDestinationEntryPoint ) {
                                originMatrix = matrix;
                            } else {
                                venueMatrix = matrix;
                            }
                        } else {
                            originMatrix = matrix;
                        }
                    } else {
                        destinationMatrix = matrix;
                    }

                    // Single-venue solving waits for both matrices; the first callback only stores
                    // its response and falls through to the final unlock.
                    if ( this.routeMode == 0 && destinationMatrix != null && originMatrix != null ) {
                        // Only one graph.

                        List<DistanceMatrixResponse.Row> originMatrixRows = originMatrix.rows;
                        List<DistanceMatrixResponse.Row> destinationMatrixRows = destinationMatrix.rows;

                        // Check the data

                        boolean dataCheckError = true;
                        // Only row 0 and its elements are checked here; the loop below guards its
                        // other indexes with size checks.
                        if ( originMatrixRows != null && originMatrixRows.size() != 0 && originMatrixRows.get( 0 ).getElements() != null && originMatrixRows.get( 0 ).getElements().size() != 0 ) {
                            if ( destinationMatrixRows != null && destinationMatrixRows.size() != 0 && destinationMatrixRows.get( 0 ).getElements() != null && destinationMatrixRows.get( 0 ).getElements().size() != 0 ) {
                                dataCheckError = false;
                            }
                        }

                        // Unable to parse the data, so release the lock.
                        if ( dataCheckError ) {
                            // The code tells which matrix was unusable: 2 when originMatrix
                            // failed, 3 when only destinationMatrix did.
                            if ( originMatrixRows == null || originMatrixRows.size() == 0 || originMatrixRows.get( 0 ).getElements() == null || originMatrixRows.get( 0 ).getElements().size() == 0 ) {
                                if ( dbglog.isDeveloperMode() ) {
                                    boolean rowsIsNull = originMatrixRows == null;
                                    boolean rowsSizeIsZero = rowsIsNull || originMatrixRows.size() == 0;
                                    boolean firstElementsIsNull = rowsSizeIsZero || originMatrixRows.get( 0 ).getElements() == null;
                                    boolean firstElementsSizeIsZero = firstElementsIsNull || originMatrixRows.get( 0 ).getElements().size() == 0;
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given venue matrix. Not able to give a proper response from matrixResultReceiver\n-- internMatrixRowsIsNull: "
                                            + rowsIsNull + "\n-- internMatrixRowsSizeIsZero: " + rowsSizeIsZero
                                            + "\n-- internMatrixRowsFirstElementElementsIsNull: " + firstElementsIsNull
                                            + "\n-- internMatrixRowsFirstElementElementsSizeIsZero: " + firstElementsSizeIsZero );
                                }
                                matrixState = 2;
                                matrixLock.unlock();
                            } else {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 3;
                                matrixLock.unlock();
                            }
                        } else {
                            // Parse and process data

                            int originsCount = originMatrixRows.size();
                            int destinationCount = destinationMatrixRows.size();
                            List<DistanceMatrixResponse.DistanceMatrixElement> originMatrixElements = originMatrixRows.get( 0 ).getElements();
                            List<DistanceMatrixResponse.DistanceMatrixElement> destinationMatrixElements = destinationMatrixRows.get( 0 ).getElements();
                            // The loop runs over entry points, not matrix sizes, so a short matrix
                            // leaves the missing durations at -1 and that entry point is skipped.
                            int walkingEntryPointSize = entryPoints.size();

                            // Collect fastest route
                            double takenDuration = Double.MAX_VALUE;
                            int closestPointIndex = -1;
                            // Example with the indoor part at the origin: originMatrix gives 60
                            // and 90 from the origin to entry points 0 and 1, destinationMatrix
                            // gives 300 and 200 from them to the destination; totals 360 and 290,
                            // so entry point 1 wins. On a tie the lower index stays, since only a
                            // strictly smaller total replaces the best.
                            for ( int i = 0; i < walkingEntryPointSize; i++ ) {
                                double trafficDuration = -1;
                                double walkingDuration = -1;

                                // With the indoor part at the destination, originMatrix has one
                                // row per entry point (entry point to destination) and
                                // destinationMatrix one element per entry point (origin to entry
                                // point); with it at the origin the two shapes swap.
                                if ( !hasDestinationEntryPoint ) {
                                    if ( originsCount > i ) {
                                        walkingDuration = originMatrix.rows.get( i ).getElements().get( 0 ).getDuration();
                                    }
                                    if ( destinationMatrixElements.size() > i ) {
                                        trafficDuration = destinationMatrixElements.get( i ).getDuration();
                                    }

                                } else {
                                    if ( originMatrixElements.size() > i ) {
                                        trafficDuration = originMatrixElements.get( i ).getDuration();
                                    }
                                    if ( destinationCount > i ) {
                                        walkingDuration = destinationMatrix.rows.get( i ).getElements().get( 0 ).getDuration();
                                    }
                                }

                                // A negative duration, whether left at -1 or reported by the
                                // matrix, excludes that entry point.
                                if ( trafficDuration >= 0 && walkingDuration >= 0 ) {
                                    double totalDuration = trafficDuration + walkingDuration;
                                    if ( totalDuration < takenDuration ) {
                                        takenDuration = totalDuration;
                                        closestPointIndex = i;
                                    }
                                }
                            }

                            // No entry point had both durations, so nothing is routed and code 4
                            // is reported.
                            if ( closestPointIndex < 0 ) {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 4;
                                matrixLock.unlock();
                            } else {
                                // Found the closest routeable point: clear the matrices and query the route legs
                                originMatrix = null;
                                // Cleared in single-venue mode, so a later callback on this
                                // instance would need both matrices again before solving.
                                destinationMatrix = null;

                                final Point closestPoint = entryPoints.get( closestPointIndex ).location;
                                destinationEntryPoint = null;
                                originEntryPoint = null;
                                // Two legs are queried: the indoor one in the graph held by
                                // originGraphId and the outdoor one with a null graph; isOrigin
                                // tells handleLegResult which order to merge them in.
                                if ( hasDestinationEntryPoint ) {
                                    // Indoor part is origin
                                    destinationEntryPoint = entryPoints.get( closestPointIndex );

                                    queryRouteLeg( origin, closestPoint, originGraphId, true );
                                    queryRouteLeg( closestPoint, destination, null, true );
                                } else {
                                    // Indoor part is destination
                                    originEntryPoint = entryPoints.get( closestPointIndex );

                                    queryRouteLeg( origin, closestPoint, null, false );
                                    // This indoor leg starts at the chosen entry point, so
                                    // queryRouteLeg labels its first step with originEntryPoint's
                                    // label.
                                    queryRouteLeg( closestPoint, destination, originGraphId, false );
                                }
                                // Released once both leg queries are started; their results take
                                // the lock again in handleLegResult.
                                matrixLock.unlock();
                            }
                        }
                    } else if ( this.routeMode == 1 && destinationMatrix != null && originMatrix != null && venueMatrix != null ) {
                        // The origin and destination are in different venues and the routing to/from each points needs to be merged together

                        List<DistanceMatrixResponse.Row> fromDestinationMatrixRows = originMatrix.rows;
                        List<DistanceMatrixResponse.Row> toOriginMatrixRows = destinationMatrix.rows;
                        List<DistanceMatrixResponse.Row> venueMatrixRows = venueMatrix.rows;

                        // Check the data

                        boolean dataCheckError = true;
                        // All three matrices need a non-empty first row before solving; codes 5, 6
                        // and 7 name the first one found empty in the order originMatrix,
                        // venueMatrix, destinationMatrix.
                        if ( fromDestinationMatrixRows != null && fromDestinationMatrixRows.size() != 0 && fromDestinationMatrixRows.get( 0 ).getElements() != null && fromDestinationMatrixRows.get( 0 ).getElements().size() != 0 ) {
                            if ( venueMatrixRows != null && venueMatrixRows.size() != 0 && venueMatrixRows.get( 0 ).getElements() != null && venueMatrixRows.get( 0 ).getElements().size() != 0 ) {
                                if ( toOriginMatrixRows != null && toOriginMatrixRows.size() != 0 && toOriginMatrixRows.get( 0 ).getElements() != null && toOriginMatrixRows.get( 0 ).getElements().size() != 0 ) {
                                    dataCheckError = false;
                                }
                            }
                        }

                        // Unable to parse the data, so release the lock.
                        if ( dataCheckError ) {
                            if ( fromDestinationMatrixRows == null || fromDestinationMatrixRows.size() == 0 || fromDestinationMatrixRows.get( 0 ).getElements() == null || fromDestinationMatrixRows.get( 0 ).getElements().size() == 0 ) {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given origin venue matrix. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 5;
                                matrixLock.unlock();

                            } else if ( venueMatrixRows == null || venueMatrixRows.size() == 0 || venueMatrixRows.get( 0 ).getElements() == null || venueMatrixRows.get( 0 ).getElements().size() == 0 ) {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given destination venue matrix. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 6;
                                matrixLock.unlock();

                            } else {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 7;
                                matrixLock.unlock();
                            }
                        } else {
                            // Parse and process data

                            final List<EntryPoint> entryPoints_1 = getEntryPoints( this.originGraphId, travelMode, destination, maxOriginEntryPoints );
                            // Fetched with the same arguments as in query, so i indexes
                            // origin-venue entry points (originMatrix elements, destinationMatrix
                            // rows) and j destination-venue entry points (destinationMatrix row
                            // elements, venueMatrix rows).
                            final List<EntryPoint> entryPoints_2 = getEntryPoints( this.destinationGraphId, travelMode, origin, maxOriginEntryPoints );

                            // Get the EntryPoints here since we need entryPoints for both origin and venue
                            if ( entryPoints_1 == null || entryPoints_2 == null ) {
                                if ( dbglog.isDeveloperMode() ) {
                                    dbglog.LogW( LOG_TAG, "Entrypoints not found. Not able to give a proper response from matrixResultReceiver" );
                                }
                                matrixState = 8;
                                matrixLock.unlock();
                            } else {

                                int originsCount = entryPoints_1.size();
                                int venueCount = entryPoints_2.size();

                                List<DistanceMatrixResponse.DistanceMatrixElement> elements_1 = fromDestinationMatrixRows.get( 0 ).getElements();

                                // Find the pair of entry points with the shortest total duration
                                double takenDuration = Double.MAX_VALUE;
                                int closestPointIndex_1 = -1;
                                int closestPointIndex_2 = -1;
                                // Each pair (i, j) is scored as origin to i indoors, i to j
                                // outdoors, and j to destination indoors. Example: durations 50,
                                // 400, 70 for (0,1) and 30, 420, 90 for (1,0) give totals 520 and
                                // 540, so pair (0,1) is chosen.
                                for ( int i = 0; i < originsCount; i++ ) {
                                    for ( int j = 0; j < venueCount; j++ ) {
                                        double duration_1 = -1;
                                        double duration_2 = -1;
                                        double duration_3 = -1;

                                        if ( elements_1.size() > i ) {
                                            duration_1 = elements_1.get( i ).getDuration();
                                        }
                                        if ( toOriginMatrixRows.size() > i ) {
                                            List<DistanceMatrixResponse.DistanceMatrixElement> element_2 = toOriginMatrixRows.get( i ).getElements();
                                            if ( element_2 != null && element_2.size() > j ) {
                                                duration_2 = element_2.get( j ).getDuration();
                                            }
                                        }
                                        if ( venueMatrixRows.size() > j ) {
                                            duration_3 = venueMatrixRows.get( j ).getElements().get( 0 ).getDuration();
                                        }

                                        if ( duration_1 >= 0 && duration_2 >= 0 && duration_3 >= 0 ) {
                                            double totalDuration = duration_1 + duration_2 + duration_3;
                                            if ( totalDuration < takenDuration ) {
                                                takenDuration = totalDuration;
                                                closestPointIndex_1 = i;
                                                closestPointIndex_2 = j;
                                            }
                                        }
                                    }
                                }

                                if ( closestPointIndex_1 < 0 || closestPointIndex_1 < 0 ) {
                                    if ( dbglog.isDeveloperMode() ) {
                                        dbglog.LogW( LOG_TAG, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver" );
                                    }
                                    matrixState = 9;
                                    matrixLock.unlock();
                                } else {
                                    // Found the closest entry points of both venues; query the three route legs

                                    this.destinationEntryPoint = entryPoints_1.get( closestPointIndex_1 );
                                    // destinationEntryPoint receives the origin venue's chosen
                                    // point and originEntryPoint the destination venue's; the
                                    // latter's label is later put on the first step of the
                                    // destination venue leg.
                                    this.originEntryPoint = entryPoints_2.get( closestPointIndex_2 );

                                    final Point closestPoint_1 = entryPoints_1.get( closestPointIndex_1 ).location;
                                    final Point closestPoint_2 = entryPoints_2.get( closestPointIndex_2 ).location;

                                    // Three legs: indoor in the origin graph with isOrigin true,
                                    // outdoor between the two entry points, and indoor in the
                                    // destination graph; handleLegResult stores them by graph and
                                    // flag and merges once all three exist.
                                    queryRouteLeg( origin, closestPoint_1, this.originGraphId, true );
                                    queryRouteLeg( closestPoint_1, closestPoint_2, null, false );
                                    queryRouteLeg( closestPoint_2, destination, this.destinationGraphId, false );

                                    matrixLock.unlock();
                                }
                            }
                        }
                    } else {
                        matrixLock.unlock();
                    }
                }

                // Each failure branch above set a non-zero code; the listener then receives a null
                // route and a null error, whereas a failed response carries its error through the
                // branch below.
                if ( matrixState != 0 ) {
                    notifyRouteResult( null, null );
                }
            } else {
                notifyRouteResult( null, localError );
            }
        } );

        // The response reaches the callback set above; with several requests in flight, the
        // callback code does not depend on their order of arrival.
        if ( requestInternal ) {
            hybridRoutingProvider.getMatrix( graphId, origins, destinations, graphId );
        } else {
            hybridRoutingProvider.getMatrixExternal( origins, destinations );
        }
    }

    /**
     * Routes the whole trip with one provider query, used when both points share a graph or
     * neither has one; a non-null graphId forces walking, and avoids and user roles are applied.
     */
    private void queryRoute( final Point origin, final Point destination, final String graphId ) {
        final HybridRoutingProvider hybridRoutingProvider = new HybridRoutingProvider( googleApiKey, this.language );
        hybridRoutingProvider.setGraph( graphCollection );
        hybridRoutingProvider.setTravelMode( graphId == null ? travelMode : "WALKING" );
        if ( dateTime > 0 ) {
            hybridRoutingProvider.setDateTime( dateTime, isArrival );
        }

        for ( String avoid : avoids ) {
            hybridRoutingProvider.addRouteRestriction( avoid );
        }
        hybridRoutingProvider.setUserRoles( userRoles );

        hybridRoutingProvider.setOnRouteResultListener( (route, error) -> {
            // On a null route a retry is scheduled one second later; the result is reported
            // when no retry is left.
            if ( route == null && !RetryPolicy.isRetryDisabled() ) {
                // retry
                Timer timer = new Timer();
                timer.schedule( new TimerTask() {
                    @Override
                    public void run() {
                        // Retry trace: the first and second failures raise the counter to 1 and 2
                        // and query again after 1000 ms; the third makes it 3, so the null route
                        // and its error are reported and the counter is reset. With retries
                        // disabled by RetryPolicy a null route is reported at once.
                        if ( checkRouteQueryLimit() ) {
                            // The same provider is reused, so this lambda, still its listener,
                            // handles the retried result.
                            hybridRoutingProvider.query( origin, destination, graphId );
                        } else {
                            notifyRouteResult( route, error );
                            routeQueryCount = 0;
                        }
                    }
                }, 1000 );
                return;
            }

            if ( dbglog.isDeveloperMode() ) {
                dbglog.Log( LOG_TAG, "route found" );
            }
            // A non-null route, or any result while retries are disabled, resets the counter
            // before reporting.
            routeQueryCount = 0;
            notifyRouteResult( route, error );
        });
        hybridRoutingProvider.query( origin, destination, graphId );
    }

    /**
     * Queries one leg of a multi-part trip; unlike queryRoute it retries null routes regardless of
     * RetryPolicy and, when retries run out, reports ROUTING_UNKNOWN_ERROR instead of the
     * provider's error. A successful leg goes to handleLegResult rather than straight to the
     * listener.
     */
    private void queryRouteLeg( final Point origin, final Point destination, final String graphId, final boolean isOrigin ) {
        final HybridRoutingProvider hybridRoutingProvider = new HybridRoutingProvider( googleApiKey, this.language );
        hybridRoutingProvider.setGraph( graphCollection );
        hybridRoutingProvider.setTravelMode( graphId == null ? travelMode : "WALKING" );
        if ( dateTime > 0 ) {
            hybridRoutingProvider.setDateTime( dateTime, isArrival );
        }

        for ( String avoid : avoids ) {
            hybridRoutingProvider.addRouteRestriction( avoid );
        }
        hybridRoutingProvider.setUserRoles( userRoles );

        hybridRoutingProvider.setOnRouteResultListener( (route, error) -> {
            if ( route == null ) {
                // retry
                Timer timer = new Timer();
                timer.schedule( new TimerTask() {
                    @Override
                    public void run() {
                        if ( checkRouteQueryLimit() ) {
                            hybridRoutingProvider.query( origin, destination, graphId );
                        } else {
                            MIError error = new MIError( MIError.ROUTING_UNKNOWN_ERROR );
                            notifyRouteResult( null, error );
                            routeQueryCount = 0;
                        }
                    }
                }, 1000 );
            } else {
                // Label the start location of the first step with the origin entry point's label
                if ( graphId != null && !isOrigin ) {
                    // Only indoor legs with isOrigin false start at the point originEntryPoint
                    // names (single-venue trips from outside, and the destination venue leg of
                    // two-venue trips); any failure, such as a route with no legs or steps or a
                    // null originEntryPoint, is ignored so the leg is still handled.
                    try {
                        RouteStep routeStep = route.getLegs().get( 0 ).getSteps().get( 0 );
                        routeStep.getStartLocation().label = originEntryPoint.label;
                    } catch ( Exception e ) {
                        // Do nothing
                    }
                }

                routeQueryCount = 0;
                handleLegResult( route, graphId, isOrigin );
            }
        });
        hybridRoutingProvider.query( origin, destination, graphId );
    }

    /**
     * Stores a finished leg under the lock in the field matching its role and, once every leg for
     * the current routeMode is present, merges them, clears the fields and reports one Route;
     * earlier arrivals only store and return.
     */
    private void handleLegResult( Route route, final String graphId, final boolean isOrigin ) {
        matrixLock.lock();

        // TRANSIT switches mergeLegs to its nested-step merge.
        final boolean isTransit = this.travelMode.equalsIgnoreCase( "TRANSIT" );
        final boolean isInternal = graphId != null;
        MIError err = new MIError( MIError.ROUTING_UNKNOWN_ERROR );

        // Since we create a direction object, it is important for each leg to know where it comes from
        if ( isInternal ) {
            // Indoor legs are flagged true and outdoor legs false before being stored.
            setQuadaRixLegs( route, true );
            // In two-venue mode the origin venue leg (isOrigin true) goes to originRoute and the
            // destination venue leg to externalRoute; in single-venue mode the indoor leg goes to
            // originRoute.
            if ( this.routeMode != 0 ) {
                if ( isOrigin ) {
                    originRoute = route;
                } else {
                    externalRoute = route;
                }
            } else {
                originRoute = route;
            }
        } else {
            // The outdoor leg of either mode lands here.
            destinationRoute = route;
            setQuadaRixLegs( route, false );
        }

        // All needed routes are found
        List<RouteLeg> combinedLegs;

        if ( this.routeMode == 0 ) {
            // Only one graph has been used
            if ( originRoute != null && destinationRoute != null ) {

                // The flag of the last leg to arrive decides the order; both legs of one
                // single-venue query share the same flag, so indoor-origin trips put the indoor
                // leg first and trips from outside put the outdoor leg first.
                if ( isOrigin ) {
                    combinedLegs = mergeLegs( originRoute.getLegs(), destinationRoute.getLegs(), true, isTransit );
                } else {
                    combinedLegs = mergeLegs( destinationRoute.getLegs(), originRoute.getLegs(), false, isTransit );
                }
                destinationRoute = null;
                originRoute = null;
                matrixLock.unlock();
                notifyRouteResult( new Route( combinedLegs ), null );
            } else {
                matrixLock.unlock();
            }
        } else {
            // Two-venue order: origin venue leg, then outdoor leg, then destination venue leg.
            if ( originRoute != null && destinationRoute != null && externalRoute != null ) {

                combinedLegs = mergeLegs( originRoute.getLegs(), destinationRoute.getLegs(), true, isTransit );
                combinedLegs = mergeLegs( combinedLegs, externalRoute.getLegs(), false, isTransit );

                externalRoute = null;
                destinationRoute = null;
                originRoute = null;
                matrixLock.unlock();

                notifyRouteResult( new Route( combinedLegs ), null );
            } else {
                matrixLock.unlock();
            }
        }
    }

    /**
     * Used to create the final list of route legs, all the way from origin to destination.
     * The last leg of firstLegs and the first leg of secondLegs are merged into one leg where possible.
     *
     * @param firstLegs            <list>RouteLeg</list> to be added at the beginning of secondLegs. Eg: origin to destination entryPoint.
     * @param secondLegs           <list>RouteLeg</list> to be added at the end of firstLegs. Eg: destination entryPoint to destination.
     * @param true_origin_false_db boolean to know if the firstLegs comes from the origin QuadaRix route or destination (in multigraph routing).
     * @param isTransit            boolean to know if we are routing by TRANSIT or not.
     *
     * @return a <list>RouteLeg</list> which is the result of firstLegs + secondLegs.
     */
    private List<RouteLeg> mergeLegs( List<RouteLeg> firstLegs, List<RouteLeg> secondLegs, final boolean true_origin_false_db, final boolean isTransit ) {

        List<RouteLeg> newLegs = new ArrayList<>();

        // Nothing to merge if either list is empty
        if ( Utils.isNullOrEmpty( firstLegs ) ) {
            // The other list is returned as is, not copied, so an empty first list hands back
            // secondLegs itself.
            return secondLegs;
        }
        if ( Utils.isNullOrEmpty( secondLegs ) ) {
            return firstLegs;
        }

        boolean merged = false;

        // Copy all but the last leg of the first list
        int leftToPrepare = firstLegs.size() - 1;
        // Example: first legs [A, B, C] and second legs [D, E] give [A, B] here, then B and D
        // merged or kept apart, then E.
        for ( int i = 0; i < leftToPrepare; i++ ) {
            newLegs.add( firstLegs.get( i ) );
        }

        // Create the merged route leg

        // Last leg of the first list, to be merged
        RouteLeg routeLegToMerge = firstLegs.get( firstLegs.size() - 1 );
        // First leg of the second list, to be merged with routeLegToMerge
        RouteLeg routeLegToMerge2 = secondLegs.get( 0 );

        // Distance and duration of the merged leg are plain sums of the two boundary legs, e.g.
        // 120 + 80 = 200.
        final float totalDistance = routeLegToMerge.getDistance() + routeLegToMerge2.getDistance();
        final float totalDuration = routeLegToMerge.getDuration() + routeLegToMerge2.getDuration();
        // Last step of routeLegToMerge
        RouteStep lastRouteStepOfLeg = routeLegToMerge.getSteps().get( routeLegToMerge.getSteps().size() - 1 );
        // First step of routeLegToMerge2
        RouteStep firstRouteStepOfLeg = routeLegToMerge2.getSteps().get( 0 );

        if ( !isTransit ) {
            // Merging for normal routes

            boolean leavingFromVehicle = originEntryPoint != null ? originEntryPoint.isVehicleEntryPoint() : false;
            // Non-transit legs merge when the first list is the origin side, when
            // TravelMode.toVehicle gives 0 for travelMode, or when originEntryPoint is a vehicle
            // entry point; otherwise both boundary legs are kept.
            if ( true_origin_false_db || TravelMode.toVehicle( travelMode ) == 0 || leavingFromVehicle ) {
                List<RouteStep> steps = new ArrayList<>();

                // Setting travel mode, abutters and highway
                List<RouteStep> legSteps = routeLegToMerge.getSteps();
                // Steps of the first boundary leg are changed in place, taking travelMode and
                // losing abutters and highway values, so the Route those steps came from changes
                // too.
                for ( RouteStep step : legSteps ) {
                    step.setTravelMode( travelMode );
                    step.setAbutters( "" );
                    step.setHighway( "" );
                }

                // Creating steps
                steps.addAll( legSteps );
                steps.addAll( routeLegToMerge2.getSteps() );

                RouteLeg newLeg = new RouteLeg( totalDistance, totalDuration, routeLegToMerge.getStartPoint(), routeLegToMerge2.getEndPoint(), steps );
                // The new leg's first step, which is the first leg's first step, takes the start
                // label of the second leg's first step.
                newLeg.getSteps().get( 0 ).getStartLocation().label = routeLegToMerge2.getSteps().get( 0 ).getStartLocation().label;

                newLegs.add( newLeg );
                merged = true;
            }
        } else {
            // Merging for TRANSIT routes
            if ( lastRouteStepOfLeg.getTravelModeVehicle() == 0 && firstRouteStepOfLeg.getTravelModeVehicle() == 0 ) {
                // Rebuild as a new route leg

                List<RouteStep> newRouteSteps = new ArrayList<>();
                // Transit legs merge only when both boundary steps report vehicle mode 0; the
                // steps of one leg are then nested inside a step of the other, in the direction
                // set by true_origin_false_db.
                RouteStep routeStepVehicle = new RouteStep();

                int length;

                if ( true_origin_false_db ) {
                    routeStepVehicle.setManeuver( lastRouteStepOfLeg.getManeuver() );
                    routeStepVehicle.setAbutters( lastRouteStepOfLeg.getAbutters() );
                    routeStepVehicle.setHighway( travelMode );

                    // Origin side first: the first leg's steps go ahead of the sub-steps of the
                    // second leg's first step, e.g. steps [a, b] and sub-steps [x] give [a, b, x];
                    // if that step has no sub-steps, a new WALKING step wrapping [a, b] takes its
                    // place.
                    List<RouteStep> transitSteps = firstRouteStepOfLeg.getSteps();
                    if ( transitSteps == null ) {
                        // We only have a single step response
                        routeStepVehicle.setTravelMode( "WALKING" );
                        routeStepVehicle.setSteps( routeLegToMerge.getSteps() );
                        firstRouteStepOfLeg = routeStepVehicle;
                    } else {
                        length = routeLegToMerge.getSteps().size();
                        // Inserting at index i for i = 0, 1, … keeps the inserted steps in their
                        // original order.
                        for ( int i = 0; i < length; i++ ) {
                            transitSteps.add( i, routeLegToMerge.getSteps().get( i ) );
                        }
                        firstRouteStepOfLeg.setSteps( transitSteps );
                    }

                    newRouteSteps.add( firstRouteStepOfLeg );
                    // Append the remaining steps of the second leg
                    List<RouteStep> additionalSteps = routeLegToMerge2.getSteps();

                    length = additionalSteps.size();
                    // Starting at 1 skips index 0, whose place the step added above takes.
                    for ( int j = 1; j < length; j++ ) {
                        newRouteSteps.add( additionalSteps.get( j ) );
                    }
                } else {
                    // Destination side first: all but the last step of the first leg are kept, and
                    // the second leg's steps are appended to the last step's sub-steps, e.g.
                    // sub-steps [x] plus steps [d, e] give [x, d, e]; without sub-steps a WALKING
                    // step wrapping [d, e] replaces the last step, so the second leg's steps
                    // appear only nested.
                    List<RouteStep> beginningSteps = routeLegToMerge.getSteps();
                    int lengthMinusOne = beginningSteps.size() - 1;

                    for ( int i = 0; i < lengthMinusOne; i++ ) {
                        newRouteSteps.add( beginningSteps.get( i ) );
                    }

                    routeStepVehicle.setManeuver( firstRouteStepOfLeg.getManeuver() );
                    routeStepVehicle.setAbutters( firstRouteStepOfLeg.getAbutters() );
                    routeStepVehicle.setHighway( travelMode );

                    List<RouteStep> transitSteps = lastRouteStepOfLeg.getSteps();
                    if ( transitSteps == null ) {
                        // We only have a single step response
                        routeStepVehicle.setTravelMode( "WALKING" );
                        routeStepVehicle.setSteps( routeLegToMerge2.getSteps() );
                        lastRouteStepOfLeg = routeStepVehicle;
                    } else {
                        transitSteps.addAll( routeLegToMerge2.getSteps() );
                        lastRouteStepOfLeg.setSteps( transitSteps );
                    }
                    newRouteSteps.add( lastRouteStepOfLeg );
                }

                RouteLeg newLeg = new RouteLeg( totalDistance, totalDuration, routeLegToMerge.getStartPoint(), routeLegToMerge2.getEndPoint(), newRouteSteps );
                newLeg.getSteps().get( 0 ).getStartLocation().label = routeLegToMerge2.getSteps().get( 0 ).getStartLocation().label;

                newLegs.add( newLeg );
                merged = true;
            }
        }

        // Unmerged boundary legs stay separate, e.g. [A, B] and [D, E] give [A, B, D, E].
        if ( !merged ) {
            // The legs could not be merged, so keep both
            newLegs.add( firstLegs.get( firstLegs.size() - 1 ) );
            newLegs.add( secondLegs.get( 0 ) );
        }

        // Append the remaining legs of the second list
        for ( int i = 1, length = secondLegs.size(); i < length; i++ ) {
            newLegs.add( secondLegs.get( i ) );
        }

        return newLegs;
    }

    /**
     * Finds the graph that the given point is within.
     *
     * @param location <code>Point</code>
     *
     * @return the <code>GraphID</code> of the graph that the point is within and that belongs to a known venue, or null
     */
    private static String getGraphId( Point location ) {

        if ( location == null ) {
            return null;
        }
        // Missing graph data throws QuadaRixException in developer mode and otherwise counts as
        // outside any venue.
        if ( graphCollection == null ) {
            if ( dbglog.isDeveloperMode() ) {
                throw new QuadaRixException( "MPDirectionsService.getGraphId(): Graph data hasn't been set" );
            } else {
                return null;
            }
        }

        GraphData[] graphs = graphCollection.graphs;
        if ( graphs == null ) {
            if ( dbglog.isDeveloperMode() ) {
                throw new QuadaRixException( "MPDirectionsService.getGraphId(): Graph data hasn't been set" );
            } else {
                return null;
            }
        }

        // With no venues loaded no graph qualifies, so every point is treated as outside a venue.
        VenueCollection venueCollection = QuadaRix.getVenues();

        // A point inside overlapping graphs gets the first one, in graphCollection.graphs order,
        // whose ID names a venue; a containing graph with no venue is skipped and the search goes
        // on.
        for ( GraphData data : graphs ) {
            if ( data.contains( location ) ) {
                String localGraphId = data.graphId;
                if ( venueCollection != null && venueCollection.getVenue( localGraphId ) != null ) {
                    return localGraphId;
                }
            }
        }

        return null;
    }

    /**
     * Method to try to retrieve the possible <code>EntryPoint</code> from a location in a given Graph
     * For walking or bicycling the list is ordered by the linear distance to the location. Only the first
     * <code>limit</code> entries are kept.
     *
     * @param graphId  QuadaRix Graph ID. Internal or bracket.
     * @param location A <code>Point</code> that represents a location indoor to look at the entries.
     * @param limit    A <code>int</code> which indicates the higher number of entries allowed.
     *
     * @return the list of <code>EntryPoint</code> that this graph has, or null if none are available.
     */
    private List<EntryPoint> getEntryPoints( String graphId, String travelMode, final Point location, int limit ) {
        List<EntryPoint> entryPoints = null;

        if ( entryPointProvider == null ) {
            entryPointProvider = new HybridRoutingProvider( googleApiKey, this.language );
            entryPointProvider.setGraph( graphCollection );
        }

        // A null graphId returns null without asking the provider.
        if ( graphId != null ) {
            entryPoints = entryPointProvider.getEntryPoints( graphId, travelMode );

            if ( entryPoints != null ) {
                int travelModeVehicle = TravelMode.toVehicle( travelMode );
                // Sorting applies only when TravelMode.toVehicle gives 0 or 1; the comparator
                // truncates the difference to int, so distances 3.7 and 3.2 differ by 0.5,
                // truncate to 0 and count as equal.
                if ( travelModeVehicle == 0 || travelModeVehicle == 1 ) {
                    // Loosely estimating
                    Collections.sort( entryPoints, (lhs, rhs) -> (int)( lhs.location.distanceTo( location ) - rhs.location.distanceTo( location ) ) );
                }
                // With limit 10, a list of 7 entry points comes back whole, while 14 are cut to
                // the first 10 as a subList view of the provider's list.
                if ( entryPoints.size() < limit ) {
                    return entryPoints;
                }
                entryPoints = entryPoints.subList( 0, limit );
            }
        }

        return entryPoints;
    }

    /**
     * Reports on a new thread, so listeners never run on the caller's or the provider callback's
     * thread; before calling, it fills the restrictions and the indoor/outdoor hand-over
     * instructions of a non-null route.
     */
    final void notifyRouteResult( final Route route, final MIError error ) {
        if ( this.routeResultListener == null ) {
            return;
        }

        new Thread( () -> {

            if ( route != null ) {
                // The array is built when the thread runs, from avoids as they are at that moment.
                route.restrictions = avoids.toArray( new String[0] );
            }

            // Setting 'htmlInstructions' for each route leg intersection
            if ( route != null ) {
                for ( int j = 0; j < route.getLegs().size(); j++ ) {

                    RouteLeg leg = route.getLegs().get( j );
                    // Example with legs [outside, inside, outside]: leg 1 starts inside, so its
                    // first step gets "Walk inside building" because leg 0 is outside, and its
                    // last step gets "Walk outside" because leg 2 is outside; only the first step
                    // of each neighbouring leg is checked.
                    if ( leg.getSteps().size() > 0 && leg.getSteps().get( 0 ).isInsideBuilding() ) {
                        if ( j != 0 ) {
                            RouteLeg previousLeg = route.getLegs().get( j - 1 );
                            if ( previousLeg.getSteps().get( 0 ).isOutsideOnVenue() || previousLeg.getSteps().get( 0 ).isOutsideVenue() ) {
                                leg.getSteps().get( 0 ).setHtmlInstructions( "Walk inside building" );
                            }
                        }
                        if ( j != route.getLegs().size() - 1 ) {
                            RouteLeg nextLeg = route.getLegs().get( j + 1 );
                            if ( nextLeg.getSteps().get( 0 ).isOutsideVenue() || nextLeg.getSteps().get( 0 ).isOutsideOnVenue() ) {
                                leg.getSteps().get( leg.getSteps().size() - 1 ).setHtmlInstructions( "Walk outside" );
                            }
                        }
                    }
                }
            }

            routeResultListener.onRouteResult( route, error );
        } ).start();
    }

    final boolean checkRouteQueryLimit() {
        // Pre-increment: calls return true for counts 1 and 2 and false from 3 on, allowing two
        // retries before giving up.
        return ++routeQueryCount <= 2;
    }

    private static void setQuadaRixLegs( Route route, boolean isQuadaRix ) {
        for ( RouteLeg leg : route.getLegs() ) {
            leg.isQuadaRix = isQuadaRix;
        }
    }

    /**
     * Keeps entry point order, so position i in a matrix request matches entry point i of the list
     * it came from.
     */
    private static List<Point> toPointList( List<EntryPoint> entryPoints ) {
        List<Point> locations = new ArrayList<>();
        for ( EntryPoint ep : entryPoints ) {
            locations.add( ep.location );
        }
        return locations;
    }


    /**
     * Called by query for every request path except the fully external one and the early
     * entry-point failures.
     */
    private void logDirectionsEvent() {
        LogEntry logEntry = LogEntry.create( LogDomain.DIRECTIONS, Event.DIRECTIONS_PERFORMED );
        logEntry.addParameter( "provider", "google" );
        logEntry.addParameter( "travel_modes", travelMode );

        // Example: avoids [tolls, ferries] fill the builder with "tolls,ferries," and deleteCharAt
        // drops the trailing comma to give "tolls,ferries"; the size check keeps the builder
        // non-empty before that deletion, and the user role list is built the same way.
        if ( avoids.size() != 0 ) {
            StringBuilder builder = new StringBuilder();
            for ( String avoid : avoids ) {
                builder.append( avoid + "," );
            }
            builder.deleteCharAt( builder.length() - 1 );
            logEntry.addParameter( "avoids", builder.toString() );
        }

        if ( userRoles != null && userRoles.size() != 0 ) {
            StringBuilder builder = new StringBuilder();
            for ( UserRole userRole : userRoles ) {
                builder.append( userRole.getValue() + "," );
            }
            builder.deleteCharAt( builder.length() - 1 );
            logEntry.addParameter( "user_roles", builder.toString() );
        }

        LogManager.getInstance().addLogEntry( logEntry );
    }

    /** Told of each route computed (the name the app's map view uses). */
    public interface OnRouteResultListener extends com.quadarix.mapssdk.OnRouteResultListener {
    }
}
