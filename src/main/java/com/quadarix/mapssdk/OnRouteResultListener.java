/*
 * Callback for a route request; OnlineRoutingProvider passes either a route with null, or null
 * with an MIError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnRouteResultListener {
    void onRouteResult(Route route, MIError error);
}
