/*
 * Event carrying a beacon list; the getter returns the very list given to the constructor, not a
 * copy, so changes made by one holder are seen by the others.
 */
package com.belsaro.mdc.android.model.eventbus;

import com.belsaro.mdc.android.model.MdcBeacon;

import java.util.ArrayList;

public class BeaconDiscoveredEvent {
    private ArrayList<MdcBeacon> currentBeacons;

    public BeaconDiscoveredEvent(ArrayList<MdcBeacon> currentBeacons){
        this.currentBeacons = currentBeacons;
    }

    public ArrayList<MdcBeacon> getBeaconsList() {
        return currentBeacons;
    }
}
