/*
 * Callback receiving a list of locations together with an MIError for the request.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;
import java.util.List;

public interface OnLocationsReadyListener {
    void onLocationsReady(List<MPLocation> locations, MIError error);
}
