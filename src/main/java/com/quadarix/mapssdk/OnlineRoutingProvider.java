/*
 * Builds routing requests as GET URLs, sends them through UrlClient and parses the JSON answers
 * with Gson into a route, a list of contains flags or a distance matrix. Settings kept in fields
 * (travel mode, language, departure or arrival time, avoided restrictions, user roles, key) are
 * read by commonParams when a request is built, so they apply to every request made after they are
 * set. Each answer goes to whichever listener is registered when it arrives, not when it was asked
 * for. Non-200 status, an empty body and unparsable JSON all end as a null result; only the parse
 * failure is logged.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The routing service of the backend (api.quadarix.com/routing, sent to the configured backend
 * like every SDK request): routes between two points, "contains" checks (which points lie on a
 * graph) and distance matrices. Answers go to the listeners set; a failed request reports an
 * MIError (3001 route, 3002 contains, 3003 matrix) with no result.
 */
final class OnlineRoutingProvider {
    static final String TAG = "OnlineRoutingProvider";
    static final String BASE_URL = "https://api.quadarix.com/routing/";

    private final String serverKey;
    private final String language;
    /**
     * Default when never set; commonParams also substitutes WALKING if it is later set to null.
     */
    private String travelMode = "WALKING";
    /**
     * Sent only when positive; arriveBy picks whether it goes out as arrival or departure.
     */
    private int dateTime;
    private boolean arriveBy;
    /**
     * addRouteRestriction keeps it free of nulls and duplicates; commonParams joins it with commas
     * into the avoid parameter.
     */
    private final List<String> restrictions = new ArrayList<>();
    /**
     * Null or empty sends no role filter; otherwise the key of each role is sent.
     */
    private List<UserRole> userRoles;

    /**
     * Read inside the network callbacks, so replacing a listener also redirects answers to
     * requests already in flight.
     */
    private OnRouteResultListener routeListener;
    private OnDirectionContainsResultListener containsListener;
    private OnDirectionMatrixResultListener matrixListener;

    /** The JSON answer of the route request. */
    static final class RouteResponse {
        /**
         * query passes on only the first route of this list.
         */
        @SerializedName("routes")
        List<Route> routes;
    }

    /** The JSON answer of the contains request. */
    static final class ContainsResponse {
        /**
         * Passed unchanged to the contains listener.
         */
        @SerializedName("contained")
        List<Boolean> contained;
    }

    /**
     * @param serverKey the key of the outdoor routing (Google), may be null
     * @param language  the language of the instructions
     */
    OnlineRoutingProvider(String serverKey, String language) {
        this.serverKey = serverKey;
        this.language = language;
    }

    void setOnRouteResultListener(OnRouteResultListener listener) {
        this.routeListener = listener;
    }

    void setOnContainsResultListener(OnDirectionContainsResultListener listener) {
        this.containsListener = listener;
    }

    void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener listener) {
        this.matrixListener = listener;
    }

    void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    void setDateTime(int dateTime, boolean arriveBy) {
        this.dateTime = dateTime;
        this.arriveBy = arriveBy;
    }

    /**
     * Null and already present values are ignored, so each value appears once, in the order first
     * added.
     */
    void addRouteRestriction(String restriction) {
        if (restriction != null && !restrictions.contains(restriction)) {
            restrictions.add(restriction);
        }
    }

    void clearRouteRestrictions() {
        restrictions.clear();
    }

    void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * Formats lat,lng,floor with seven decimals under Locale.ROOT so a dot is the decimal mark in
     * any device locale; e.g. lat 55.6761, lng 12.5683, z 1.6 gives 55.6761000,12.5683000,2
     * because getZIndex rounds z.
     */
    static String toParam(Point p) {
        return String.format(Locale.ROOT, "%.7f,%.7f,%d", p.getLat(), p.getLng(), p.getZIndex());
    }

    /**
     * Builds the query tail shared by all requests, starting with solutionId (the QuadaRix API
     * key) and travelMode; e.g. language da, restrictions [stairs, escalator] and dateTime 0 give
     * solutionId=K&travelMode=WALKING&lr=da&avoid=stairs,escalator.
     */
    private String commonParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("solutionId=").append(QuadaRix.getSolutionId());
        sb.append("&travelMode=").append(travelMode != null ? travelMode : "WALKING");
        if (language != null) {
            sb.append("&lr=").append(language);
        }
        if (!restrictions.isEmpty()) {
            sb.append("&avoid=").append(android.text.TextUtils.join(",", restrictions));
        }
        if (userRoles != null && !userRoles.isEmpty()) {
            List<String> keys = new ArrayList<>();
            for (UserRole r : userRoles) {
                keys.add(r.getKey());
            }
            sb.append("&appUserRoleIds=").append(android.text.TextUtils.join(",", keys));
        }
        // Zero means unset; e.g. dateTime 1700 with arriveBy true appends &arrival=1700, with
        // false &departure=1700.
        if (dateTime > 0) {
            sb.append(arriveBy ? "&arrival=" : "&departure=").append(dateTime);
        }
        // A null or empty key adds nothing.
        if (serverKey != null && !serverKey.isEmpty()) {
            sb.append("&key=").append(serverKey);
        }
        return sb.toString();
    }

    /**
     * Asks the service for a route from origin to destination on the given graph.
     */
    void query(Point origin, Point destination, String graphId) {
        // A null graphId omits the parameter entirely.
        String url = BASE_URL + "route?origin=" + toParam(origin) + "&destination=" + toParam(destination)
                + (graphId != null ? "&graphId=" + graphId : "") + "&" + commonParams();
        UrlClient.fetchUri(new HttpRequest.Builder(url).build(), (request, data, status, error) -> {
            // The listener is read when the answer arrives; if none is set then, the answer is
            // dropped without a call.
            OnRouteResultListener listener = routeListener;
            if (listener == null) {
                return;
            }
            Route route = null;
            // Non-200 status, an empty body, unparsable JSON or an empty routes list all leave
            // route null, which becomes the error below.
            if (status == 200 && data != null) {
                try {
                    RouteResponse response = new Gson().fromJson(data, RouteResponse.class);
                    if (response != null && response.routes != null && !response.routes.isEmpty()) {
                        route = response.routes.get(0);
                    }
                } catch (JsonSyntaxException e) {
                    dbglog.LogE(TAG, "route answer not readable: " + e.getMessage());
                }
            }
            // The message carries the HTTP status, e.g. No route (status 404).
            listener.onRouteResult(route, route != null ? null : new MIError(MIError.ROUTING_NETWORK_ERROR, "No route (status " + status + ")"));
        });
    }

    /**
     * Asks which of the points lie on a routing graph.
     */
    void contains(List<Point> points) {
        // Points are separated by |; an empty list yields points= with no value.
        StringBuilder list = new StringBuilder();
        for (Point p : points) {
            if (list.length() > 0) {
                list.append('|');
            }
            list.append(toParam(p));
        }
        String url = BASE_URL + "contains?points=" + list + "&" + commonParams();
        UrlClient.fetchUri(new HttpRequest.Builder(url).build(), (request, data, status, error) -> {
            OnDirectionContainsResultListener listener = containsListener;
            if (listener == null) {
                return;
            }
            List<Boolean> contained = null;
            if (status == 200 && data != null) {
                try {
                    ContainsResponse response = new Gson().fromJson(data, ContainsResponse.class);
                    // A parsed answer without a contained field also gives null and so the error.
                    contained = response != null ? response.contained : null;
                } catch (JsonSyntaxException e) {
                    dbglog.LogE(TAG, "contains answer not readable: " + e.getMessage());
                }
            }
            listener.onContainsResult(contained, contained != null ? null : new MIError(MIError.ROUTING_UNKNOWN_ERROR));
        });
    }

    /**
     * Asks for the travel times between the origins and the destinations on a graph.
     */
    void getMatrix(String graphId, List<Point> origins, List<Point> destinations, String mode) {
        // Both matrix forms share requestMatrix; this one puts graphId and a trailing & in the
        // path so the origins parameter follows it.
        requestMatrix("matrix?graphId=" + graphId + "&", origins, destinations);
    }

    /**
     * Asks for the travel times between outdoor points.
     */
    void getMatrixExternal(List<Point> origins, List<Point> destinations) {
        // The path ends in ? so origins opens the query string.
        requestMatrix("matrix/external?", origins, destinations);
    }

    private void requestMatrix(String path, List<Point> origins, List<Point> destinations) {
        // E.g. path matrix/external? with one origin a and destinations b, c gives
        // matrix/external?origins=a&destinations=b|c followed by the common parameters.
        String url = BASE_URL + path + "origins=" + joinPoints(origins) + "&destinations=" + joinPoints(destinations)
                + "&" + commonParams();
        UrlClient.fetchUri(new HttpRequest.Builder(url).build(), (request, data, status, error) -> {
            OnDirectionMatrixResultListener listener = matrixListener;
            if (listener == null) {
                return;
            }
            // Any body Gson parses into a non-null object counts as success, even if its fields
            // are empty.
            DistanceMatrixResponse matrix = null;
            if (status == 200 && data != null) {
                try {
                    matrix = new Gson().fromJson(data, DistanceMatrixResponse.class);
                } catch (JsonSyntaxException e) {
                    dbglog.LogE(TAG, "matrix answer not readable: " + e.getMessage());
                }
            }
            listener.onOnDirectionMatrixResult(matrix, matrix != null ? null : new MIError(MIError.ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA));
        });
    }

    /**
     * A null or empty list yields an empty string, so the parameter is sent with no value.
     */
    private static String joinPoints(List<Point> points) {
        StringBuilder sb = new StringBuilder();
        if (points != null) {
            for (Point p : points) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(toParam(p));
            }
        }
        return sb.toString();
    }
}
