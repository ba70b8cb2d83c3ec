/*
 * Merges the locations of every registered MPLocationSource into one native MILocationSource,
 * which the native MILocationService queries. registerLocations gives each location a generated
 * int id kept in parentId, and two maps link int ids and string ids both ways. queryLocations uses
 * those maps to turn the native service's int results back into MPLocation objects. The shared
 * sourcesObserver moves source callbacks onto the SDK thread before it changes the maps or
 * notifies native observers. The cancelled flag stops pending update callbacks and async query
 * results.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quadarix.livesdk.MPQuadaRixLiveLocationSource;
import com.mapspeople.micommon.MIGroup;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationService;
import com.mapspeople.micommon.MILocationSource;
import com.mapspeople.micommon.MILocationSourceStatus;
import com.mapspeople.micommon.MILocationsObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class LocationManager2 {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    static volatile LocationManager2 instance;
    static int counter = 0;
    static {
        // Runs once when the class is initialised, before any constructor call, so the
        // constructor's loadedLibraries check can see micommon.
        SharedLibraryLoader.loadLibrary("micommon");
    }
    final static String TAG = LocationManager2.class.getSimpleName();
    /**
     * Once true, queued update callbacks and async query results are dropped before they reach
     * observers or listeners.
     */
    final AtomicBoolean cancelled;
    MILocationService locationService;
    List<MILocationsObserver> observers;
    List<MPLocationSource> sources;
    MILocationSource locationSource;
    MPLocationsObserver sourcesObserver;
    MPLocationsObserver locationsObserver;
    /**
     * Set when the native side asked for locations before the data was ready; cleared by the next
     * read that returns real data.
     */
    boolean updatePending;
    HashMap<String, MPLocation> locationsById;
    /**
     * The native service only knows int ids, so this maps each generated int id (a location's
     * parentId) back to its string id in locationsById.
     */
    SparseArray<String> locationIdsByIntId;
    /**
     * Reused by getAllLocations, which clears and refills it on each call, so a list returned
     * earlier changes under its holder.
     */
    List<MPLocation> allLocations;
    ArrayList<MIGroup> groups;
    SparseArray<String> groupIds;
    SparseArray<String> buildingIds;
    SparseArray<String> floorIds;
    MPLocationSource liveLocationSource;
    MPLocationSourceStatus status;

    private LocationManager2() {
        cancelled = new AtomicBoolean();
        locationService = null;
        observers  = new ArrayList<MILocationsObserver>();
        sources    = new ArrayList<MPLocationSource>();
        locationSource = null;
        sourcesObserver = null;
        updatePending   = false;
        locationsById   = new HashMap<>();
        locationIdsByIntId = new SparseArray<>();
        allLocations  = new ArrayList<>();
        groupIds= new SparseArray<>();

        buildingIds= new SparseArray<>();

        floorIds= new SparseArray<>();

        // Only with the native library loaded; otherwise locationService, locationSource,
        // sourcesObserver and status all stay null.
        if (SharedLibraryLoader.loadedLibraries != null && SharedLibraryLoader.loadedLibraries.get("micommon") != null) {
            locationService = MILocationService.create();
            status = MPLocationSourceStatus.NOT_INITIALIZED;
            locationSource = new MILocationSource() {
                @Override
                public ArrayList<MILocation> getLocations() {
                    // Before the data is ready the native side gets an empty list, and
                    // updatePending records that it asked.
                    if(QuadaRix.isDataReady()) {
                        updatePending = false;

                        // Presizes the result. For example, sources with 100 and 50 locations give
                        // 150, and a total of 0 falls back to 512.
                        int total = 0;
                        for(MPLocationSource src : sources)
                            total += src.getLocations().size();
                        ArrayList<MILocation> all = new ArrayList<MILocation>(total > 0 ? total : 512);
                        for(MPLocationSource src : sources) {
                            List<MPLocation> srcLocations = src.getLocations();
                            // Registering before conversion gives every returned location an entry
                            // in locationIdsByIntId, which queryLocations needs to map native
                            // results back.
                            registerLocations(srcLocations, src);
                            for(MPLocation loc : srcLocations) {
                                all.add(loc.getMILocation());
                            }
                        }
                        return all;
                    }
                    else {
                        updatePending = true;
                        return new ArrayList<MILocation>(512);
                    }
                }
                @Override
                public void addLocationsObserver(MILocationsObserver observer) {
                    if(observer != null) {
                        // Removing first keeps a single entry per observer and moves a re-added
                        // one to the end of the notify order.
                        observers.remove(observer);
                        observers.add(observer);
                    }
                }
                @Override
                public void removeLocationsObserver(MILocationsObserver observer) {
                    if(observer != null)
                        observers.remove(observer);
                }
                @Override
                public int sourceId() {
                    // The merged source always reports id 0 to the native service.
                    return 0;
                }
                @Override
                public MILocationSourceStatus status() {
                    // Maps the SDK status onto the native enum. Any value not listed, UNAVAILABLE
                    // included, becomes UNAVAILABLE.
                    switch(status) {
                        case NOT_INITIALIZED: 
                            return MILocationSourceStatus.NOT_INITIALIZED;
                        case AVAILABLE:
                            return MILocationSourceStatus.AVAILABLE;
                        case INITIALISING:
                            return MILocationSourceStatus.INITIALISING;
                        default:
                            return MILocationSourceStatus.UNAVAILABLE;
                    }
                }
            };
            if(sourcesObserver == null)
                sourcesObserver = new MPLocationsObserver() {
                    @Override
                    public void onLocationsDeleted(final List<MPLocation> list, MPLocationSource source) {
                        if (list == null) return;

                        BuildFeatures.runOnSdkThread(() -> {

                            for(MPLocation loc : list) {
                                // Drops both directions of the mapping. The int id removed is the
                                // location's parentId.
                                locationsById.remove(loc.getId());
                                locationIdsByIntId.remove(loc.parentId);
                            }

                            // Native observers receive the int ids, not the string ids.
                            ArrayList<Integer> ids = new ArrayList<Integer>(list.size());
                            for(MPLocation loc : list)
                                ids.add(loc.parentId);
                            for(MILocationsObserver obs : observers)
                                obs.onLocationsDeleted(ids, locationSource);
                        });
                    }
                    @Override
                    public void onLocationsUpdated(final List<MPLocation> list, MPLocationSource source) {
                        if (list == null) return;

                        // Checked here and again inside the posted task, because cancellation can
                        // happen while the task waits in the queue.
                        if (cancelled.get()) return;

                        BuildFeatures.runOnSdkThread(() -> {

                            // Registration keeps the parentId of ids already stored, so updated
                            // locations reuse their int id.
                            registerLocations(list, source);

                            // Prevent callbacks if cancelled
                            if (cancelled.get()) return;

                            ArrayList<MILocation> ml = new ArrayList<MILocation>(list.size());
                            for (MPLocation loc : list) {
                                MILocation mil = loc.getMILocation();
                                // used to replace pre-existing foot print
                                // with new one 
                                ml.remove(mil);
                                // Removing an element equal to mil first, by MILocation equality,
                                // means a location listed twice is passed on once, at its last
                                // position.
                                ml.add(mil);
                            }

                            // Prevent callbacks if cancelled
                            if (cancelled.get()) return;

                            for (MILocationsObserver obs : observers)
                                obs.onLocationsUpdated(ml, locationSource);
                        });
                    }
                    @Override
                    public void onStatusChanged(final MPLocationSourceStatus status, MPLocationSource source) {

                        BuildFeatures.runOnSdkThread(() -> {
                            // The status argument is not used. Every source is polled again and
                            // its status is counted.
                            int total          = sources.size(),
                                    initializingCnt = 0,
                                    notInitializedCnt = 0,
                                    unavailableCnt  = 0,
                                    availableCnt    = 0;

                            for(MPLocationSource src : sources) {
                                MPLocationSourceStatus srcStatus = src.getStatus();
                                switch(srcStatus) {
                                    case INITIALISING:   ++initializingCnt; break;
                                    case NOT_INITIALIZED: ++notInitializedCnt; break;
                                    case UNAVAILABLE:    ++unavailableCnt;  break;
                                    default:             ++availableCnt;    break;
                                }
                            }

                            // Examples: one INITIALISING and two AVAILABLE give INITIALISING. Two
                            // UNAVAILABLE and one NOT_INITIALIZED match no all-same case and have
                            // no available source, so they give UNAVAILABLE. With no sources,
                            // total and unavailableCnt are both 0, which also gives UNAVAILABLE.
                            MPLocationSourceStatus mStatus = unavailableCnt == total ?
                                    MPLocationSourceStatus.UNAVAILABLE :
                                    initializingCnt == total ? MPLocationSourceStatus.INITIALISING :
                                            notInitializedCnt == total ? MPLocationSourceStatus.NOT_INITIALIZED :
                                                    initializingCnt > 0 ? MPLocationSourceStatus.INITIALISING :
                                                            availableCnt == 0 ? MPLocationSourceStatus.UNAVAILABLE :
                                                                    MPLocationSourceStatus.AVAILABLE;
                            if(mStatus != LocationManager2.this.status)
                                LocationManager2.this.status = mStatus;
                        });
                    }
                };
        }
    }

    /**
     * Empties the id maps and asks each source to drop its cache. New int ids are generated when
     * locations are next registered as new ids.
     */
    final void clearCache() {
        locationsById.clear();
        locationIdsByIntId.clear();
        groupIds.clear();
        buildingIds.clear();
        allLocations.clear();

        for(MPLocationSource src : sources) {
            src.clearCache();
        }
    }

    /**
     * Double-checked locking: the lock is only taken while instance is still null.
     */
    static LocationManager2 getInstance() {
        if(instance == null) {
            synchronized(LocationManager2.class) {
                if(instance == null)
                    instance = new LocationManager2();
            }
        }
        return instance;
    }
    
    /**
     * For an id not yet stored, the location gets a new parentId and takes the source's id as
     * sortOrder. A repeat id replaces the stored object but keeps whatever parentId and sortOrder
     * the new object already carries.
     */
    final void registerLocations(List<MPLocation> items, MPLocationSource source) {
        int sortOrder = source.getSourceId();
        for(int pass = 0, len = items.size(); pass < len; pass++) {
            MPLocation loc = items.get(pass);
            if(locationsById.put(loc.getId(), loc) == null) {
                loc.parentId  = Utils.generateId();
                loc.sortOrder = sortOrder;
            }
            locationIdsByIntId.put(loc.parentId, loc.getId());
        }
    }

    /**
     * Treats each position 0 to size-1 as a key passed to get, and returns that key when its value
     * equals floorId, or -1 if none does.
     */
    final int indexOfFloorId(String floorId) {
        for(int i = 0; i < floorIds.size(); i++) {
            String fid = floorIds.get(i);
            if(fid != null && fid.equals(floorId))
                return i;
        }
        return -1;
    }

    /**
     * Scans stored values from the last slot backwards and returns the slot index of the first
     * match, not its key, or -1.
     */
    final int indexOfGroupId(String groupId) {
        for(int i = groupIds.size() - 1; i >= 0; i--) {
            String fid = groupIds.valueAt(i);
            if(fid != null && fid.equals(groupId))
                return i;
        }
        return -1;
    }

    /**
     * Only AVAILABLE sources of type MPQuadaRixLocationSource are synchronized. When none starts a
     * fetch, listener gets null at once, so listener must be non-null then.
     */
    final void fetchLocations(boolean refresh, OnResultReadyListener listener) {
        boolean fetchPending = false;
        if(hasSources() && refresh) {
            for(int pass = sources.size() - 1; pass >= 0; pass--) {
                MPLocationSource src = sources.get(pass);
                switch(src.getStatus()) {
                    case AVAILABLE:
                        // synchronize is evaluated before fetchPending, so every available source
                        // is synchronized even after an earlier one has returned true.
                        if(src instanceof MPQuadaRixLocationSource)
                            fetchPending = ((MPQuadaRixLocationSource)src).synchronize(false, listener) || fetchPending;
                        break;
                    default:
                        break;
                }
            }
        }
        if(!fetchPending)
            listener.onResultReady(null);
    }

    final boolean hasSources() {
        return !sources.isEmpty();
    }

    final MPLocationSource getLiveLocationSource(){
        // Created on first use and kept for later calls.
        if(liveLocationSource == null) liveLocationSource = new MPQuadaRixLiveLocationSource();
        return liveLocationSource;
    }
    
    final void resetLocations(String floorId) {
        // floorId is only checked for null. Every location of every source is reset, not only
        // those on that floor.
        if (floorId == null) return;
        
        for(int pass = sources.size() - 1; pass >= 0; pass--) {
            MPLocationSource source = sources.get(pass);
            List<MPLocation> list = source.getLocations();
            
            for (int pass2 = list.size() - 1; pass2 >= 0; pass2--) {
                MPLocation loc = list.get(pass2);
                
                // Detaches the view and clears cached geometry and derived values, sets dirty
                // bits, and puts status and view state back to zero, so nothing computed before
                // the reset is kept.
                loc.detachView();
                
                loc.geometry.clearCache();
                // Set auxiliary dirty flags
                loc.dirtyFlags     |= 0b1110;
                // Reset derivatives
                loc.cachedMILocation= null;
                loc.cachedPoint     = null;
                loc.cachedLatLng    = null;
                loc.iconInfo = null;
                loc.tag = null;
                // Reset status
                loc.statusFlags = 0;
                // Reset pending values
                loc.viewValues = 0;
                loc.viewFlags  = 0;
                loc.pendingLabel      = null;
            }
        }
    }

    /**
     * Must run on the SDK thread, where the maps are changed. The native service returns int ids
     * in result order, and each is mapped back through locationIdsByIntId and locationsById.
     */
    final List<MPLocation> queryLocations(MPQuery query, MPFilter filter) {
        Preconditions.checkSdkThread();

        HashMap<String,MPLocation> lm = this.locationsById;
        SparseArray<String>    ladl = this.locationIdsByIntId;

        // Search for IDs
        ArrayList<Integer> result = locationService.getLocations(query.nativeQuery, filter.filter);

        // Return list in requested order
        List<MPLocation> ll = new ArrayList<MPLocation>(result.size());

        for(Integer i : result) {
            String locId = ladl.get(i.intValue());
            // Int ids with no string id are skipped silently. A string id with no stored location
            // is logged as an error and skipped.
            if(locId != null) {
                MPLocation loc = lm.get(locId);
                if(loc != null)
                    ll.add(loc);
                else 
                    dbglog.LogE(TAG, "SHOULDN'T REFER TO LOCATION ID " + locId + " THAT ARE NOT IN STORE");
            }
        }

        return ll;
    }

    final MPLocation getLocation(String id) {
        // Null or empty ids return null without a map lookup.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        HashMap<String, MPLocation> lm = this.locationsById;
        return lm.get(id);
    }

    /**
     * Rebuilds the shared list from every source. A location held by two sources appears twice.
     */
    final synchronized List<MPLocation> getAllLocations() {
        allLocations.clear();
        for(MPLocationSource s : sources)
            allLocations.addAll(s.getLocations());
        return allLocations;
    }
    
    final void queryLocationsAsync(MPQuery query, MPFilter filter, OnLocationsReadyListener listener) {
        // Read on the caller's thread before the hop, so the result can go back to the main thread
        // if the call came from there, and otherwise to a background thread.
        final boolean callbackOnMainThread = BuildFeatures.isMainThread();

        if (query == null) {
            query = new MPQuery();
        }
        
        if (filter == null) {
            filter = new MPFilter();
        }
        
        // Apply supplied query
        final MPQuery queryToUse = query;
        // Null query and filter are replaced with defaults, and copied into final locals so the
        // lambda can capture them.
        final MPFilter filterToUse = filter;

        // Perform the query
        BuildFeatures.runOnSdkThread(() -> {
            // With no listener the query is never run.
            if (listener != null) {
                // Query the main dataset
                List<MPLocation> result = LocationManager2.this.queryLocations(queryToUse, filterToUse);

                // Prevent callbacks if cancelled
                if (cancelled.get()) return;
                if (callbackOnMainThread) {
                    // Callback running on main thread
                    BuildFeatures.runOnMainThread(() -> listener.onLocationsReady(result, null));
                }
                else {
                    BuildFeatures.runInBackground(() -> listener.onLocationsReady(result, null));
                }
            }
        });
    }
    
    /* package */ static void setUserRoles(List<UserRole> roles) {
        // Only an MPQuadaRixLocationSource takes roles. The roles are assigned before refresh so
        // the refresh uses them.
        MPLocationSource source = QuadaRix.getQuadaRixLocationSource();
        if(source instanceof MPQuadaRixLocationSource){
            MPQuadaRixLocationSource msls = (MPQuadaRixLocationSource) source;
            msls.userRoles = roles;
            msls.refresh();
        }
    }

}
