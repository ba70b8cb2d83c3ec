package com.quadarix.mapssdk;

import java.util.List;

/**
 * The RoutingProvider interface defines a set of functions to request routes from a point of origin to one or more destination points.
 */
public interface RoutingProvider
{
	/**
	 * Generates a route from a point of origin to a specified destination.
	 * @param origin A Point POJO indicating the route’s point of origin.
	 * @param destination A Point POJO indicating the route’s point of destination.
	 */
	void query(Point origin, Point destination);

	/**
	 * Requests a route from the origin to multiple destination points.
	 * @param origin Start point POJO.
	 * @param destinations A list of QuadaRix points.
	 */
	void queryMultipleDestinations(Point origin, List<Point> destinations);

	/**
	 * Sets the travel mode used in route queries.
	 * @param travelMode The travel mode.
	 */
	void setTravelMode(String travelMode);

	/**
	 * Sets the user roles used for calculating routes in queries.
	 * @param userRoles A list of user roles.
	 */
	void setUserRoles(List<UserRole> userRoles);

	/**
	 * Adds one custom route query parameter to routing query.
	 * @param restriction A route restriction to use in route queries
	 */
	void addRouteRestriction(String restriction);

	/**
	 * Removes all custom route query parameters for routing queries
	 */
	void clearRouteRestrictions();

	/**
	 * Sets the travel date and time.
	 * @param dateTimeSeconds The travel date and time, in seconds since the epoch (Unix time).
	 * @param arrivalTime Whether the given time is the arrival time rather than the departure time.
	 */
	void setDateTime(int dateTimeSeconds, boolean arrivalTime);

	/**
	 * Sets the query language code.
	 * @param langCode The language code within which routes are requested.
	 */
	void setLanguage(String langCode);

	/**
	 * Set the route solution callback.
	 * @param listener An instance of listener implementing  com.quadarix.mapssdk.OnRouteResultListener.
	 */
	void setOnRouteResultListener(OnRouteResultListener listener);
}
