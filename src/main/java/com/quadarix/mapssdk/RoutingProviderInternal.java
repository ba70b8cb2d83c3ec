/*
 * Package-private routing contract covering single- and multi-destination queries, distance
 * matrices and containment checks, plus travel mode, user roles, date-time and restriction
 * settings. Each kind of request is paired with a setter for a listener of that kind. The travel
 * mode can be set once and read back, or passed per call to query.
 */
package com.quadarix.mapssdk;

import java.util.List;

interface RoutingProviderInternal
{
    void query(Point origin, Point destination, String mode);
    void setOnRouteResultListener(OnRouteResultListener listener);
    void queryMultipleDestinations(Point origin, List<Point> destinationList);
    void setOnDirectionMatrixResultListener( OnDirectionMatrixResultListener listener );
    void getMatrix(String travelMode, List<Point> from, List<Point> to, String method);
    void getMatrixExternal(List<Point> origins, List<Point> destinations);
    void setOnContainsResultListener( OnDirectionContainsResultListener listener );
    void contains(List<Point> point);
    String getTravelMode();
    void setTravelMode( String travelMode );
    void setUserRoles( List<UserRole> roles );
    /**
     * The time is given in seconds since the epoch (Unix time), which fits in an int.
     */
    void setDateTime(int dateTimeSeconds, final boolean arrivalTime);
    void addRouteRestriction(String travelMode);
    void clearRouteRestrictions();
}
