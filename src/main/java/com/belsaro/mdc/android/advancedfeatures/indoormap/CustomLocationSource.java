/*
 * Keeps a single process-wide list of map locations that scripts add or remove, and pushes each
 * change to the map SDK's registered observers. getInstance creates the shared object on first
 * use, and every mutator and observer-list method is synchronized on it. Observers are told of
 * exactly the list passed in, whether or not each item was already present.
 */
package com.belsaro.mdc.android.advancedfeatures.indoormap;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MPLocationSource;
import com.quadarix.mapssdk.MPLocationSourceStatus;
import com.quadarix.mapssdk.MPLocationsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The indoor map's source of the locations a script adds (its POIs), shared by every map view: the map is told
 * of each change through its observers.
 */
public class CustomLocationSource implements MPLocationSource {

    /**
     * Fixed id reported to the map SDK through getSourceId.
     */
    private static final int SOURCE_ID = 10001;
    private static CustomLocationSource instance;

    private final List<MPLocation> mLocations = new ArrayList<>();
    private final List<MPLocationsObserver> mObservers = new ArrayList<>();

    private CustomLocationSource() {
    }

    public static synchronized CustomLocationSource getInstance() {
        if (instance == null) instance = new CustomLocationSource();
        return instance;
    }

    public synchronized void addLocations(List<MPLocation> locations) {
        mLocations.addAll(locations);
        // Observers are iterated over a copy, so one that adds or removes observers during its
        // notification does not break the loop.
        for (MPLocationsObserver observer : new ArrayList<>(mObservers)) observer.onLocationsUpdated(locations, this);
    }

    public synchronized void removeLocations(List<MPLocation> locations) {
        mLocations.removeAll(locations);
        for (MPLocationsObserver observer : new ArrayList<>(mObservers)) observer.onLocationsDeleted(locations, this);
    }

    public synchronized void clearLocations() {
        // Passes a copy so that observers receive the removed items even though mLocations is
        // emptied by removeAll.
        removeLocations(new ArrayList<>(mLocations));
    }

    @Override
    public int getSourceId() {
        return SOURCE_ID;
    }

    @Override
    public MPLocationSourceStatus getStatus() {
        return MPLocationSourceStatus.AVAILABLE;
    }

    @Override
    public synchronized List<MPLocation> getLocations() {
        // Returns a copy, so callers cannot change the held list.
        return new ArrayList<>(mLocations);
    }

    @Override
    public void terminate() {
        synchronized (this) {
            // Drops the observers but keeps the locations, which stay available through
            // getLocations.
            mObservers.clear();
        }
    }

    @Override
    public void clearCache() {
    }

    @Override
    public synchronized void addLocationsObserver(MPLocationsObserver observer) {
        // Null and an already registered observer are ignored, so each observer is notified once
        // per change.
        if (observer != null && !mObservers.contains(observer)) mObservers.add(observer);
    }

    @Override
    public synchronized void removeLocationsObserver(MPLocationsObserver observer) {
        mObservers.remove(observer);
    }
}
