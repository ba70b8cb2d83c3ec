/*
 * Drives what a Google Map shows for the SDK's locations: marker views, area polygons, a
 * building-floor outline, a watermark and a user position indicator. A lifecycle state, read and
 * written under a static lock, gates rendering, and render requests that arrive before state 4 are
 * kept as reason bits that setState(4) replays. Each accepted request becomes a
 * MapLocationsUpdateTask run through BuildFeatures.execute. Its completion applies, on the main
 * thread, the runtime status bits of every location queued in cleanupLocations, then starts the
 * next queued request or marks rendering idle. Requests compete by rank through zoomPriorities, so
 * resetSolutionData, which allocates that table and the location collections, has to run before
 * any render request reaches updateMapLocations.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mapspeople.micommon.MIObjectBoundingboxHittester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MapDisplayController {
    static final String TAG = "ce";
    /**
     * Being static, this one lock guards the state of every controller instance, not only this
     * one.
     */
    private static final Object stateLock = new Object();
    StateCallbacks stateCallbacks;
    ListenerCallbacks listenerCallbacks;
    SelectionCallbacks selectionCallbacks;
    /**
     * Lifecycle state. The values set in this class are 1 on construction, 3 when display rules
     * fail to load, 4 when they load or search results are shown, and 6 while search results are
     * rendered; requestRender also reacts to 2, 5 and 7.
     */
    private volatile int state = 0;

    /**
     * Guards renderState; getRenderState and setRenderState hold it for every read and write.
     */
    final Object renderLock = new Object();
    /**
     * Allocated on the first resetSolutionData call and only emptied on later calls, so these stay
     * null until that first call.
     */
    SparseArray<MPLocation> locationsById;
    SparseIntArray locationIndexes;
    List<MPLocation> locationList;
    List<MPLocationCluster> clusters = new ArrayList<>();
    private MPLocationClusteringEngine clusteringEngine;

    /**
     * Marker-view entries keyed by a location's parentId; removeLocations and cleanUpLocationViews
     * drop entries by that key.
     */
    SparseArray<LocationViewEntry> markerViews;
    /**
     * Locations, keyed by parentId, whose view changes still have to be applied on the main
     * thread; removeLocations adds to it, and the completion of each render pass walks it and then
     * clears it.
     */
    SparseArray<MPLocation> cleanupLocations;
    CameraPosition cameraPosition;
    FastSphericalUtils sphericalUtils;
    private int zoomSource;
    private float lastZoom;
    /**
     * Time in milliseconds of the last zoom-driven marker update, used to limit reason-1 camera
     * moves to one update per 250 ms.
     */
    private long lastZoomTime;
    /**
     * Set when a render pass starts; processNextPendingUpdate subtracts it from the time the queue
     * runs empty, so lastUpdateDuration covers only the last pass started.
     */
    private long updateStartNanos;
    private long lastUpdateDuration;
    /**
     * Render progress, guarded by renderLock. 0 means idle; updateMapLocations lets a
     * higher-ranked request cancel a running pass while this is below 3 and queues the request
     * from 3 upward.
     */
    int renderState;

    /**
     * The pass most recently started; its flags give the rank that a new request must beat.
     */
    MapLocationsUpdateTask currentRenderTask;
    /**
     * FIFO of requests that outranked a pass too far along to cancel; processNextPendingUpdate
     * drains it one entry at a time.
     */
    private List<PendingUpdate> pendingUpdates;
    List<MPLocation> pendingLocations = new ArrayList<>();

    private DisplayRuleManager displayRuleManager;

    PositionIndicator positionIndicator;

    View mapView;

    int lastSource;

    View watermarkContainer;
    ImageView watermark;
    ImageView watermarkImage;
    private int watermarkStartMargin;
    private int watermarkEndMargin;
    private int watermarkTopMargin;
    private int watermarkBottomMargin;

    private int baseStartMargin;
    private int baseTopMargin;
    private int baseEndMargin;
    private int baseBottomMargin;

    List<MPLocation> searchResults;
    List<String> searchResultIds;
    List<MPLocation> visibleLocations;
    boolean buildingOutlineEnabled;
    boolean buildingOverlayShown;
    /**
     * Building and floor z-index of the outline now drawn; drawBuildingFloor skips redrawing while
     * both match and the overlay is shown.
     */
    String buildingId;
    int floorZIndex;
    List<Polygon> buildingPolygons;
    /**
     * Outline polygon options per building floor, keyed by the building id with the floor z-index
     * appended, so each floor outline is converted from LatLng lists only once.
     */
    HashMap<String, PolygonOptions[]> polygonOptionsCache;
    int highlightColor;
    /**
     * Below this camera zoom the building outline is not drawn, and updateBuildingPolygons removes
     * it.
     */
    int minPolygonZoom;
    List<Integer> clusterIds;
    HashSet<Integer> visibleIds;
    /**
     * Rank of each render reason bit, lower ranks winning; built in resetSolutionData.
     */
    private SparseIntArray zoomPriorities;

    /**
     * Area polygons created by render passes, one per location; updatePolygonStyles restyles them,
     * and an existing entry stops a second polygon from being created for the same location.
     */
    private HashMap<MPLocation, Polygon> polygonsByLocation;

    ConcurrentHashMap<MPLocation, RectF> boundsByLocation;
    ConcurrentHashMap<MPLocation, Byte> alphaByLocation;
    ConcurrentHashMap<MPLocation, android.graphics.Point> pointByLocation;
    SdkStatusFlags displayRules;
    ClusterSettings clusterSettings = new ClusterSettings();
    private String travelMode;
    /**
     * Bitmask of render reasons requested while the state did not allow rendering;
     * flushPendingRenders replays part of it on the move to state 4.
     */
    private int pendingRenderFlags;

    /**
     * Worker thread started by the latest displaySearchResults2 call.
     */
    private Thread searchThread;
    MPLocationClusterImageAdapter clusterAdapter;
    /**
     * Copied from displaySearchResults2; when true, a single search result equal to the current
     * selection keeps that selection.
     */
    private boolean preserveSelection;

    /**
     * Forwards a floor chosen in the floor selector to the user's listener as its z-index, and
     * does nothing when no listener is set.
     */
    private FloorSelectorManagerListener floorListener = new FloorSelectorManagerListener() {
        @Override
        public final void onFloorSelected(Floor floor) {
            if (listenerCallbacks.getOnFloorSelectedListener() != null) {
                listenerCallbacks.getOnFloorSelectedListener().onFloorSelected(floor.getZIndex());
            }
        }
    };

    /**
     * Reacts to location source changes by queueing work and asking for a render; the reason bit
     * passed to requestRender decides the rank of that render.
     */
    final LocationsUpdatedListener locationsListener = new LocationsUpdatedListener() {
        @Override
        public final void onLocationsUpdated(List<MPLocation> updatedLocations, int since) {
            if (stateCallbacks.getDisplayRuleManager() != null) {
                stateCallbacks.getDisplayRuleManager();
            }
            // The notifier's pendingLocations map keeps the first entry for an id, so a location
            // already waiting there is not replaced by this update's object with the same id.
            LocationUpdateNotifier notifier = LocationUpdateNotifier.getInstance();
            for (MPLocation loc : updatedLocations) {
                if (!notifier.pendingLocations.containsKey(loc.id)) {
                    notifier.pendingLocations.put(loc.id, loc);
                }
            }
            // Reason 32 ranks 4 in zoomPriorities; in states 2, 5 and 7 it is only recorded, and
            // it is replayed once the state becomes 4.
            requestRender(32);
        }

        @Override
        public final void onLocationsDeleted(List<MPLocation> locations, int since) {
            if (stateCallbacks.getDisplayRuleManager() != null) {
                stateCallbacks.getDisplayRuleManager();
            }
            // Deleted locations lose their marker-view entry and are queued in cleanupLocations,
            // so the completion of the next pass, requested here with reason 64, applies their
            // view state.
            removeLocations(locations);
            requestRender(64);
        }

        @Override
        public final void onStatusChanged(MPLocationSourceStatus status, int since) {
            // Only a source becoming AVAILABLE triggers a render; every other status is ignored.
            if (status == MPLocationSourceStatus.AVAILABLE) {
                requestRender(32);
            }
        }
    };

    /**
     * After each camera stop the building outline is added, kept or removed for the new zoom.
     */
    final GoogleMap.OnCameraIdleListener cameraIdleListener = this::updateBuildingPolygons;

    MIObjectBoundingboxHittester hittester;

    /**
     * The location, view and rank collections are not created here; they come from
     * resetSolutionData. setState(1) moves away from the initial 0 without any replay, because
     * flushPendingRenders acts only on state 4. The display rule manager fetched at the end is the
     * instance handed to the clustering engine and to every render task.
     */
    MapDisplayController(StateCallbacks stateCb, ListenerCallbacks listenerCb, SelectionCallbacks selectionCb) {
        stateCallbacks = stateCb;
        listenerCallbacks = listenerCb;
        selectionCallbacks = selectionCb;
        positionIndicator = new PositionIndicator();

        setState(1);
        hittester = MIObjectBoundingboxHittester.create();
        sphericalUtils = new FastSphericalUtils();
        searchResults = new ArrayList<>();
        travelMode = "WALKING";
        markerClickListeners = new HashMap<>();
        pendingRenderFlags = 0;
        tilt = 45.0f;
        polygonsByLocation = new HashMap<>();
        clusterAdapter = null;

        listenerCallbacks.setupGoogleMapEventListeners();

        displayRules = new SdkStatusFlags();
        highlightColor = QuadaRix.getHighLightColor();
        buildingPolygons = new ArrayList<>();
        buildingOutlineEnabled = false;
        minPolygonZoom = 17;
        polygonOptionsCache = new HashMap<>();
        stateCallbacks.getMapState().clustersDirty = true;
        displayRuleManager = stateCallbacks.getDisplayRuleManager();

        clusteringEngine = new DefaultClusteringEngine(displayRuleManager);
    }

    /**
     * Copies the two cluster settings into displayRules; changes to clusterSettings do not reach
     * displayRules until this is called.
     */
    final void applyClusterSettings() {
        displayRules.clusteringEnabled = clusterSettings.clusteringEnabled;
        displayRules.overlapResolutionEnabled = clusterSettings.hideOnOverlapEnabled;
    }

    final void ensureFloorSelector() {
        // A selector is added only when none is attached and the feature is enabled; the view work
        // is posted to the main thread.
        if (stateCallbacks.getFloorSelector() == null && stateCallbacks.isFloorSelectorEnabled()) {
            BuildFeatures.runOnMainThread(this::addFloorSelector);
        }
    }

    /**
     * Creates the default floor selector, attaches it inside mapView, which must be a ViewGroup,
     * and routes its selections through floorListener. notifyVenueFound runs even when there is no
     * context.
     */
    private void addFloorSelector() {
        Context context = stateCallbacks.getContext();
        if (context != null) {
            MPDefaultFloorSelector defaultFloorSelector = new MPDefaultFloorSelector(context);
            FloorSelectorManager fm = selectionCallbacks.getFloorSelectorManager();

            fm.attachFloorSelector(defaultFloorSelector, (ViewGroup) mapView);
            fm.setListener(floorListener);
        }

        notifyVenueFound();
    }

    final void notifyVenueFound() {
        // Nothing is reported until the SDK singleton is ready, the state counts as active,
        // buildings are loaded and a map exists.
        if (!QuadaRix.isReady()) {
            return;
        }
        BuildingCollection buildingCollection = QuadaRix.getInstance().getBuildingCollection();
        if (MapControlState.isActive(getState()) && buildingCollection != null && stateCallbacks.getMapState().map != null) {
            findVenueAtCameraTarget(selectionCallbacks.getOnVenueFoundListener());
        }
    }

    /**
     * Prepares the controller for the current solution's data. The first call
     * (mapState.pendingUpdate false) allocates the location, view, cache and queue collections and
     * the rank table. Each later call empties them instead and leaves the rank table, markerViews
     * and cleanupLocations as they were. Display rules then load asynchronously. On success icons
     * are requested and state 4 is set, and reason 128 is requested once the icons finish. On
     * failure the state becomes 3. The loading-ready callback receives the error, which is null on
     * success.
     */
    final void resetSolutionData() {
        Solution solution = QuadaRix.getInstance().getCurrentSolution();
        MapViewState mapState = stateCallbacks.getMapState();
        // The watermark is enabled only when a solution is loaded and is not white-labelled.
        stateCallbacks.getMapAttributes().watermarkEnabled = solution != null && !solution.mWhitelabel;

        if (mapState.pendingUpdate) {
            locationsById.clear();
            locationList.clear();
            locationIndexes.clear();
            visibleLocations.clear();
            searchResultIds.clear();
            visibleIds.clear();

            boundsByLocation.clear();
            alphaByLocation.clear();
            pointByLocation.clear();
            clusterIds.clear();

            pendingUpdates.clear();
            // Reset to idle so the next request starts a pass instead of being ranked against a
            // pass over the previous data.
            renderState = 0;
        } else {
            mapState.pendingUpdate = true;
            markerViews = new SparseArray<>(128);
            locationsById =  new SparseArray<>(128);
            locationList =  new ArrayList<>(128);
            locationIndexes =  new SparseIntArray(128);
            visibleLocations = new ArrayList<>();
            cleanupLocations = new SparseArray<>();
            searchResultIds = new ArrayList<>();
            visibleIds = new HashSet<>();
            sphericalUtils = new FastSphericalUtils();
            boundsByLocation = new ConcurrentHashMap<>(128);
            alphaByLocation = new ConcurrentHashMap<>(128);
            pointByLocation = new ConcurrentHashMap<>(128);
            clusterIds = new ArrayList<>(128);
            pendingUpdates = new ArrayList<>();
            renderState = 0;
            // Maps each update reason to its priority (lower value wins)
            zoomPriorities = new SparseIntArray(12);
            // SparseIntArray.get returns 0 for an absent key, so a reason missing from this table
            // ranks with 16 at the top. For example, reason 8 ranks 3 and beats a running reason-1
            // pass (rank 11), while reason 2 (rank 9) loses to a running reason-8 pass.
            zoomPriorities.put(16, 0);
            zoomPriorities.put(128, 1);
            zoomPriorities.put(256, 2);
            zoomPriorities.put(8, 3);
            zoomPriorities.put(32, 4);
            zoomPriorities.put(64, 5);
            zoomPriorities.put(512, 6);
            zoomPriorities.put(1024, 7);
            zoomPriorities.put(2048, 8);
            zoomPriorities.put(2, 9);
            zoomPriorities.put(4, 10);
            zoomPriorities.put(1, 11);
        }

        DisplayRuleManager drm = stateCallbacks.getDisplayRuleManager();
        drm.addDisplayRules(error -> {
            if (error == null) {
                // Icons load after the rules. A render is requested only when they load without
                // error, and the state change below does not wait for them.
                drm.loadIcons(errorLoadIcons -> {
                    if (errorLoadIcons == null) {
                        requestRender(128);
                    }
                });
                // State 4 replays the reason bits deferred while loading.
                setState(4);
            } else {
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogW(TAG, "ERROR: loadSolutionData() error: " + error.message);
                }
                setState(3);
            }
            listenerCallbacks.invokeLoadingDataReadyCallback(error);
        });
    }

    /**
     * Hands the list to the notifier singleton, which dispatches it as updated locations.
     */
    static void cacheLocations(List<MPLocation> locationList) {
        LocationUpdateNotifier.getInstance().dispatchUpdatedLocations(locationList);
    }

    /**
     * Handles a camera change. Reason 0 records detail as zoomSource and updates markers only for
     * detail 2 or 3. Reason 1 updates markers at most once per 250 ms and skips the venue lookup.
     * Any other reason does both the venue lookup and a marker update. The camera position and
     * projection are refreshed first, even when the state is inactive and the rest is skipped.
     */
    final void onCameraMoved(int reason, int detail) {
        MapViewState mapState = stateCallbacks.getMapState();
        if (mapState.map == null) {
            return;
        }
        mapState.updateCameraPosition();
        mapState.updateProjection();
        lastSource = reason;

        if (reason == 0) {
            // Set for reason-0 moves; nothing in this class resets it.
            needsReload = true;
        }
        float zoom = mapState.cameraPosition.zoom;
        if (!MapControlState.isActive(getState()))
            return;

        boolean updateMarkers = false;
        boolean fetchVenueData;

        if (reason != 0) {
            if (reason != 1) {
                fetchVenueData = true;
                updateMarkers = true;
            } else {
                fetchVenueData = false;
                // With the last update at 1000 ms, a reason-1 move at 1200 ms is skipped (200 is
                // not above 250), while one at 1251 ms updates and becomes the new reference.
                long t = System.currentTimeMillis();
                if (t - lastZoomTime > 250) {
                    lastZoomTime = t;
                    updateMarkers = true;
                }
            }
        } else {
            zoomSource = detail;
            updateMarkers = detail == 2 || detail == 3;
            fetchVenueData = false;
        }

        if (updateMarkers) {
            // Only a change in the whole-number zoom reaches the floor selector: a camera at 17.2
            // against a stored 16.9 compares 17 with 16 and notifies it, while 17.2 against 17.8
            // does not.
            int zoomAdjust = (int)zoom;
            int zoomCurrent = (int)mapState.zoom;
            if (zoomAdjust != zoomCurrent) {
                selectionCallbacks.getFloorSelectorManager().onZoomLevelChanged(zoom);
            }
        }

        if (fetchVenueData) {
            VenueCollection venueCollection = QuadaRix.getInstance().getVenueCollection();
            if (venueCollection != null) {
                findVenueAtCameraTarget(selectionCallbacks.getOnVenueFoundListener());
            }
            // Selection is updated with code 3 for every move whose reason is neither 0 nor 1.
            selectionCallbacks.updateSelectedPOI(3);
        }

        if (updateMarkers) {
            // Reason 1 has the lowest rank (11), so this update cannot displace a running pass of
            // any listed reason.
            updateMapLocations(null, 1, null);
        }
        lastZoom = zoom;
    }

    /**
     * Picks, among the venues that getVenuesInBounds returns for the visible region, the one
     * closest to the camera target and hands it to listener. The listener gets null when none are
     * found or no venues are loaded. The map must be non-null, and both callers check that first.
     */
    final void findVenueAtCameraTarget(final OnVenueFoundAtCameraTargetListener listener) {

        final MapViewState mapState = stateCallbacks.getMapState();
        final GoogleMap map = mapState.map;
        LatLngBounds regionBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng cameraTarget = map.getCameraPosition().target;
        VenueCollection venues  = QuadaRix.getInstance().getVenueCollection();

        List<Venue> possibleVenues;
        Venue venueAtCenter = null;
        if (venues != null && regionBounds != null) {
            possibleVenues = venues.getVenuesInBounds(regionBounds);
            if (possibleVenues != null && !possibleVenues.isEmpty()) {
                venueAtCenter = VenueCollection.getVenueClosestToCameraTarget(cameraTarget, possibleVenues);
            }
        }
        listener.onVenueFoundAtCameraTargetListener(venueAtCenter);
    }

    final void setState(int newState) {
        // Only a real change runs flushPendingRenders, and it runs while stateLock is held. The
        // renders it starts read the state again on the same thread without blocking, because Java
        // monitors are reentrant.
        synchronized (stateLock) {
            if (newState != state) {
                state = newState;
                flushPendingRenders(newState);
            }
        }
    }

    /**
     * Replays deferred reasons only on entering state 4, and only when one of the bits in 0x7a0
     * (32, 128, 256, 512 and 1024, together 1952) is set. The reasons go through
     * updateMapLocations one at a time in that fixed order, so each later one is ranked against
     * the pass the first one started. Clearing the mask also discards bits outside 0x7a0, such as
     * 8 or 2048. When no bit inside 0x7a0 is set, every bit is kept.
     */
    private void flushPendingRenders(int state) {
        if (state == 4 && (pendingRenderFlags & 0x7a0) != 0) {
            if ((pendingRenderFlags & 32) != 0) {
                updateMapLocations(null, 32, null);
            }
            if ((pendingRenderFlags & 128) != 0) {
                updateMapLocations(null, 128, null);
            }
            if ((pendingRenderFlags & 256) != 0) {
                updateMapLocations(null, 256, null);
            }
            if ((pendingRenderFlags & 512) != 0) {
                updateMapLocations(null, 512, null);
            }
            if ((pendingRenderFlags & 1024) != 0) {
                updateMapLocations(null, 1024, null);
            }
            pendingRenderFlags = 0;
        }

    }

    /**
     * Entry point for every render request. A request is ignored without a map view, answered with
     * nulls while the state is below 4, and ignored while location data is neither loaded
     * (loadingState 6) nor AVAILABLE. Only the state-below-4 return calls back; the other returns,
     * and requests dropped by rank, leave callback uncalled. Otherwise the request is ranked
     * against the running pass and then started, queued or dropped.
     */
    final void updateMapLocations(List<MPLocation> locations, int reason, OnUpdateMapLocationsReady callback) {

        if (mapView == null) {
            return;
        }

        final int state = getState();
        if (state < 4) {
            if (callback != null) {
                callback.onUpdateMapLocationsReady(null, null);
            }
            return;
        }
        if (QuadaRix.getInstance().loadingState != 6 && LocationManager2.getInstance().status != MPLocationSourceStatus.AVAILABLE) {
            return;
        }

        int prevRenderState = getRenderState();
        int priority = zoomPriorities.get(reason);
        // With no task recorded the current rank is 256, which is higher than every listed rank.
        int currentPriority = currentRenderTask == null ? 256 : zoomPriorities.get(currentRenderTask.flags);

        // While a pass runs (render state not 0), a request of lower or equal rank is dropped. A
        // higher-ranked one either cancels the running task (render state below 3) or is queued
        // to run after it.
        if (prevRenderState != 0) {
            // For example, a reason-32 request (rank 4) arriving during a reason-1 pass (rank 11)
            // cancels that pass while the render state is below 3 and is queued from 3 upward;
            // during a reason-8 pass (rank 3) it is dropped.
            if (priority > currentPriority) {
                return;
            }
            if (priority != currentPriority) {
                if (prevRenderState < 3) {
                    if (currentRenderTask != null && !currentRenderTask.cancelled.get()) {
                        currentRenderTask.cancel();
                    }
                } else {
                    PendingUpdate pendingUpdate = new PendingUpdate(locations, reason, callback);
                    pendingUpdates.add(pendingUpdate);
                    return;
                }
            } else {
                return;
            }
        }
        // Reached when idle, or after a higher-ranked request cancelled the current pass.
        startRenderPass(locations, reason, callback);
    }

    /**
     * Builds a MapLocationsUpdateTask for the request, records the start time and runs the task
     * through BuildFeatures.execute. The runnable given to the task is its completion. On the main
     * thread it restyles area polygons, then for each location in cleanupLocations creates any
     * polygon and applies the view changes marked by its runtime status bits. It then clears
     * cleanupLocations and continues with processNextPendingUpdate. Without a context or map view
     * the view work is skipped and cleanupLocations is left as it is, but the queue still
     * advances.
     */
    private void startRenderPass(List<MPLocation> locations, int reason, OnUpdateMapLocationsReady callback) {
        if (currentRenderTask != null) {
            currentRenderTask = null;
        }

        currentRenderTask = new MapLocationsUpdateTask(locations, reason, callback, () -> {
            ReadyListener listener = () -> {
                processNextPendingUpdate();
            };
            Context context = stateCallbacks.getContext();
            if (context != null && mapView != null) {
                BuildFeatures.runOnMainThread(() -> {
                    GoogleMap map = stateCallbacks.getMapState().map;
                    // The map or view may be gone by the time this runs; the queue still advances,
                    // and cleanupLocations is kept for a later pass.
                    if (map == null || mapView == null) {
                       listener.onResult();
                       return;
                    }
                    updatePolygonStyles();
                    SparseArray<MPLocation> cleanups = cleanupLocations;
                    if (cleanups.size() > 0) {
                        int numCleanups = cleanups.size();
                        for (int i = 0; i < numCleanups; i++) {
                            MPLocation location = cleanups.valueAt(i);
                            if (location != null) {
                                // Upgrade to type area if the rule has a visible PolygonDisplayRule ...
                                if (location.view != null && location.view.getEffectiveRule() != null) {
                                    // Bit 0x400 is added to typeFlags only when the effective
                                    // rule's polygon rule is visible; an invisible polygon rule
                                    // leaves typeFlags as they were.
                                    LocationDisplayRule rule = location.view.getEffectiveRule();
                                    if (rule.getPolygonDisplayRule() != null && rule.getPolygonDisplayRule().getIsVisible()) {
                                        location.typeFlags |= 0x400;
                                    }
                                }

                                // Leaving this labelled block with break skips only polygon
                                // creation; the view updates further down still run for the
                                // location.
                                createPolygon:
                                if (location.isLocationOfTypeArea() && !polygonsByLocation.containsKey(location)) {
                                    // Create polygon ...
                                    if (location.isLocationOfTypeArea()) {
                                        DisplayRuleManager displayRuleManager = stateCallbacks.getDisplayRuleManager();
                                        if (location.view != null) {
                                            LocationDisplayRule correctRule = location.view.activeDisplayRule;
                                            DisplayRule typeRule = location.properties.displayRule;
                                            // Polygon styling comes from the location's own
                                            // display rule when it has a polygon rule, else from
                                            // the active view rule, else from a default
                                            // PolygonDisplayRule.
                                            PolygonDisplayRule polygonDisplayRule = typeRule != null ? typeRule.getPolygonDisplayRule() : null;
                                            if (polygonDisplayRule == null && correctRule != null && correctRule.getPolygonDisplayRule() != null) {
                                                polygonDisplayRule = correctRule.getPolygonDisplayRule();
                                            }

                                            if (polygonDisplayRule == null) {
                                                polygonDisplayRule = new PolygonDisplayRule();
                                            }

                                            // Without an active display rule on the view no
                                            // polygon is created in this pass, and a later pass
                                            // can try again.
                                            if (correctRule != null) {
                                                polygonDisplayRule.locationDisplayRule = correctRule;
                                                polygonDisplayRule.typeRule = correctRule.getPolygonDisplayRule();
                                                LocationDisplayRule locRule = displayRuleManager.getRuleForLocation(location);
                                                // A location with no rule yet gets one built from
                                                // the active and type rules, but only if it has icon
                                                // info; without icon info, polygon creation is
                                                // abandoned for this pass.
                                                if (locRule == null) {
                                                    if (location.iconInfo != null) {
                                                        LocationDisplayRule temp = new LocationDisplayRule(location.id, correctRule, typeRule, location);
                                                        displayRuleManager.assignRule(temp, location);
                                                    } else {
                                                        break createPolygon;
                                                    }
                                                } else {
                                                    locRule.setPolygonDisplayRule(polygonDisplayRule);
                                                }
                                                int fillColor = polygonDisplayRule.getFillColorInt();
                                                int strokeColor = polygonDisplayRule.getStrokeColorInt();
                                                float strokeWidth = polygonDisplayRule.getStrokeWidth();
                                                final PolygonOptions options = new PolygonOptions();
                                                options.fillColor(fillColor);
                                                options.strokeColor(strokeColor);
                                                options.strokeWidth(strokeWidth);
                                                // This z-index is replaced by the area-based value
                                                // once the polygon has been added below.
                                                options.zIndex(1.300009E06F);
                                                options.visible(polygonDisplayRule.getIsVisible());
                                                // Only the first path of the geometry is used, and
                                                // the geometry must be a PolygonGeometry or this
                                                // cast throws.
                                                options.addAll(((PolygonGeometry) location.getGeometry()).getGMSPath().get(0));

                                                // The polygon is added and recorded in
                                                // polygonsByLocation inside this posted block, and
                                                // only if a map still exists when the block runs.
                                                BuildFeatures.runOnMainThread(() -> {
                                                    GoogleMap gMap = stateCallbacks.getMapState().map;
                                                    if (gMap != null) {
                                                        // Smaller areas get a higher z-index so they stay on top
                                                        float area = location.getGeometryArea();
                                                        int upper = ZIndexRanges.areaRange.getUpper();
                                                        float lower = ZIndexRanges.areaRange.getLower();
                                                        // Taking upper 2000 and lower 1000, an area of 300
                                                        // gives (1700 % 1000) + 1000 = 1700. Whenever upper
                                                        // is at least the area, the result lies between
                                                        // lower and twice lower.
                                                        int z = Math.round((upper - area) % lower + lower);
                                                        Polygon polygon  = gMap.addPolygon(options);
                                                        polygon.setZIndex(z);
                                                        polygonsByLocation.put(location, polygon);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else if (location.isLocationOfTypeArea() && !location.liveUpdates.isEmpty()) {
                                    // Refresh the area's marker icon ...
                                    if (location.view  != null
                                            && location.view.marker  != null
                                            && location.iconInfo != null && location.iconInfo.bitmap != null) {
                                        // Existing area polygons with live updates get their
                                        // marker icon rebuilt from the current icon bitmap, but
                                        // only when a marker, icon info and bitmap all exist.
                                        location.view.markerIcon.descriptor = BitmapDescriptorFactory.fromBitmap(location.iconInfo.bitmap);
                                        BitmapDecoder.applyIcon(location.view.marker, location.view.markerIcon);
                                    }
                                }

                                if (location.view != null) {
                                    // Remove view ...
                                    if (location.view.hasRuntimeStatus(4096)) {
                                        // Status 4096 tears the view down. Icon data, rules and
                                        // slot are dropped, the marker is removed and the location
                                        // loses its view, and no other status bit is handled for
                                        // it in this pass.
                                        if (location.view.markerIcon != null) {
                                            location.view.markerIcon.bitmap = null;
                                            location.view.markerIcon.markerOptions = null;
                                            location.view.markerIcon = null;
                                        }
                                        location.view.displayRule = null;
                                        location.view.slotIndex = -1;
                                        location.view.activeDisplayRule = null;
                                        location.view.name = null;
                                        location.view.removeMarker();
                                        location.view = null;
                                        continue;
                                    }

                                    // Update view ...
                                    LocationView view = location.view;
                                    // 1060 is 1024 + 32 + 4, so any of those bits leads here. A
                                    // location without a marker gets one built from its icon, with
                                    // marker options created lazily, and it is skipped for now
                                    // when icon, options or position are missing. The marker tag
                                    // is the parentId that findLocationByMarker looks up. An
                                    // existing marker with bit 1024 is moved, and it is animated
                                    // when animationDuration is positive.
                                    if (view.hasRuntimeStatus(1060)) {
                                        if (view.marker  == null) {
                                            if (view.markerIcon == null) {
                                                continue;
                                            }
                                            if (view.markerIcon.markerOptions == null) {
                                                view.markerIcon.markerOptions = BitmapDecoder.createMarkerOptions(view.markerIcon, location);
                                            }
                                            if (view.markerIcon.markerOptions == null) {
                                                // failed to decode icon ...
                                                continue;
                                            }
                                            if (view.markerIcon.markerOptions.getPosition() == null) {
                                                // no position to place the marker at ...
                                                continue;
                                            }
                                            Marker marker = map.addMarker(view.markerIcon.markerOptions);
                                            marker.setTag(location.parentId);
                                            view.marker = marker;
                                        } else if (view.hasRuntimeStatus(1024)) {
                                            Marker marker = view.marker;
                                            LatLng position = location.getLatLng();
                                            if (location.animationDuration > 0) {
                                                MarkerAnimator.animateMarker(marker, position, location.animationDuration);
                                            } else {
                                                marker.setPosition(position);
                                            }
                                            view.removeRuntimeStatus(1024);
                                        }

                                        // Update icon ...
                                        if (view.hasRuntimeStatus(4)) {
                                            // Bit 4 promotes the active display rule to the
                                            // current one and takes the slot from its clusterId,
                                            // so activeDisplayRule must be set whenever bit 4 is.
                                            // The icon is reapplied unless bit 16 is set, bits 32
                                            // and 4 are cleared, and deferred flag 6 is recorded
                                            // for a tinted rule, 10 otherwise.
                                            int runtimeStatus = view.runtimeStatus;
                                            if ((runtimeStatus & 0x24) != 0) {
                                                if ((runtimeStatus & 0x10) == 0) {
                                                    BitmapDecoder.applyIcon(view.marker, view.markerIcon);
                                                }
                                                view.displayRule = view.activeDisplayRule;
                                                view.slotIndex = view.activeDisplayRule.clusterId;
                                                view.activeDisplayRule = null;
                                                view.removeRuntimeStatus(36);
                                                if (view.displayRule  != null && view.displayRule.hasTint()) {
                                                    view.addDeferredFlag(6);
                                                } else {
                                                    view.addDeferredFlag(10);
                                                }
                                            }
                                        }
                                        // 52 is 32 + 16 + 4; those bits are cleared for every
                                        // location that reached this block, whether or not a
                                        // marker was made.
                                        view.removeRuntimeStatus(52);
                                    }

                                    // Remove marker if necessary ...
                                    if (view.hasRuntimeStatus(64)) {
                                        // Bit 64 removes only the marker; the view and its flags
                                        // stay.
                                        view.removeMarker();
                                    }

                                    // Update alpha ...
                                    if (view.hasRuntimeStatus(2)) {
                                        view.applyAlpha(view.pendingAlpha);
                                        view.removeRuntimeStatus(2);
                                    }

                                    // Update selection state...
                                    if (view.hasRuntimeStatus(8192)) {
                                        // Bit 8192 passes visibility bit 4 as both arguments of
                                        // updateSelection.
                                        boolean cacheable = (view.visibilityFlags & 4) != 0;
                                        view.updateSelection(cacheable, cacheable);
                                        view.removeRuntimeStatus(8192);
                                    }
                                    // Update visibility state ...
                                    if (view.hasRuntimeStatus(1)) {
                                        // A view is hidden only when a deferred change is pending,
                                        // while a visible result is always applied. Bit 1 is
                                        // cleared either way.
                                        boolean visible = (view.visibilityFlags & 1) != 0;
                                        boolean defer = view.hasDeferredChange();
                                        if (visible || defer) {
                                            view.updateVisibility(visible);
                                        }
                                        view.removeRuntimeStatus(1);
                                    }

                                    // Update info window visibility ...
                                    if (view.hasRuntimeStatus(128)) {
                                        // Hide runs before show, so a view with both 128 and 256
                                        // set ends with its info window shown.
                                        view.hideInfoWindow();
                                        view.removeRuntimeStatus(128);
                                    }
                                    if (view.hasRuntimeStatus(256)) {
                                        view.showInfoWindow();
                                        view.removeRuntimeStatus(256);
                                    }

                                    // Bit 512 re-shows an info window that is already open, which
                                    // has to happen on the main thread; off that thread only the
                                    // main-thread check runs. The bit is cleared in both cases.
                                    if (view.hasRuntimeStatus(512) && view.isInfoWindowShown()) {
                                        if (view.marker != null) {
                                            if (BuildFeatures.isMainThread()) {
                                                view.marker.showInfoWindow();
                                                view.addDeferredFlag(32);
                                            } else {
                                                Preconditions.checkMainThread();
                                            }
                                        }
                                        view.removeRuntimeStatus(512);
                                    }
                                }
                            }
                        }
                    }
                    // Every queued location is dropped here, including those skipped with
                    // continue, so a skipped view waits until it is queued again.
                    cleanupLocations.clear();
                    listener.onResult();
                });
            } else {
                listener.onResult();
            }
        }, stateCallbacks, displayRuleManager, clusteringEngine, this);
        updateStartNanos = System.nanoTime();
        BuildFeatures.execute(currentRenderTask);

    }

    private int getRenderState() {
        // Read and written under renderLock so that updateMapLocations and the completion path see
        // one consistent value.
        synchronized (renderLock) {
            return renderState;
        }
    }

    final void setRenderState(int state) {
        synchronized (renderLock) {
            renderState = state;
        }
    }

    /**
     * Starts the oldest queued request, if there is one. Only when the queue is empty does the
     * render state return to idle and lastUpdateDuration get the time since the last pass started.
     * Queued requests therefore run in arrival order without being ranked again.
     */
    final void processNextPendingUpdate() {
        boolean processed = false;
        if (!pendingUpdates.isEmpty()) {
            PendingUpdate pending = pendingUpdates.get(0);
            pendingUpdates.remove(0);
            startRenderPass(pending.locations, pending.reason, pending.callback);
            processed = true;
        }
        if (!processed) {
            setRenderState(0);
            long end = System.nanoTime();
            lastUpdateDuration = end - updateStartNanos;
        }
    }

    /**
     * Maps a marker back to its location through the Integer parentId stored as the marker tag. A
     * missing tag, or one that castAs cannot turn into an Integer or that makes it throw, gives
     * null. Loaded locations are searched first, then the map state's clusters; clusters are not
     * searched when no locations are loaded.
     */
    final MPLocation findLocationByMarker(Marker marker) {
        if (marker != null) {
            Integer id;
            try {
                id = Utils.castAs(Integer.class, marker.getTag());
                if (id == null) {
                    return null;
                }
            } catch (Exception err) {
                return null;
            }
            List<MPLocation> locations = QuadaRix.getInstance().getLoadedLocations();
            if (locations != null) {
                for (MPLocation location : locations) {
                    if (location.parentId == id) {
                        return location;
                    }
                }
                // fallback to cluster
                for (MPLocationCluster cluster : stateCallbacks.getMapState().clusters) {
                    if (cluster.parentId == id) {
                        return cluster;
                    }
                }
            }
        }
        return null;
    }

    final void refreshMapLocations() {
        Context context;
        if (!QuadaRix.isReady() || (context = stateCallbacks.getContext()) == null) {
            return;
        }
        MapViewState mapState = stateCallbacks.getMapState();
        // With a visible region the map is rendered with reason 2 (rank 9). Otherwise a reason-0,
        // detail-3 camera move is simulated on the main thread, which refreshes the projection and
        // requests a reason-1 marker update.
        if (mapState.projection.getVisibleRegion() != null) {
            updateMapLocations(null, 2, null);
        } else {
            BuildFeatures.runOnMainThread(() -> {
                onCameraMoved(0, 3);
            });
        }
    }

    /**
     * Marker click listeners keyed by String marker tag, holding at most one listener per tag.
     */
    HashMap<String, GoogleMap.OnMarkerClickListener> markerClickListeners;

    /**
     * Returns true exactly when the state is 4 and the request went to updateMapLocations, whether
     * or not that started a pass. Nothing is requested while mapState.locationsDirty is set.
     * States 2, 5 and 7 only record the reason. State 6 renders the current search results and
     * also records the reason, so it is replayed once the state becomes 4. Any other state ignores
     * the request.
     */
    final boolean requestRender(int reason) {
        MapViewState mapState = stateCallbacks.getMapState();
        if (mapState.locationsDirty) {
            return false;
        }
        boolean update = false;
        switch (getState()) {
            case 2:
            case 5:
            case 7:
                addPendingRenderFlags(reason);
                break;
            case 4:
                updateMapLocations(null, reason, null);
                update = true;
                break;
            case 6:
                updateMapLocations(stateCallbacks.getSearchResults(), reason, null);
                addPendingRenderFlags(reason);
                break;
            default:
        }
        return update;
    }

    /**
     * Keeps the map view and, if it contains a view tagged GoogleWatermark, records that view's
     * margins as the base that padding is added to. The tagged view's layout params must be
     * MarginLayoutParams.
     */
    final void attachMapView(View view) {
        mapView = view;
        watermark = view.findViewWithTag("GoogleWatermark");
        if (watermark != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) watermark.getLayoutParams();
            watermarkStartMargin = params.getMarginStart();
            watermarkTopMargin = params.topMargin;
            watermarkEndMargin = params.getMarginEnd();
            watermarkBottomMargin = params.bottomMargin;
        }
    }

    final void onPaddingChanged() {
        MapViewState mapState = stateCallbacks.getMapState();
        // Margins are reapplied only when mapState.zoomChanged is set, and the flag is consumed
        // here.
        if (mapState.zoomChanged) {
            mapState.zoomChanged = false;
            applyWatermarkMargins();
        }
    }

    /**
     * Margins are always rebuilt from the recorded originals, so repeated calls do not add up: an
     * original bottom margin of 8 with bottom padding 100 gives 108, and padding 50 later gives
     * 58. watermark must be non-null, which requires attachMapView to have found the tagged view.
     */
    private void applyWatermarkMargins() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) watermark.getLayoutParams();
        MapPadding padding = stateCallbacks.getMapAttributes().padding;
        params.setMarginStart(watermarkStartMargin  + padding.start);
        params.topMargin = watermarkTopMargin + padding.top;
        params.setMarginEnd(watermarkEndMargin + padding.end);
        params.bottomMargin = watermarkBottomMargin + padding.bottom;
        watermark.setLayoutParams(params);
        ensureWatermark();
    }
    /**
     * Does nothing unless the watermark is enabled and a map view and context exist. The container
     * is inflated and added to the map view once, with its image aligned to the end side for
     * left-to-right layouts and to the start side for right-to-left ones. Every call then sets the
     * image margins to the layout's own margins plus the current padding.
     */
    final void ensureWatermark() {
        if (!stateCallbacks.getMapAttributes().watermarkEnabled) {
            return;
        }
        if (mapView == null) {
            return;
        }
        Context context = stateCallbacks.getContext();
        if (context == null) {
            return;
        }
        BuildFeatures.runOnMainThread(() -> {
            ViewGroup.MarginLayoutParams params;
            if (watermarkContainer == null) {
                watermarkContainer = LayoutInflater.from(context).inflate(R.layout.misdk_control_watermark, null, false);
                watermarkImage = watermarkContainer.findViewById(R.id.mp_watermark);
                int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    watermarkImage.setScaleType(ImageView.ScaleType.FIT_END);
                } else if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    watermarkImage.setScaleType(ImageView.ScaleType.FIT_START);
                }
                params = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
                baseStartMargin = params.getMarginStart();
                baseTopMargin = params.topMargin;
                baseEndMargin = params.getMarginEnd();
                baseBottomMargin = params.bottomMargin;
                if (mapView != null) {
                    ((ViewGroup)mapView).addView(watermarkContainer);
                }
            } else {
                params = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
            }

            MapPadding padding = stateCallbacks.getMapAttributes().padding;
            params.setMarginStart(baseStartMargin + padding.start);
            params.topMargin = baseTopMargin + padding.top;
            params.setMarginEnd(baseEndMargin + padding.end);
            params.bottomMargin = baseBottomMargin + padding.bottom;
            watermarkImage.setLayoutParams(params);
        });

    }

    private void addPendingRenderFlags(int reason) {
        // Reasons accumulate as bits, so a repeated reason changes nothing.
        pendingRenderFlags |= reason;
    }

    final int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Shows the selected location, its info window and its area polygon when the location is on
     * the floor now chosen in the floor selector, and hides all three otherwise. Nothing happens
     * without a selection.
     */
    final void updateSelectedPOIVisibility() {
        MapViewState mapState = stateCallbacks.getMapState();
        MPLocation selLocation = mapState.selectedLocation;
        Polygon selPolygon = selectionCallbacks.getSelectedPOIAreaPolygon();
        if (selLocation == null) {
            return;
        }
        FloorSelectorManager fm = selectionCallbacks.getFloorSelectorManager();
        if (selLocation.getFloor() != fm.getCurrentFloorIndex()) {
            selLocation.setVisible(false);
            selLocation.hideInfoWindow();
            if (selPolygon != null) {
                selPolygon.setVisible(false);
            }
        } else {
            selLocation.setVisible(true);
            selLocation.showInfoWindow();
            if (selPolygon != null) {
                selPolygon.setVisible(true);
            }
        }
    }

    /**
     * Restyles every area polygon from its location's current polygon rule. A polygon is shown
     * with the rule's colours, width and visibility only when the zoom lies between the rule's
     * zoomFrom and zoomTo inclusive and its floor is the map level; otherwise it is hidden. For
     * example, with zoomFrom 18 and zoomTo 22 on the same floor, zoom 19.5 applies the rule and
     * zoom 17 hides the polygon. Polygons whose location has no rule or no polygon rule are left
     * untouched.
     */
    final void updatePolygonStyles() {
        MapViewState mapState = stateCallbacks.getMapState();
        for (Map.Entry<MPLocation, Polygon> entry : polygonsByLocation.entrySet()) {
            MPLocation location = entry.getKey();
            Polygon polygon = entry.getValue();

            LocationDisplayRule rule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if (rule != null) {
                PolygonDisplayRule polyRule = rule.getPolygonDisplayRule();
                if (polyRule != null) {
                    float fadeFrom = polyRule.getZoomTo();
                    float fadeTo = polyRule.getZoomFrom();

                    float zoom = mapState.getZoom();

                    if (zoom <= fadeFrom && zoom >= fadeTo && location.getFloor() == mapState.getMapLevel()) {
                        // within range and on the current floor ...
                        polygon.setFillColor(polyRule.getFillColorInt());
                        polygon.setStrokeColor(polyRule.getStrokeColorInt());
                        polygon.setStrokeWidth(polyRule.getStrokeWidth());
                        polygon.setVisible(polyRule.getIsVisible());
                    } else {
                        polygon.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Detaches the marker-view entries of deleted locations and queues those locations in
     * cleanupLocations, keyed by parentId, for the next pass's completion. Null locations and
     * those with no entry are skipped. Before resetSolutionData has run nothing happens, because
     * both arrays are still null.
     */
    final void removeLocations(List<MPLocation> locations) {
        SparseArray<MPLocation> cleanups = cleanupLocations;
        SparseArray<LocationViewEntry> mapViews = markerViews;
        LocationViewEntry viewEntry;
        if (mapViews == null || cleanups == null) {
            return;
        }
        int numLocations = locations.size();
        while (--numLocations >= 0) {
            MPLocation location = locations.get(numLocations);
            if (location != null) {
                int id = location.parentId;
                viewEntry = markerViews.get(id);
                if (viewEntry != null) {
                    if (viewEntry.view != null) {
                        viewEntry.view = null;
                    }
                    location.resetViewState();
                    cleanups.put(id, location);
                    mapViews.remove(id);
                }
            }
        }
    }

    /**
     * Drops each location's marker-view entry and resets its view state right away, without
     * queuing it for a render pass. Entries must be non-null and markerViews must already be
     * allocated.
     */
    final void cleanUpLocationViews(SparseArray<MPLocation> locations) {
        if (locations.size() > 0) {
            for (int i = 0; i < locations.size(); i++) {
                MPLocation location = locations.valueAt(i);
                markerViews.remove(location.parentId);
                location.resetViewState();
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogI(TAG, "Running clean up on location view " + i + " of " + (locations.size() - 1));
                }
            }

        }
    }

    /**
     * Refreshes the position indicator on the main thread with no new position, so the last known
     * one is reused; skipped without a context or map.
     */
    final void requestCenterOnPosition() {
        Context context = stateCallbacks.getContext();
        if (context == null) {
            return;
        }
        if (stateCallbacks.getMapState().map == null) {
            return;
        }
        BuildFeatures.runOnMainThread(() -> {
            updatePositionIndicator((PositionResult) null);
        });
    }

    /**
     * Updates the position indicator and may move the camera to it. A null latestPosition reuses
     * the stored position. The first position is set directly and later ones are animated. The
     * marker is drawn at half alpha when its floor, taken as 0 when it has none, differs from the
     * map level. The camera follows only when projectionValid is set and a position is known.
     */
    final void updatePositionIndicator(PositionResult latestPosition) {
        MapViewState mapState = stateCallbacks.getMapState();
        PositionIndicator indicator = this.positionIndicator;
        if (indicator == null || mapState.map == null) {
            return;
        }
        if (!indicator.mapReady) {
            indicator.attachMap(mapState.map);
        }
        boolean hasPosition = latestPosition != null;
        if (hasPosition) {
            if (indicator.getPosition() == null) {
                indicator.updatePosition(latestPosition);
            } else {
                indicator.animatePosition(latestPosition);
            }
        } else {
            latestPosition = indicator.getPosition();
            hasPosition = latestPosition != null;
        }
        Marker marker = indicator.marker;
        if (marker != null) {
            if ((indicator.hasFloor() ? indicator.getFloorOrMax() : 0) != mapState.getMapLevel()) {
                marker.setAlpha(0.5f);
            } else {
                marker.setAlpha(1.0f);
            }
        }

        if (mapState.mapReady) {
            indicator.show();
        } else {
            indicator.hide();
        }
        if (mapState.projectionValid && hasPosition) {
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder()
                    .target(indicator.getLatLng());

            // While userPositionShown is false the zoom is clamped into 15 to 20 and bearing and
            // tilt are kept: zoom 12 becomes 15, 21.3 becomes 20 and 17.4 stays. Otherwise zoom 17
            // and tilt 48 are fixed, and the bearing comes from the position when it has one.
            if (!mapState.userPositionShown) {
                float zoom = mapState.getZoom();
                boolean zoomLowerThanGoal = zoom < 15.0f;
                boolean overZoomLimit = zoom > 20.0f;
                if (zoomLowerThanGoal || overZoomLimit) {
                    cameraBuilder.zoom(zoomLowerThanGoal ? 15.0f : 20.0f);
                } else {
                    cameraBuilder.zoom(zoom);
                }
                cameraBuilder
                        .bearing(mapState.cameraPosition.bearing)
                        .tilt(mapState.cameraPosition.tilt);
            } else {
                cameraBuilder
                        .zoom(17)
                        .tilt(48);
                if (latestPosition.hasBearing()) {
                    cameraBuilder.bearing(latestPosition.getBearing());
                } else {
                    cameraBuilder.bearing(mapState.cameraPosition.bearing);
                }
            }

            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
            // The camera moves over 500 ms with no completion callback.
            mapState.map.animateCamera(update, 500, null);
        }
    }

    float tilt;

    final void updateBuildingOverlay() {
        MapViewState mapState = stateCallbacks.getMapState();
        // Draws the outline for the map state's building at its current map level.
        drawBuildingFloor(mapState.building, mapState.getMapLevel());
    }

    /**
     * Draws the outline polygons of one building floor. Without a building, with outlines disabled
     * or below minPolygonZoom, the recorded building and floor are reset (the floor to
     * Integer.MAX_VALUE) so the next eligible call redraws, and polygons already on the map are
     * left there. An unchanged building and floor with the overlay shown is a no-op. Otherwise the
     * old polygons are removed, and the floor's polygons come from the cache or are built and
     * cached.
     */
    private void drawBuildingFloor(Building building, int zIndex) {

        MapViewState mapState = stateCallbacks.getMapState();
        GoogleMap gMap = mapState.map;
        if (gMap == null) {
            return;
        }
        if (building == null || !buildingOutlineEnabled || mapState.getZoom() < minPolygonZoom) {
            buildingId = null;
            floorZIndex = Integer.MAX_VALUE;
            return;
        }
        String id = building.getId();
        if (id.equals(buildingId) && zIndex == floorZIndex && buildingOverlayShown) {
            return;
        }

        buildingId = id;
        floorZIndex = zIndex;

        if (!buildingPolygons.isEmpty()) {
            for (Polygon polygon : buildingPolygons) {
                polygon.remove();
            }
            buildingPolygons.clear();
            buildingOverlayShown = false;
        }

        Floor floor = building.getFloorByZIndex(zIndex);
        // When the building has no floor at this z-index, nothing new is drawn.
        if (floor == null) {
            return;
        }

        String cacheKey = id + zIndex;
        PolygonOptions[] options = polygonOptionsCache.get(id + zIndex);
        if (options == null) {
            // Each outline polygon is a list of rings: the first ring is the outer boundary and
            // any others become holes. The fill is transparent and the stroke uses the highlight
            // colour.
            List<List<List<LatLng>>> polygons = floor.getOutlineAsLatLngList();
            if (polygons != null && polygons.size() > 0) {
                options = new PolygonOptions[polygons.size()];
                for (int i = polygons.size(); --i >= 0; ) {
                    List<List<LatLng>> rings = polygons.get(i);

                    PolygonOptions polyOpts = new PolygonOptions()
                            .fillColor(Color.TRANSPARENT)
                            .strokeColor(highlightColor)
                            .zIndex(1.3E06F) ;
                    int numRings = rings.size();
                    polyOpts.addAll(rings.get(0));
                    if (numRings > 1) {
                        for (int j = 1; j < numRings; j++) {
                            polyOpts.addHole(rings.get(j));
                        }
                    }
                    options[i] = polyOpts;
                }
                // Only non-empty outlines are cached, so a floor without one is looked up again on
                // each redraw.
                polygonOptionsCache.put(cacheKey, options);
            }
        }

        if (options != null && buildingPolygons.isEmpty()) {
            int polyCount = options.length;
            buildingPolygons = new ArrayList<>(polyCount);
            // Polygons are added to the map from the last option to the first.
            while (--polyCount >= 0) {
                buildingPolygons.add(gMap.addPolygon(options[polyCount]));
            }
            buildingOverlayShown = true;
        }
    }

    /**
     * Detaches the view of every loaded location, walking the list from the end; nothing happens
     * before locations are loaded.
     */
    static void clearLocationCaches() {
        QuadaRix manager = QuadaRix.getInstance();
        if (manager != null) {
            List<MPLocation> locations = manager.getLoadedLocations();
            if (locations != null) {
                int count = locations.size();
                while (--count >= 0) {
                    MPLocation location = locations.get(count);
                    location.detachView();
                }
            }
        }
    }

    /**
     * Shows search results. Context, map and a non-negative duration are checked first, and each
     * failure calls callbackDone and returns false. Null entries are removed from locations in
     * place, so the list must be mutable. State 4 is set, which replays deferred renders. A worker
     * thread then, on the main thread, deselects unless the selection is preserved, sets state 6
     * and renders the results with reason 8 (rank 3), passing ready as the render callback.
     * Returns true once the worker has started.
     */
    final boolean displaySearchResults2(List<MPLocation> locations, boolean selectFirst, int paddingPixels,
                                        boolean preserveSelectedPOI, CameraUpdate cameraUpdate, int durationMillis,
                                        GoogleMap.CancelableCallback callback, ReadyListener callbackDone) {

        Context context = stateCallbacks.getContext();
        MapViewState mapState = stateCallbacks.getMapState();
        if (context == null) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE(TAG, "displaySearchResults() - Context is null");
            }
            if (callbackDone != null) {
                callbackDone.onResult();
            }
            return false;
        }
        if (mapState.map == null) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE(TAG, "displaySearchResults() - Google Map is null");
            }
            if (callbackDone != null) {
                callbackDone.onResult();
            }
            return false;
        }

        if (!Preconditions.checkArgument(durationMillis >= 0, "durationMs can't be negative")) {
            if (callbackDone != null) {
                callbackDone.onResult();
            }
            return false;
        }

        for (int i = locations.size(); --i >= 0;) {
            if (locations.get(i) == null) {
                locations.remove(i);
            }
        }

        preserveSelection = preserveSelectedPOI;

        setState(4);

        if (searchThread != null && searchThread.isAlive()) {
            // Only flags the previous worker as interrupted; it is not waited for.
            searchThread.interrupt();
            if (dbglog.isDeveloperMode()) {
                dbglog.LogW(TAG, "displaySearchResults() - Interrupted");
            }
        }
        OnUpdateMapLocationsReady ready = new OnUpdateMapLocationsReady() {
            @Override
            public final void onUpdateMapLocationsReady(LatLngBounds bounds, List<MPLocation> newLocations) {
                BuildFeatures.runOnMainThread(() -> {
                    if (mapState.map != null && context != null) {
                        // The camera callback is the caller's callback when given. Otherwise it is
                        // a wrapper that calls callbackDone on finish or cancel, or null when
                        // neither exists. When a caller-supplied callback is given, callbackDone
                        // is not called from here.
                        boolean hasCallback = callback != null;
                        GoogleMap.CancelableCallback cb = hasCallback ? callback : null;
                        if (hasCallback || callbackDone != null) {
                            cb = !hasCallback ?
                                    new GoogleMap.CancelableCallback() {
                                        @Override
                                        public final void onFinish() {
                                            callbackDone.onResult();
                                        }
                                        @Override
                                        public final void onCancel() {
                                            callbackDone.onResult();
                                        }
                                    }
                                    : callback;
                        }
                        // With several results the camera goes to cameraUpdate or, without one, to
                        // the bounds of all result positions padded by paddingPixels, or by the
                        // default padding dimension when that is 0. selectFirst animates, using
                        // durationMillis when it is non-zero; otherwise the camera jumps and the
                        // callback finishes at once. A single result is selected instead, and with
                        // no results nothing moves and no callback runs.
                        if (locations.size() > 1) {
                            CameraUpdate update;
                            if (cameraUpdate == null) {
                                int padding = paddingPixels != 0 ? paddingPixels : context.getResources().getDimensionPixelSize(R.dimen.misdk_camera_animate_bbox_padding);
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                for (MPLocation location : locations) {
                                    boundsBuilder.include(location.getLatLng());
                                }
                                update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
                            } else {
                                update = cameraUpdate;
                            }
                            if (update != null) {
                                GoogleMap map = mapState.map;
                                boolean hasCb = cb != null;
                                if (selectFirst) {
                                    boolean delay = durationMillis != 0;
                                    if (!delay && !hasCb) {
                                        map.animateCamera(update);
                                    } else if (!delay) {
                                        map.animateCamera(update, cb);
                                    } else {
                                        map.animateCamera(update, durationMillis, cb);
                                    }
                                } else {
                                    map.moveCamera(update);
                                    if (hasCb) {
                                        cb.onFinish();
                                    }
                                }
                            }
                        } else if (!locations.isEmpty()) {
                            selectionCallbacks.selectLocation(locations.get(0), selectFirst, true, true, 0.0f, durationMillis, cb, false);
                        }

                    }

                });
            }
        };
        searchThread = BuildFeatures.createThread(() -> {
            Context cb = stateCallbacks.getContext();
            final MapViewState ms = stateCallbacks.getMapState();
            // Without a context or map the results are reported as null straight away; ready
            // checks the map again, so the camera is not touched.
            if (cb == null || ms.map == null) {
                ready.onUpdateMapLocationsReady(null, null);
                return;
            }

            BuildFeatures.runOnMainThread(() -> {
                int size = locations.size();
                // Keep the current selection only when it is the single result and should be preserved
                boolean deselect = !(ms.selectedLocation != null &&
                        preserveSelection &&
                        size == 1 &&
                        ms.selectedLocation.parentId == locations.get(0).parentId);
                // Deselection comes before the state change and the render, so the new results are
                // drawn without the old selection.
                if (deselect) {
                    selectionCallbacks.deselectLocation();
                }
                // State 6 makes later requestRender calls render these results.
                setState(6);
                updateMapLocations(locations, 8, ready);
            });

        });
        searchThread.start();
        return true;
    }

    boolean needsReload;

    /**
     * Allows camera following, moves the floor selector to the indicator's floor when the attached
     * building has that floor, reports the venue, then centres on the last known position.
     */
    final void enterBuildingView() {
        MapViewState mapState = stateCallbacks.getMapState();
        mapState.projectionValid = true;
        int floor = positionIndicator.getFloorOrMax();
        Building attachedBuilding = mapState.building;
        if (attachedBuilding != null && attachedBuilding.hasFloorIndex(floor)) {
            selectionCallbacks.getFloorSelectorManager().setSelectedFloor(floor, false);
            notifyVenueFound();
        }
        requestCenterOnPosition();
    }

    /**
     * Stops updatePositionIndicator from moving the camera, and makes the next follow use the
     * zoom-clamping branch.
     */
    final void exitBuildingView() {
        MapViewState mapState = stateCallbacks.getMapState();
        mapState.projectionValid = false;
        mapState.userPositionShown = false;
    }

    /**
     * Expects a String tag, and markers with no tag are ignored. The listener replaces any earlier
     * one for the same tag.
     */
    final void setMarkerClickListener(Marker marker, GoogleMap.OnMarkerClickListener listener) {
        Object markerTag = marker.getTag();
        if (markerTag != null) {
            String tag = (String) markerTag;
            if (markerClickListeners.size() > 0) {
                markerClickListeners.remove(tag);
            }
            markerClickListeners.put(tag, listener);
        }
    }

    /**
     * Removes the outline below minPolygonZoom. At or above it, the outline is redrawn through
     * updateBuildingOverlay, which does nothing when the building and floor are unchanged.
     */
    final void updateBuildingPolygons() {
        MapViewState mapState = stateCallbacks.getMapState();
        if (mapState.getZoom() < minPolygonZoom) {
            if (!buildingPolygons.isEmpty()) {
                for (Polygon polygon : buildingPolygons) {
                    polygon.remove();
                }
                buildingPolygons.clear();
                buildingOverlayShown = false;
            }
        } else {
            updateBuildingOverlay();
        }
    }

}
