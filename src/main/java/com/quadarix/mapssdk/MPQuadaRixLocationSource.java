/*
 * Keeps the solution's locations in a list and reloads them through a LocationCache on request,
 * merging each result and telling observers of deletions, changes and status moves. Two locks are
 * used: the list's own monitor guards the list, and the object's monitor guards the loading and
 * refreshPending flags. A refresh asked for during a running load is remembered and replayed once
 * that load ends. A failed load keeps AVAILABLE data and its status, so only a source that never
 * loaded becomes UNAVAILABLE.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own location source: the locations of the solution (sync/locations, filtered by the
 * applied user roles), loaded through LocationCache. Each synchronization tells the observers of
 * the added/updated and the deleted locations.
 */
public class MPQuadaRixLocationSource implements MPLocationSource {

    static final int SOURCE_ID = 1;
    static final String TAG = "MPQuadaRixLocationSource";

    List<UserRole> userRoles;

    /**
     * Observers are kept without duplicates, and each notification loop iterates over a copy of
     * this list.
     */
    private final List<MPLocationsObserver> observers = new ArrayList<>();
    private final List<MPLocation> locations = new ArrayList<>();
    private LocationCache cache;
    private MPLocationSourceStatus status = MPLocationSourceStatus.NOT_INITIALIZED;
    private boolean loading;
    private boolean refreshPending;

    protected MPQuadaRixLocationSource() {
    }

    @Override
    public int getSourceId() {
        return SOURCE_ID;
    }

    @Override
    public MPLocationSourceStatus getStatus() {
        return status;
    }

    @Override
    public List<MPLocation> getLocations() {
        synchronized (locations) {
            return new ArrayList<>(locations);
        }
    }

    boolean hasData() {
        synchronized (locations) {
            return !locations.isEmpty();
        }
    }

    @Override
    public void terminate() {
        // The cache is cleared before the observers are dropped, so they still receive the
        // NOT_INITIALIZED status change.
        clearCache();
        observers.clear();
    }

    @Override
    public void clearCache() {
        synchronized (locations) {
            locations.clear();
        }
        if (cache != null) {
            cache.clearMemoryCache();
        }
        cache = null;
        setStatus(MPLocationSourceStatus.NOT_INITIALIZED);
    }

    @Override
    public void addLocationsObserver(MPLocationsObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeLocationsObserver(MPLocationsObserver observer) {
        observers.remove(observer);
    }

    /**
     * The applied user roles changed: loads the locations again (the URL names the roles).
     */
    void refresh() {
        // Dropping the cache makes the next synchronize build a new LocationCache. refreshPending
        // covers a load that is already running: synchronize then returns false, and that load's
        // callback sees the flag and calls refresh again.
        synchronized (this) {
            cache = null;
            refreshPending = true;
        }
        synchronize(true, null);
    }

    /**
     * Loads the locations when forced or not loaded yet.
     *
     * @return true if a load was started (the listener is then told when it ends)
     */
    boolean synchronize(boolean force, final OnResultReadyListener listener) {
        synchronized (this) {
            // The call is refused while a load runs, or when the data is AVAILABLE with a cache
            // and force is false.
            if (loading || (!force && status == MPLocationSourceStatus.AVAILABLE && cache != null)) {
                return false;
            }
            loading = true;
            refreshPending = false;
        }
        if (cache == null) {
            cache = new LocationCache();
        }
        // A reload of data that is already available keeps AVAILABLE, so observers see no
        // INITIALISING step.
        if (status != MPLocationSourceStatus.AVAILABLE) {
            setStatus(MPLocationSourceStatus.INITIALISING);
        }
        final LocationCache loader = cache;
        loader.startLoad((data, error) -> {
            final boolean again;
            // The flags are read and reset under the same lock that synchronize and refresh use.
            synchronized (MPQuadaRixLocationSource.this) {
                loading = false;
                again = refreshPending;
                refreshPending = false;
            }
            if (data instanceof LocationCollection) {
                apply((LocationCollection) data);
                setStatus(MPLocationSourceStatus.AVAILABLE);
                if (listener != null) {
                    listener.onResultReady(null);
                }
            } else {
                // When there is no collection, the listener gets the loader's error, or a default
                // offline-data-not-found error if none was passed.
                if (status != MPLocationSourceStatus.AVAILABLE) {
                    setStatus(MPLocationSourceStatus.UNAVAILABLE);
                }
                if (listener != null) {
                    listener.onResultReady(error != null ? error : new MIError(MIError.DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND));
                }
            }
            // This runs after the listener has been told, so a pending refresh starts a fresh load
            // with a new cache.
            if (again) {
                refresh();
            }
        });
        return true;
    }

    private void apply(LocationCollection collection) {
        List<MPLocation> deleted = new ArrayList<>();
        List<MPLocation> changed = new ArrayList<>();
        synchronized (locations) {
            // Every entry whose id matches is removed, and the index runs backwards so a removal
            // does not shift entries not yet checked.
            for (String id : collection.deletedLocationIds) {
                for (int i = locations.size() - 1; i >= 0; i--) {
                    if (id.equals(locations.get(i).getId())) {
                        deleted.add(locations.remove(i));
                    }
                }
            }
            for (MPLocation loc : collection.addedLocations) {
                // contains uses equals, so an equal location is not appended twice, but it is
                // still reported as changed.
                if (!locations.contains(loc)) {
                    locations.add(loc);
                }
                changed.add(loc);
            }
            // Updated locations are only reported; they are neither inserted into nor replaced in
            // the list.
            changed.addAll(collection.updatedLocations);
        }
        // Deletions are reported before updates, and an empty list produces no call.
        for (MPLocationsObserver o : new ArrayList<>(observers)) {
            if (!deleted.isEmpty()) {
                o.onLocationsDeleted(deleted, this);
            }
            if (!changed.isEmpty()) {
                o.onLocationsUpdated(changed, this);
            }
        }
    }

    /** Tells the observers that these locations changed (live updates). */
    protected void updateLocations(List<MPLocation> changed) {
        for (MPLocationsObserver o : new ArrayList<>(observers)) {
            o.onLocationsUpdated(changed, this);
        }
    }

    private void setStatus(MPLocationSourceStatus newStatus) {
        // Setting the same status again notifies no one.
        if (newStatus == status) {
            return;
        }
        status = newStatus;
        for (MPLocationsObserver o : new ArrayList<>(observers)) {
            o.onStatusChanged(newStatus, this);
        }
    }
}
