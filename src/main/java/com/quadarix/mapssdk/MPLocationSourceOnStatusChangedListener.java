/*
 * Callback receiving a location source's new status together with that source's id.
 */
package com.quadarix.mapssdk;

public interface MPLocationSourceOnStatusChangedListener
{
    void onStatusChanged(MPLocationSourceStatus newStatus, int locationSourceId);
}
