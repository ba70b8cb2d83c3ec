package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.quadarix.livesdk.MPLiveTopic;
import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.mapssdk.errors.QuadaRixException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main entry point for presenting QuadaRix locations on a Google Map.<br>
 * <br>
 * A <code>MapControl</code> must be created after calling <code>QuadaRix.initialize()</code>, bound to a
 * <code>GoogleMap</code> via {@link #setGoogleMap(GoogleMap, View)} and initialized via
 * {@link #init(OnLoadingDataReadyListener)}. It must only be managed from the UI thread.<br>
 * <br>
 * Release its resources with {@link #onDestroy()} once it is no longer needed.
 */
public final class MapControl {

    /**
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    public static final int TILE_CACHESCHEME_NONE = 0;
    /**
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    public static final int TILE_CACHESCHEME_OFFLINE = 3;
    /**
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    public static final int TILE_CACHESCHEME_PERSISTENT = 2;
    /**
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    public static final int TILE_CACHESCHEME_TEMPORARY = 1;

    // The size of the Google Map tiles for the use with QuadaRix.
    /**
     * @deprecated Use the {@link TileSize} enum instead
     */
    @Deprecated
    public static final int TILE_SIZE_X1 = 256;
    /**
     * @deprecated Use the {@link TileSize} enum instead
     */
    @Deprecated
    public static final int TILE_SIZE_X2 = 512;

    static final String TAG;

    private LiveBadgeManager liveDataController;     // manages markers created from live data topics

    /**
     * Callback methods for communicating with the selection manager
     */
    final SelectionCallbacks selectionCallbacks = new SelectionCallbacks() {
        @Override
        public final void deselectLocation() {
            selectionManager.refreshMap();
        }

        @Override
        public final boolean isLocationUserSelectable(final MPLocation location) {
            final MapOverlayController overlayController = selectionManager;
            if (location != null) {
                final LocationView view = location.view;
                LocationDisplayRule rule;
                if (view != null) {
                    rule = view.displayRule;
                } else {
                    rule = null;
                }
                // Fall back to the rule registered for the location type
                if (rule == null) {
                    // Without a per-location view rule, selectability falls back to the rule for
                    // the location's type; with neither, the location is not selectable.
                    rule = overlayController.stateCallbacks.getDisplayRuleManager().getRule(location.getType());
                }
                if (rule != null) {
                    // Selectability depends on the current zoom, so the same location can be
                    // selectable at one zoom and not at another.
                    return rule.isVisibleAtZoom(overlayController.stateCallbacks.getMapState().getZoom());
                }
            }
            return false;
        }

        @Override
        public final void selectLocation(
                final MPLocation location,
                final boolean goToLocation,
                final boolean zoomToLocation,
                final boolean showWindow,
                final float currentZoomLevel,
                final int duration,
                final GoogleMap.CancelableCallback cameraMoveListener,
                final boolean moveCameraToMin
        ) {
            selectionManager.selectLocation(
                    location, goToLocation, zoomToLocation, showWindow, currentZoomLevel, duration,
                    cameraMoveListener, moveCameraToMin
            );
        }

        @Override
        public final FloorSelectorManager getFloorSelectorManager() {
            return selectionManager.buildingSelector;
        }

        @Override
        public final OnVenueFoundAtCameraTargetListener getOnVenueFoundListener() {
            return selectionManager.venueListener;
        }

        @Override
        public final void updateSelectedPOI(final int paddingBottom) {
            selectionManager.updateOverlayVisibility(paddingBottom);
        }

        @Override
        public final Polygon getSelectedPOIAreaPolygon() {
            return selectionManager.polygon;
        }
    };

    /**
     * Callback methods for communicating with the map display controller.
     */
    private final MapCallbacks mapCallbacks = new MapCallbacks() {

        @Override
        public final SparseArray<MPLocation> getLocationsInView() {
            return mapController.locationsById;
        }

        @Override
        public final void doInitialMapControllerSetup(final MIError error) {
            final MapDisplayController controller = mapController;
            // A non-null error means the data sync failed; state 3 lets init be called again
            // later.
            if (error != null) {
                // data sync failed
                controller.setState(3);
                return;
            }
            final MapViewState viewState = controller.stateCallbacks.getMapState();
            // locationsDirty is set by onDestroy, so a destroyed control skips all map setup here.
            if (!viewState.locationsDirty) {
                // The same listener is removed before it is added so repeated setup leaves one
                // registration; it is the hub's position listener, which onDestroy removes.
                final OnPositionUpdateListener positionListener = mapEventListeners.positionUpdateListener;
                QuadaRix indoors = QuadaRix.getInstance();
                if (indoors.positionUpdateListeners == null) {
                    indoors.positionUpdateListeners = new ArrayList<>();
                }
                indoors.positionUpdateListeners.remove(positionListener);
                indoors.positionUpdateListeners.add(positionListener);
                indoors.setPositionListening(true);

                Solution solution = QuadaRix.getInstance().getCurrentSolution();
                // Branding is shown unless the current solution is white-labelled; with no
                // solution loaded it is shown.
                boolean showBranding = solution == null || !solution.mWhitelabel;
                controller.stateCallbacks.getMapAttributes().showBranding = showBranding;

                controller.ensureFloorSelector();
                controller.resetSolutionData();

                // Read the grouping/overlap settings from the app config, unless the app already set them
                ClusterSettings clusterSettings = controller.clusterSettings;
                AppConfig appConfig = QuadaRix.getAppConfig();
                if (appConfig == null) {
                    if (dbglog.isDeveloperMode()) {
                        dbglog.LogW(ClusterSettings.TAG, "AppConfig data not available yet. Will use default values.");
                    }
                } else {
                    HashMap<String, String> appSettings = appConfig.getAppSettings();
                    if (appSettings == null) {
                        if (dbglog.isDeveloperMode()) {
                            dbglog.LogW(ClusterSettings.TAG, "AppConfig settings not available");
                        }
                    } else {
                        String groupingValue = appSettings.get("poiGrouping");
                        Boolean hideOnOverlap = null;
                        if (groupingValue != null) {
                            Boolean grouping;
                            try {
                                // Boolean.parseBoolean does not throw and yields false for any
                                // text other than "true" in any case, so a malformed value turns
                                // grouping off rather than reaching the catch.
                                grouping = Boolean.parseBoolean(groupingValue);
                            } catch (Exception parseError) {
                                if (dbglog.isDeveloperMode()) {
                                    dbglog.LogE(ClusterSettings.TAG,
                                            "Error while parsing the value of poiGrouping: ".concat(String.valueOf(groupingValue)));
                                }
                                grouping = null;
                            }
                            // A value set through setLocationClusteringEnabled before init wins
                            // over the app config.
                            if (grouping != null && !clusterSettings.clusteringSetByUser) {
                                clusterSettings.clusteringEnabled = grouping;
                            }
                        }
                        String hideOnOverlapValue = appSettings.get("poiHideOnOverlap");
                        if (hideOnOverlapValue != null) {
                            try {
                                // As with grouping, an unparseable value becomes false rather than
                                // null.
                                hideOnOverlap = Boolean.parseBoolean(hideOnOverlapValue);
                            } catch (Exception parseError) {
                                if (dbglog.isDeveloperMode()) {
                                    dbglog.LogE(ClusterSettings.TAG,
                                            "Error while parsing the value of poiHideOnOverlap: "
                                            .concat(String.valueOf(hideOnOverlapValue)));
                                }
                            }
                            // A value set through setLocationHideOnIconOverlapEnabled before init
                            // wins over the app config.
                            if (hideOnOverlap != null && !clusterSettings.hideOnOverlapSetByUser) {
                                clusterSettings.hideOnOverlapEnabled = hideOnOverlap;
                            }
                        }
                    }
                }
                // Applied even when no app config was found, so the defaults or user values still
                // take effect.
                controller.applyClusterSettings();

                VenueCollection venues = QuadaRix.getVenues();
                if (venues != null && venues.getDefaultVenue() != null) {
                    DebugTools.getInstance().defaultVenue = venues.getDefaultVenue();
                }
            }
        }

        @Override
        public final void updateMap(final boolean clearLocations) {
            if (clearLocations) {
                mapController.updateSelectedPOIVisibility();
                mapController.updatePolygonStyles();
                // Mode 4 is passed when locations are cleared; clearMap uses 16 for the same call.
                mapController.updateMapLocations(null, 4, null);
            }
            mapController.requestCenterOnPosition();
            mapController.updateBuildingOverlay();
        }

        @Override
        public final MPLocation getLocation(final Marker marker) {
            return mapController.findLocationByMarker(marker);
        }

        @Override
        public final GoogleMap.OnMarkerClickListener getMarkerClickListener(final String locationId) {
            return mapController.markerClickListeners.get(locationId);
        }

        @Override
        public final void animateCamera(final CameraUpdate update) {
            mapController.stateCallbacks.getMapState().map.animateCamera(update);
        }

        @Override
        public final void updateFromCameraEvent(final int reason, final int motionDir) {
            mapController.onCameraMoved(reason, motionDir);
        }

        @Override
        public final boolean refreshMap(final int pagerOffset) {
            return mapController.requestRender(pagerOffset);
        }

        @Override
        public final void updateVisibilityOfSelection() {
            mapController.updateSelectedPOIVisibility();
        }

        @Override
        public final boolean canUpdateMarkersOnTheMap() {
            return MapControlState.isUpdatable(mapController.getState());
        }

        @Override
        public final void getCurrentVenueAtCameraTarget(final OnVenueFoundAtCameraTargetListener listener) {
            mapController.findVenueAtCameraTarget(listener);
        }

        @Override
        public final View getView() {
            return mapController.mapView;
        }

        @Override
        public final CameraPosition getMapCameraCurrentPosition() {
            final MapDisplayController controller = mapController;
            // Reading the camera directly refreshes the cached position and clears its dirty flag
            // for other readers.
            controller.needsReload = false;
            controller.cameraPosition = controller.stateCallbacks.getMapState().map.getCameraPosition();
            return controller.cameraPosition;
        }

        @Override
        public final List<MPLocation> getCurrentVisibleLocations() {
            return mapController.visibleLocations;
        }
    };

    /**
     * Callback methods for querying the current state of the MapControl.
     */
    private final StateCallbacks stateCallbacks = new StateCallbacks() {
        @Override
        public final MapViewState getMapState() {
            return mapState;
        }

        @Override
        public final MapAttributes getMapAttributes() {
            return mapAttributes;
        }

        @Override
        public final DisplayRuleManager getDisplayRuleManager() {
            return displayRuleHolder.ruleManager;
        }

        @Override
        public final Context getContext() {
            return getContext2();
        }

        @Override
        public final FloorSelectorInterface getFloorSelector() {
            return selectionManager.buildingSelector.floorSelector;
        }

        @Override
        public final boolean isFloorSelectorEnabled() {
            return MapControl.this.isFloorSelectorEnabled();
        }

        @Override
        public final List<MPLocation> getSearchResults() {
            return MapControl.this.getSearchResults();
        }

        @Override
        public final long getCreationTime() {
            return creationTime;
        }
    };

    /**
     * Callback methods for the registered listeners of the MapControl.
     */
    private final ListenerCallbacks listenerCallbacks = new ListenerCallbacks() {

        @Override
        public final com.quadarix.mapssdk.OnLocationSelectedListener getOnLocationSelectedListener() {
            return mapEventListeners.locationSelectedListener;
        }

        @Override
        public final OnFloorSelectedListener getOnFloorSelectedListener() {
            return mapEventListeners.floorSelectedListener;
        }

        @Override
        public final void setupGoogleMapEventListeners() {
            mapEventListeners.bindListeners();
        }

        @Override
        public final void invokeLoadingDataReadyCallback(final MIError error) {
            mapEventListeners.notifyLoadingError(error);
        }

        @Override
        public final void addOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
            mapEventListeners.cameraIdleListeners.add(listener);
        }

        @Override
        public final void removeOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
            mapEventListeners.cameraIdleListeners.remove(listener);
        }

        @Override
        public final void setOnWillUpdateLocationsOnMap(final OnWillUpdateLocationsOnMap callback) {
            LocationUpdateNotifier.getInstance().updateListener = callback;
        }
    };

    private WeakReference<Context> contextRef;

    MapViewState mapState;                           // holds most of the state (mostly MapControl related)
    MapAttributes mapAttributes;                     // holds the map related attributes (padding, style, highlight)
    private QuadaRix quadaRix;
    MapListenerHub mapEventListeners;                // dispatches and listens to events / interactions with the google map
    DisplayRuleHolder displayRuleHolder;             // holds the manager for the display rules
    MapOverlayController selectionManager;           // handles location selection and the floor selector
    MapDisplayController mapController;              // updates the google map with markers and other layers
    private long creationTime;

    static {
        SharedLibraryLoader.loadLibrary("micommon");
        TAG = "MapControl";
    }

    /**
     * Constructs a new MapControl holding a weak reference to the given context.
     *
     * @param context - The Context to which this MapControl must be bound to
     * @throws QuadaRixException if you attempt a call on this API before calling
     * {@link QuadaRix#initialize}, or if this instance is already registered
     */
    public MapControl(final Context context) {
        // The lambda runs only when the SDK is not ready and throws, so a MapControl cannot be
        // built before QuadaRix.initialize(); on success the rest of the constructor runs on
        // the main thread only.
        if (Preconditions.ensureSdkReady(() -> {
            throw new QuadaRixException(dbglog.GENERAL_TAG + TAG
                    + " ERROR: Must be called AFTER calling QuadaRix.initialize()");
        })) {
            Preconditions.checkMainThread();

            // Only a weak reference is kept so the control does not keep an Activity alive;
            // getContext2() returns null once the context is collected or after onDestroy clears
            // the reference.
            this.contextRef = new WeakReference<>(context);

            this.mapState = new MapViewState(this);
            this.mapAttributes = new MapAttributes(this);
            this.quadaRix = QuadaRix.getInstance();

            // The controllers receive the callback objects rather than this instance, and those
            // callbacks read the fields lazily, so creation order only matters for fields read
            // during construction.
            this.mapEventListeners = new MapListenerHub(stateCallbacks, mapCallbacks, selectionCallbacks);
            this.displayRuleHolder = new DisplayRuleHolder();
            this.selectionManager = new MapOverlayController(stateCallbacks, mapCallbacks, listenerCallbacks);
            this.mapController = new MapDisplayController(stateCallbacks, listenerCallbacks, selectionCallbacks);

            // Used by onPause as the origin for the expiry ages of location views.
            this.creationTime = System.currentTimeMillis();

            // Add ourselves to the controls registration list in the SDK..
            QuadaRix indoors = this.quadaRix;
            if (indoors.mapControls == null) {
                indoors.mapControls = new ArrayList<>();
            }
            // List.add returns false only for collections that reject the element, so this throw
            // guards against a registry that refuses duplicates; a plain ArrayList always accepts
            // and never reaches it.
            if (!indoors.mapControls.add(this)) {
                throw new QuadaRixException("ERROR: This instance has already been registered, it will not be initialized");
            }
        }
    }

    // region [Initialization]
    /**
     * Initializes and synchronizes MapControl and optionally invokes the given callback when done.
     *
     * @param readyListener - The callback which you wish to be invoked once QuadaRix and the
     *                       MapControl are synchronized. (<em>optional</em>)
     */
    public final void init(final OnLoadingDataReadyListener readyListener) {
        // The listener is stored before any check so that every early return below can report its
        // error through it and then drop it.
        mapEventListeners.loadingDataReadyListener = readyListener;

        // In developer mode the lambda throws; otherwise it returns normally, ensureSdkReady
        // yields false, and the failure is reported through the ready listener with error code 20.
        if (!Preconditions.ensureSdkReady(() -> {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE(TAG,
                        "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");
                throw new QuadaRixException(dbglog.GENERAL_TAG + TAG
                        + " ERROR: Must be called AFTER calling QuadaRix.initialize()");
            }
        })) {
            if (mapEventListeners.loadingDataReadyListener != null) {
                mapEventListeners.loadingDataReadyListener.onLoadingDataReady(new MIError(MIError.UNKNOWN_ERROR,
                        "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called"));
                mapEventListeners.loadingDataReadyListener = null;
            }
            return;
        }

        Preconditions.checkMainThread();

        // Only allowed while not initialized, not synchronized or after a failed sync
        final int state = mapController.getState();
        // init is accepted only in states 0 (not initialized), 1 (not synchronized) and 3 (sync
        // failed); calling it again while synchronizing or once the map is shown reports an error
        // instead of starting a second sync.
        if (state != 0 && state != 1 && state != 3) {
            if (dbglog.isDeveloperMode()) {
                final boolean developerMode = dbglog.isDeveloperMode();
                String stateName = "";
                // This repeats the developer mode check above and is always true here; the switch
                // only builds a readable state name for the log line.
                if (developerMode) {
                    switch (state) {
                        case 0:
                            stateName = "STATE_NOT_INITIALIZED";
                            break;
                        case 1:
                            stateName = "STATE_DATA_NOT_SYNCHRONIZED";
                            break;
                        case 2:
                            stateName = "STATE_DATA_SYNCHRONIZING";
                            break;
                        case 3:
                            stateName = "STATE_DATA_SYNC_FAILED";
                            break;
                        case 4:
                            stateName = "STATE_MAP";
                            break;
                        case 5:
                            stateName = "STATE_NAVIGATION";
                            break;
                        case 6:
                            stateName = "STATE_SEARCH";
                            break;
                        case 7:
                            stateName = "STATE_RENDER_ROUTE";
                            break;
                        default:
                            break;
                    }
                }
                dbglog.LogE(TAG, " MapControl.init() was called while in an invalid state: ".concat(stateName));
            }
            if (mapEventListeners.loadingDataReadyListener != null) {
                mapEventListeners.loadingDataReadyListener.onLoadingDataReady(
                        new MIError(MIError.UNKNOWN_ERROR, "MapControl.init() was called while in an invalid state"));
                mapEventListeners.loadingDataReadyListener = null;
            }
            return;
        }

        // Attach the locations listener to the QuadaRix instance so that we can receive
        // callbacks when the location data changes
        final QuadaRix indoors = QuadaRix.getRunningInstance();
        final LocationsUpdatedListener locationsUpdatedListener = mapController.locationsListener;
        if (indoors.locationsUpdatedListeners == null) {
            indoors.locationsUpdatedListeners = new ArrayList<>(2);
        }
        // Removing before adding keeps a single registration of this controller's listener when
        // init is called again after a failed sync.
        indoors.locationsUpdatedListeners.remove(locationsUpdatedListener);
        indoors.locationsUpdatedListeners.add(locationsUpdatedListener);

        boolean dataSynchronized = QuadaRix.hasSynchronizeContentBeenCalled();
        boolean dataSynchronizing = QuadaRix.isSynchronizingContent() || QuadaRix.isSyncPending();
        // If content is already synchronized or a sync is under way, no new sync is started; while
        // synchronizing, the sync listener is added so completion is reported to this control as
        // well.
        if (dataSynchronized || dataSynchronizing) {

            if (dataSynchronizing) {
                mapController.setState(2);
                QuadaRix.getRunningInstance().addSyncListener(mapEventListeners.syncDataReadyListener);
            }

            // Proceed with the post-data operations of the Map controller
            mapCallbacks.doInitialMapControllerSetup(null);

        } else {

            // With sync disabled, no context left, or a control already torn down by onDestroy
            // (locationsDirty), no sync can start, so the listener receives error 20 right away.
            if (QuadaRix.getRunningInstance().isSyncDisabled() || getContext2() == null || mapState.locationsDirty) {
                mapEventListeners.notifyLoadingError(new MIError(MIError.UNKNOWN_ERROR));
                return;
            }

            // Mark our state before starting the sync, as the SDK may call back synchronously
            mapController.setState(2);

            QuadaRix.getRunningInstance().startSync(mapEventListeners.syncDataReadyListener);
        }
    }
    // endregion

    final Context getContext2() {
        final WeakReference<Context> ref = this.contextRef;
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    /**
     * Returns the ready state of the MapControl.
     *
     * @return true if the MapControl is in the map, navigation, search or route rendering state,
     * otherwise false.
     */
    public final boolean isReady() {
        // Ready means one of the operating states 4 to 7 (map, navigation, search, route
        // rendering); states 0 to 3 are before or during data sync.
        int state = mapController.getState();
        return state == 4 ||
                state == 5 ||
                state == 6 ||
                state == 7;
    }

    // region [Debug Logging of Events from the QuadaRix instance]

    static void logLanguageChanged(final String newLang, final String oldLang) {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "onQuadaRixLanguageChanged() - " + oldLang + " -> " + newLang);
        }
    }

    static void logStateChanged(final int newState, final int oldState) {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "onQuadaRixStateChanged() - " + QuadaRixState.nameOf(oldState) + " -> " + QuadaRixState.nameOf(newState));
        }
    }

    /**
     * The keys are passed in but never written to the log.
     */
    static void logApiKeyChanged(final String newAPIKey, final String oldAPIKey) {
        if (dbglog.isDeveloperMode()) {
            // the keys themselves are not logged
            dbglog.LogI(TAG, "onQuadaRixAPIKeyChanged()");
        }
    }

    // endregion

    /**
     * Re-processes and renders the current collection of QuadaRix locations on the map.
     */
    public final void refreshMap() {
        mapController.refreshMapLocations();
    }

    /**
     * Binds the <code>MapControl</code> to the Google Map <code>map</code> instance and its view.<br>
     * Has no effect if a map is already bound.<br>
     * <strong>This method must be invoked from the UI thread.</strong><br>
     *
     * @param map - The <code>GoogleMap</code> instance to bind to
     * @param mapView - The view holding the GoogleMap.
     */
    public final void setGoogleMap(final GoogleMap map, final View mapView) {
        Preconditions.checkMainThread();
        // A map or view already bound makes this a no-op; onDestroy clears both, after which a new
        // map may be bound.
        if (this.mapState.map != null || this.mapController.mapView != null) {
            // Return since we are already attached to a GoogleMap.
            return;
        }

        if (HybridRoutingProvider.debugMarkersEnabled) {
            HybridRoutingProvider.map = map;
        }

        final String internalApiKey = QuadaRix.getAPIKey();
        (DebugTools.instance = new DebugTools()).map = map;
        DebugTools.instance.apiKey = internalApiKey;
        DebugTools.active = true;

        // Assign the event listeners for the google map events
        final MapListenerHub listeners = this.mapEventListeners;
        map.setOnMapClickListener(listeners.googleMapClickDispatcher);
        map.setOnMapLongClickListener(listeners.googleMapLongClickDispatcher);
        map.setOnMarkerClickListener(listeners.googleMarkerClickDispatcher);
        map.setOnMarkerDragListener(listeners.googleMarkerDragDispatcher);
        map.setOnInfoWindowClickListener(listeners.googleInfoWindowClickDispatcher);
        map.setOnInfoWindowLongClickListener(listeners.googleInfoWindowLongClickDispatcher);
        map.setOnInfoWindowCloseListener(listeners.googleInfoWindowCloseDispatcher);
        map.setOnCameraMoveStartedListener(listeners.cameraMoveStartedDispatcher);
        map.setOnCameraMoveListener(listeners.cameraMoveDispatcher);
        map.setOnCameraMoveCanceledListener(listeners.cameraMoveCanceledDispatcher);
        map.setOnCameraIdleListener(listeners.cameraIdleDispatcher);
        // Google's own indoor maps and 3D buildings are turned off so they do not draw over the
        // QuadaRix floors.
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);

        // The map is stored before the view is attached and padding applied, since those steps
        // read the map from the shared state.
        mapState.setMap(map);
        mapController.attachMapView(mapView);
        mapController.onPaddingChanged();
    }

    /**
     * Toggles the tile fade-in effect for QuadaRix floors on and off.<br>
     * Changing this will clear the tile cache. Only has an effect once a map has been set via
     * {@link #setGoogleMap(GoogleMap, View)}.<br>
     *
     * @param fadeInTiles true fade tiles in, false will make them appear immediately.
     */
    public final void setTileFadeIn(final boolean fadeInTiles) {
        // Before setGoogleMap has run, DebugTools is inactive and the setting is dropped, not
        // remembered.
        if (DebugTools.active) {
            DebugTools tools = DebugTools.getInstance();
            tools.tileFadeIn = fadeInTiles;
            tools.tileCache.clear();
        }
    }

    /**
     * @deprecated Use {@link #setGoogleMap(GoogleMap, View)} instead
     */
    @Deprecated
    public final void bindToMap(final GoogleMap map, final View mapView) {
        Preconditions.checkMainThread();
        // Unlike setGoogleMap, this path neither installs the map event listeners nor creates
        // DebugTools.
        if (this.mapState.map != null || this.mapController.mapView != null) {
            // Return since we are already attached to a GoogleMap.
            return;
        }

        if (HybridRoutingProvider.debugMarkersEnabled) {
            HybridRoutingProvider.map = map;
        }

        mapState.setMap(map);
        mapController.attachMapView(mapView);
        mapController.onPaddingChanged();
    }

    /**
     * Assigns a specific <code>{@link LocationDisplayRule}</code> to a given <code>MPLocation</code>.
     *
     * @param displayRule the <code>LocationDisplayRule </code> to assign.
     * @param location    the location to associate the rule with.
     */
    public final void setDisplayRule(final LocationDisplayRule displayRule, final MPLocation location) {
        // A null rule or location is ignored without error.
        if (displayRule != null && location != null) {
            displayRuleHolder.ruleManager.assignRule(displayRule, location);
        }
    }

    /**
     * Assigns a specific <code>{@link LocationDisplayRule}</code> to a given list of
     * <code>MPLocation</code>s.
     *
     * @param displayRule The <code>LocationDisplayRule </code> to assign.
     * @param locations   The locations to associate the rule with.
     */
    public final void setDisplayRule(final LocationDisplayRule displayRule, final List<MPLocation> locations) {
        // Locations are mapped by their index to the rule name; the rule is then stored, replacing
        // any stored rule of the same name. Null entries in the list are skipped.
        if (displayRule == null || locations == null || locations.isEmpty()) {
            return;
        }

        DisplayRuleManager manager = displayRuleHolder.ruleManager;
        // Name mapping and rule store change under one write lock, so readers never see a name
        // without its rule.
        manager.lock.writeLock().lock();
        try {
            String name = displayRule.getName();
            int i = locations.size();
            while (--i >= 0) {
                MPLocation location = locations.get(i);
                if (location != null) {
                    manager.locationRuleNames.put(location.parentId, name);
                }
            }
            manager.store.addRule(displayRule);
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * Assigns a specific <code>{@link LocationDisplayRule}</code>,
     * identified by name to a given <code>MPLocation</code>.
     *
     * @param displayRuleName the name of the rule to assign.
     * @param location        the location to associate the rule with.
     */
    public final void setDisplayRule(final String displayRuleName, final MPLocation location) {
        if (displayRuleName == null || displayRuleName.isEmpty() || location == null) {
            return;
        }
        DisplayRuleManager manager = displayRuleHolder.ruleManager;
        manager.lock.writeLock().lock();
        try {
            // A name with no stored rule is not assigned; the location keeps its current rule.
            if (manager.store.getRule(displayRuleName) == null) {
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogW(DisplayRuleManager.TAG,
                            "setDisplayRule: can't find display rule with this name: ".concat(String.valueOf(displayRuleName)));
                }
            } else {
                manager.locationRuleNames.put(location.parentId, displayRuleName);
            }
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * Assigns a specific <code>{@link LocationDisplayRule}</code>,
     * identified by name to a list of <code>MPLocation</code>s.
     *
     * @param displayRuleName the name of the rule to assign.
     * @param locations       the locations to associate the rule with.
     */
    public final void setDisplayRule(final String displayRuleName, final List<MPLocation> locations) {
        if (displayRuleName == null || displayRuleName.isEmpty() || locations == null || locations.isEmpty()) {
            return;
        }
        DisplayRuleManager manager = displayRuleHolder.ruleManager;
        manager.lock.writeLock().lock();
        try {
            // An unknown name leaves every location in the list unchanged.
            if (manager.store.getRule(displayRuleName) == null) {
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogW(DisplayRuleManager.TAG,
                            "setDisplayRule: can't find display rule with this name: ".concat(String.valueOf(displayRuleName)));
                }
            } else {
                int i = locations.size();
                while (--i >= 0) {
                    MPLocation location = locations.get(i);
                    if (location != null) {
                        manager.locationRuleNames.put(location.parentId, displayRuleName);
                    }
                }
            }
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * Retrieves a display rule from a given name.<br>
     *
     * @param displayRuleName The display rule name.
     * @return LocationDisplayRule or null.
     */
    public final LocationDisplayRule getDisplayRule(final String displayRuleName) {
        return displayRuleHolder.ruleManager.getRule(displayRuleName);
    }

    /**
     * Retrieves the display rule effective for a given location.<br>
     *
     * @param location The location to get the display rule for.
     * @return LocationDisplayRule or null.
     */
    public final LocationDisplayRule getDisplayRule(final MPLocation location) {
        return displayRuleHolder.ruleManager.getRuleForLocation(location);
    }

    /**
     * Retrieves the list of all installed display rules.
     *
     * @return List<LocationDisplayRule>
     */
    public final List<LocationDisplayRule> getDisplayRules() {
        return displayRuleHolder.ruleManager.getAllRules();
    }

    /**
     * Retrieves the default display rule for locations.
     *
     * @return DisplayRule
     */
    public final LocationDisplayRule getDefaultDisplayRule() {
        return displayRuleHolder.ruleManager.getDefaultRule();
    }

    /**
     * Sets the default icon size for display rules and re-renders the locations if it changed.
     * @param px - The new icon size.
     */
    public final void setDisplayRuleDefaultIconSize(final int px) {
        // Triggers a re-render, with flag 1024, only when isIconFlag accepts the value.
        if (DisplayRuleManager.isIconFlag(px)) {
            mapController.requestRender(1024);
        }
    }

    /**
     * Sets the default maximum label length for display rules and re-renders the locations if it changed.
     * @param length - The new max limit for visible labels.
     */
    public final void setDisplayRuleDefaultLabelMaxCharLength(final int length) {
        // Triggers a re-render, with flag 512, only when isVisibleFlag accepts the value.
        if (DisplayRuleManager.isVisibleFlag(length)) {
            mapController.requestRender(512);
        }
    }

    /**
     * Adds a <CODE>{@link LocationDisplayRule}</CODE> to the store. The added rule may
     * subsequently be assigned to locations by calling <code>mapControl.setDisplayRule()</code>.
     * If the Rule was null, it will be ignored.<br>
     * @param rule - The <CODE>{@link LocationDisplayRule}</CODE> to add.
     */
    public final void addDisplayRule(final LocationDisplayRule rule) {
        if (rule == null) {
            return;
        }
        displayRuleHolder.ruleManager.removeRule(rule); // adds to the dynamic store (see removeRule)
    }

    /**
     * Adds a <CODE>{@link LocationDisplayRule}</CODE> to the store and invokes the callback
     * with a null error afterwards. If the Rule was null, it will be ignored.<br>
     *
     * @param rule - The <CODE>{@link LocationDisplayRule}</CODE> to add.
     * @param callback - The callback to be executed once the Rule has been added.
     */
    public final void addDisplayRule(final LocationDisplayRule rule, final OnResultReadyListener callback) {
        // With a null rule the callback is not invoked.
        if (rule == null) {
            return;
        }
        displayRuleHolder.ruleManager.removeRule(rule); // adds to the dynamic store (see removeRule)
        if (callback != null) {
            callback.onResultReady(null);
        }
    }

    /**
     * Adds a list of <CODE>{@link LocationDisplayRule}s</CODE> to the store.
     * If the Rules list was null or empty, it will be ignored.<br>
     *
     * @param rules - The list of <CODE>LocationDisplayRule</CODE> to add.
     */
    public final void addDisplayRules(final List<LocationDisplayRule> rules) {
        if (rules != null && !rules.isEmpty()) {
            // The single-argument form is a no-op for null or empty lists and otherwise behaves
            // like the two-argument form without a callback.
            addDisplayRules(rules, null);
        }
    }

    /**
     * Adds a list of <CODE>{@link LocationDisplayRule}s</CODE> to the store and invokes the callback
     * with a null error afterwards.<br>
     * In developer mode, an {@link IllegalArgumentException} is thrown if any of the rules uses a
     * name that is already in use.<br>
     *
     * @param rules - The list of <CODE>{@link LocationDisplayRule}(s)</CODE> to add.
     * @param callback - The callback to be executed once the Rule(s) have been added.
     */
    public final void addDisplayRules(final List<LocationDisplayRule> rules, final OnResultReadyListener callback) {
        if (rules == null || rules.isEmpty()) {
            return;
        }
        DisplayRuleManager manager = displayRuleHolder.ruleManager;

        // The duplicate-name check runs only in developer mode; elsewhere rules with names already
        // in use are passed to addRules unchecked.
        if (dbglog.isDeveloperMode()) {
            final List<String> existingNames = new ArrayList<>();
            for (LocationDisplayRule rule : rules) {
                String name = rule.getName();
                if (manager.getRule(name) != null) {
                    existingNames.add(name);
                }
            }

            if (!existingNames.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String name : existingNames) {
                    sb.append(name);
                    sb.append(',');
                }
                // The message lists every clashing name, each followed by a comma, and no rule
                // from the list is added.
                throw new IllegalArgumentException(TAG
                        + " Error: one or more of the given display rules are using names already used by other(s) -> "
                        + sb.toString());
            }
        }

        manager.removeRules(rules); // adds them as dynamic rules (see removeRules)

        if (callback != null) {
            callback.onResultReady(null);
        }
    }

    /**
     * Retrieves the display rules used by the given locations, organized by name.<br>
     *
     * @param locations The locations which the rules are being retrieved for
     * @return Map containing the used display rules
     */
    public final HashMap<String, LocationDisplayRule> getDisplayRulesForLocations(final List<MPLocation> locations) {
        return displayRuleHolder.ruleManager.getRulesForLocations(locations);
    }

    /**
     * Resets the location(s) to use the default rule associated with their type.<br>
     * @param locations The MPLocations to reset to their default rules
     */
    public final void resetDisplayRule(final List<MPLocation> locations) {
        if (locations == null || locations.isEmpty()) {
            return;
        }
        DisplayRuleManager manager = displayRuleHolder.ruleManager;
        manager.lock.writeLock().lock();
        try {
            int i = locations.size();
            while (--i >= 0) {
                MPLocation location = locations.get(i);
                if (location != null) {
                    // The index is boxed so Map.remove(Object) removes by key.
                    manager.locationRuleNames.remove(Integer.valueOf(location.parentId));
                }
            }
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * Retrieves the number of locations in the current search results.
     * If there are no results, this method will return zero.<br>
     */
    public final int getSearchResultCount() {
        // The count reflects the visible locations held in the map state, which is also what
        // getSearchResults returns.
        if (mapState.visibleLocations != null) {
            return mapState.visibleLocations.size();
        }
        return 0;
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(final List<MPLocation> locations) {
        return displaySearchResults(locations, true, 0, true, null, 0, null, null);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(final List<MPLocation> locations, final boolean zoomToFirstResult) {
        return displaySearchResults(locations, zoomToFirstResult, 0, true, null, 0, null, null);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param readyListener The callback to be executed once the rendering of the search results finishes
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(final List<MPLocation> locations, final ReadyListener readyListener) {
        return displaySearchResults(locations, true, 0, true, null, 0, null, readyListener);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @param duration The duration of the camera movement
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(final List<MPLocation> locations, final boolean zoomToFirstResult, final int duration) {
        return displaySearchResults(locations, zoomToFirstResult, duration, true, null, 0, null, null);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @param duration The duration of the camera movement
     * @param zoomToMin Forces the camera to target the minimum zoom level of the first location
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(
            final List<MPLocation> locations,
            final boolean zoomToFirstResult,
            final int duration,
            final boolean zoomToMin
    ) {
        return displaySearchResults(locations, zoomToFirstResult, duration, zoomToMin, null, 0, null, null);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @param duration The duration of the camera movement
     * @param readyListener The callback to be executed once the rendering of the search results finishes
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(
            final List<MPLocation> locations,
            final boolean zoomToFirstResult,
            final int duration,
            final ReadyListener readyListener
    ) {
        return displaySearchResults(locations, zoomToFirstResult, duration, true, null, 0, null, readyListener);
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @param duration The duration of the camera movement
     * @param fitBounds Forces the camera to attempt to fit all locations within the map view
     * @param update A CameraUpdate for explicitly setting the position of the camera.
     * @param cameraDuration The duration of the camera update
     * @param updateFinishedCallback The callback to be executed once the update finishes
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(
            final List<MPLocation> locations,
            final boolean zoomToFirstResult,
            final int duration,
            final boolean fitBounds,
            final CameraUpdate update,
            final int cameraDuration,
            final GoogleMap.CancelableCallback updateFinishedCallback
    ) {
        return displaySearchResults(
                locations,
                zoomToFirstResult,
                duration,
                fitBounds,
                update,
                cameraDuration,
                updateFinishedCallback,
                null
        );
    }

    /**
     * Displays the given locations as search results on the map.
     *
     * @param locations The list of locations to display
     * @param zoomToFirstResult If true, the camera will update after setting the new locations
     * @param duration The duration of the camera movement
     * @param fitBounds Forces the camera to attempt to fit all locations within the map view
     * @param update A CameraUpdate for explicitly setting the position of the camera.
     * @param cameraDuration The duration of the camera update
     * @param updateFinishedCallback The callback to be executed once the update finishes
     * @param readyListener The callback to be executed once the rendering of the search results finishes
     * @return true if the results are displayable, otherwise false
     */
    public final boolean displaySearchResults(
            final List<MPLocation> locations,
            final boolean zoomToFirstResult,
            final int duration,
            final boolean fitBounds,
            final CameraUpdate update,
            final int cameraDuration,
            final GoogleMap.CancelableCallback updateFinishedCallback,
            final ReadyListener readyListener
    ) {
        return mapController.displaySearchResults2(locations, zoomToFirstResult, duration, fitBounds, update, cameraDuration, updateFinishedCallback, readyListener);
    }

    /**
     * Assigns the floor selector to use on the map.
     * @param selector the floor selector
     */
    public final void setFloorSelector(final FloorSelectorInterface selector) {
        // The floor update handler is attached each time a selector is set, so a replaced selector
        // keeps receiving floor events.
        this.selectionManager.buildingSelector.setFloorSelector(selector, null);
        this.selectionManager.buildingSelector.setListener(this.mapEventListeners.floorSelectorListener);
        this.mapController.notifyVenueFound();
    }

    /**
     * Sets the InfoWindow adapter for the GoogleMap instance which this MapControl is bound to.<br>
     * @param adapter - The adapter to assign.
     * @see com.google.android.gms.maps.GoogleMap#setInfoWindowAdapter(com.google.android.gms.maps.GoogleMap.InfoWindowAdapter)
     */
    public final void setInfoWindowAdapter(final GoogleMap.InfoWindowAdapter adapter) {
        Preconditions.checkMainThread();
        // Without a bound map the adapter is dropped, not kept for later.
        if (mapState.map != null) {
            mapState.map.setInfoWindowAdapter(adapter);
        }
    }

    /**
     * Sets the adapter providing the images for location clusters.<br>
     * @param adapter The cluster image adapter.
     */
    public final void setLocationClusterImageAdapter(final MPLocationClusterImageAdapter adapter) {
        this.mapController.clusterAdapter = adapter;
    }

    /**
     * Enables or disables the clustering of locations. Must be invoked before the MapControl is ready.
     * @param enabled true to cluster locations
     * @throws QuadaRixException in developer mode, if invoked once the MapControl is ready
     */
    public final void setLocationClusteringEnabled(final boolean enabled) {
        // Only applied before the control is ready; the user flag stops the app config from
        // overriding it during setup. Once ready the call is ignored, or throws in developer mode.
        if (!isReady()) {
            ClusterSettings clusterSettings = mapController.clusterSettings;
            clusterSettings.clusteringEnabled = enabled;
            clusterSettings.clusteringSetByUser = true;
            return;
        }
        if (dbglog.isDeveloperMode()) {
            throw new QuadaRixException("Must be invoked BEFORE calling MapControl.init()");
        }
    }

    /**
     * Enables or disables hiding locations whose icons overlap. Must be invoked before the MapControl is ready.
     * @param enabled true to hide overlapping locations
     * @throws QuadaRixException in developer mode, if invoked once the MapControl is ready
     */
    public final void setLocationHideOnIconOverlapEnabled(final boolean enabled) {
        // Same rule as for clustering: only before ready, and it marks the value as user set so
        // the app config does not replace it.
        if (!isReady()) {
            ClusterSettings clusterSettings = mapController.clusterSettings;
            clusterSettings.hideOnOverlapEnabled = enabled;
            clusterSettings.hideOnOverlapSetByUser = true;
            return;
        }
        if (dbglog.isDeveloperMode()) {
            throw new QuadaRixException("Must be invoked BEFORE calling MapControl.init()");
        }
    }

    // region [UI Padding]

    /**
     * Stores the given padding values for the map.<br>
     *
     * @param start  - the map start padding in pixels
     * @param top    - the map top padding in pixels
     * @param end    - the map end padding in pixels
     * @param bottom - the map bottom padding in pixels
     */
    public final void setMapPadding(final int start, final int top, final int end, final int bottom) {
        // Only stores the padding; it is applied to the map when setGoogleMap calls
        // onPaddingChanged.
        mapAttributes.padding = new QuadaRixMapPadding(start, top, end, bottom);
    }

    /**
     * Returns the padding from the specified edges.
     * @return The padding from the edge of the map in pixels.
     */
    public final int getMapViewPaddingBottom() {
        return mapAttributes.padding.bottom;
    }

    public final int getMapViewPaddingEnd() {
        return mapAttributes.padding.end;
    }

    public final int getMapViewPaddingStart() {
        return mapAttributes.padding.start;
    }

    public final int getMapViewPaddingTop() {
        return mapAttributes.padding.top;
    }

    // endregion

    // region [Styling]

    /**
     * Retrieves the current map style.<br>
     * @return the current style installed on the map, or null.
     * @see #setMapStyle(MapStyle)
     */
    public final MapStyle getMapStyle() {
        return DebugTools.getInstance().mapStyle;
    }

    /**
     * Retrieves the available map styles from the QuadaRix data store.
     *
     * @return List of MapStyle objects
     */
    public final List<MapStyle> getMapStyles() {
        return QuadaRix.getMapStyles();
    }

    /**
     * Sets the map style that will be used.
     * @param mapStyle The map style.
     */
    public final void setMapStyle(final MapStyle mapStyle) {
        mapAttributes.mapStyle = mapStyle;
    }

    // endregion

    // region [Building outline]

    /**
     * Sets the zoom level from which the outline of the current building is shown.
     *
     * @param zoomLevel The new value.
     */
    public final void setBuildingOutlineShowingZoomLevel(final int zoomLevel) {
        mapController.minPolygonZoom = zoomLevel;
    }

    /**
     * Sets the stroke color of the outline of the current building.
     * @param color The new color value.
     */
    public final void setBuildingOutlineStrokeColor(final int color) {
        final MapAttributes attributes = this.mapAttributes;
        // Changing the color invalidates the existing outlines
        if (color != attributes.mapControl.mapController.highlightColor
                && !attributes.mapControl.mapController.buildingPolygons.isEmpty()) {
            for (Polygon polygon : attributes.mapControl.mapController.buildingPolygons) {
                polygon.remove();
            }
            attributes.mapControl.mapController.buildingPolygons.clear();
            attributes.mapControl.mapController.floorZIndex = Integer.MAX_VALUE;
        }
        attributes.mapControl.mapController.highlightColor = color;
    }

    /**
     * Whether or not the currently selected building should be outlined
     * @param enabled True if the outline should be shown, false if it should not.
     */
    public final void showBuildingOutline(final boolean enabled) {
        final MapDisplayController controller = this.mapController;
        controller.buildingOutlineEnabled = enabled;
        if (enabled) {
            // The outline is updated on camera idle only while enabled; resetting the outlined
            // building and floor forces a recompute on the next idle.
            controller.listenerCallbacks.addOnCameraIdleListener(controller.cameraIdleListener);
        } else {
            controller.listenerCallbacks.removeOnCameraIdleListener(controller.cameraIdleListener);
        }
        controller.buildingId = null;
        controller.floorZIndex = Integer.MAX_VALUE;
    }

    // endregion

    /**
     * Whether or not an info window should appear once a location has been selected.<br>
     * @param enabled True if the window should appear, false if it should not.
     */
    public final void showInfoWindowOnClickedLocation(final boolean enabled) {
        mapAttributes.infoWindowEnabled = enabled;
    }

    // region [POI highlight]

    /**
     * Enable or disable the highlight of the currently selected location.<br>
     *
     * @param enable true to show highlight, false to hide.
     */
    public final void enableClickedPOIHighlight(final boolean enable) {
        PoiHighlight highlight = this.mapAttributes.poiHighlight;
        highlight.enabled = enable;
        highlight.update();
    }

    /**
     * @return true if the highlight of the selected location is enabled.
     */
    public final boolean isPOIHighlightEnabled() {
        return this.mapAttributes.poiHighlight.enabled;
    }

    /**
     * @return The fill color of the highlight.
     */
    public final int getClickedPOIHighlightFillColor() {
        return this.mapAttributes.poiHighlight.fillColor;
    }

    /**
     * @return The outline stroke color of the highlight.
     */
    public final int getClickedPOIHighlightOutlineStrokeColor() {
        return this.mapAttributes.poiHighlight.outlineStrokeColor;
    }

    /**
     * @return The outline stroke width of the highlight.
     */
    public final float getClickedPOIHighlightOutlineStrokeWidth() {
        return this.mapAttributes.poiHighlight.outlineStrokeWidth;
    }

    /**
     * @return The zoom level from which the highlight is shown.
     */
    public final float getClickedPOIHighlightShowingZoomLevel() {
        return this.mapAttributes.poiHighlight.zoomLevel;
    }

    /**
     * Set the fill color of the highlight of the currently selected location.<br>
     *
     * @param color The new color value.
     */
    public final void setClickedPOIHighlightFillColor(final int color) {
        PoiHighlight highlight = mapAttributes.poiHighlight;
        highlight.fillColor = color;
        highlight.update();
    }

    /**
     * Set the outline stroke color of the highlight of the currently selected location.<br>
     *
     * @param color The new color value.
     */
    public final void setClickedPOIHighlightOutlineStrokeColor(final int color) {
        PoiHighlight highlight = this.mapAttributes.poiHighlight;
        highlight.outlineStrokeColor = color;
        highlight.update();
    }

    /**
     * Set the outline stroke width of the highlight of the currently selected location.<br>
     *
     * @param width The new width value.
     */
    public final void setClickedPOIHighlightOutlineStrokeWidth(final float width) {
        PoiHighlight highlight = this.mapAttributes.poiHighlight;
        highlight.outlineStrokeWidth = width;
        highlight.update();
    }

    /**
     * Set the zoom level from which the highlight is shown.<br>
     *
     * @param zoom The zoom level.
     */
    public final void setClickedPOIHighlightShowingZoomLevel(final float zoom) {
        PoiHighlight highlight = this.mapAttributes.poiHighlight;
        highlight.zoomLevel = zoom;
        highlight.update();
    }

    // endregion

    /**
     * Sets the camera tilt angle used while tracking the user position.
     *
     * @param angle the tilt angle to set
     */
    public final void setTrackingPositionTiltAngle(final float angle) {
        mapController.tilt = angle;
    }

    /**
     * @deprecated Use {@link PositionIndicator} instead.
     * @see PositionIndicator
     */
    @Deprecated
    public final boolean setUserLocationIconFromDisplayRule(final LocationDisplayRule displayRule) {
        this.mapController.positionIndicator.setIconFromDisplayRule(displayRule);
        return true;
    }

    /**
     * Sets the tile size. Only allowed before the MapControl is initialized.
     * @param tileSize the tile size
     */
    public final void setTileSize(final TileSize tileSize) {
        // The given size is not stored; the call only checks that the control is not yet
        // initialized.
        MapAttributes.checkNotInitialized();
    }

    // region [Location Selection - Activation/Deactivation]

    /**
     * Deselects any currently selected location.<br>
     */
    public final void deSelectLocation() {
        selectionManager.refreshMap();
    }

    /**
     * Selects a floor index on the map
     *
     * @param selectedFloorIndex - The indoor zIndex of the floor that should be shown.
     */
    public final void selectFloor(final int selectedFloorIndex) {
        selectionManager.setFloor(selectedFloorIndex);
    }

    /**
     * Selects the location on the map
     *
     * @param location - The Location object.
     */
    public final void selectLocation(final MPLocation location) {
        // These overloads pass zoom 0 and duration 0 and no camera callback to the selection
        // manager.
        selectionManager.selectLocation(location, true, true, true, 0.0F, 0, null, false);
    }

    /**
     * Selects the location on the map
     *
     * @param location              The Location object.
     * @param zoomToPositionOnClick - A boolean indicating if we should zoom to the selected location.
     */
    public final void selectLocation(final MPLocation location, final boolean zoomToPositionOnClick) {
        selectionManager.selectLocation(location, true, zoomToPositionOnClick, true, 0.0F, 0, null, false);
    }

    /**
     * Selects the location on the map.<br>
     *
     * @param location                 - The Location object.
     * @param gotoLocationOnClick      - A boolean indicating if we should go to the
     *                                   selected location.
     * @param zoomToPositionOnClick    - A boolean indicating if we should zoom to
     *                                   the selected location.
     * @param displayInfoWindowOnClick - A boolean indicating if we should open the
     *                                   Info Window for the selected location
     * @param moveCameraToMin          - A boolean indicating if the camera should target the
     *                                   minimum zoom level of the location
     */
    public final void selectLocation(
            final MPLocation location,
            final boolean gotoLocationOnClick,
            final boolean zoomToPositionOnClick,
            final boolean displayInfoWindowOnClick,
            final boolean moveCameraToMin
    ) {
        selectionManager.selectLocation(
                location, gotoLocationOnClick, zoomToPositionOnClick, displayInfoWindowOnClick, 0.0F, 0, null, moveCameraToMin
        );
    }

    /**
     * Selects the location on the map.<br>
     *
     * @param location                 - The Location object.
     * @param gotoLocationOnClick      - A boolean indicating if we should go to the
     *                                   selected location.
     * @param zoomToPositionOnClick    - A boolean indicating if we should zoom to
     *                                   the selected location.
     * @param displayInfoWindowOnClick - A boolean indicating if we should open the
     *                                   Info Window for the selected location
     */
    public final void selectLocation(
            final MPLocation location,
            final boolean gotoLocationOnClick,
            final boolean zoomToPositionOnClick,
            final boolean displayInfoWindowOnClick
    ) {
        selectionManager.selectLocation(
                location, gotoLocationOnClick, zoomToPositionOnClick, displayInfoWindowOnClick, 0.0F, 0, null, false
        );
    }

    /**
     * Retrieves the z index for the currently active floor
     * @return int
     */
    public final int getCurrentFloorIndex() {
        return this.mapState.getMapLevel();
    }

    /**
     * Returns the MPLocation referenced by a given marker.
     * @param marker the marker relative to the MPLocation
     * @return the MPLocation
     */
    public final MPLocation getLocation(final Marker marker) {
        return this.mapController.findLocationByMarker(marker);
    }

    // endregion

    /**
     * Sets the user's position
     *
     * @param result the position result
     */
    public final void setCurrentPosition(final PositionResult result) {
        this.mapState.setPositionResult(result);
    }

    /**
     * Toggles the MapControl into tracking mode - the position must be set by setCurrentPosition
     *
     * @param track   whether to track position.
     * @param animate no longer used
     * @deprecated Use {@link #trackUserPosition(boolean)} instead
     */
    @Deprecated
    public final boolean trackUserPosition(final boolean track, final boolean animate) {
        // Both tracking calls clear the paused flag, so tracking restarts even if it was paused.
        this.mapState.trackingPaused = false;
        if (track) {
            this.mapController.enterBuildingView();
        } else {
            this.mapController.exitBuildingView();
        }
        return true;
    }

    /**
     * Toggles the MapControl into tracking mode - the position must be set by setCurrentPosition
     *
     * @param track   whether to track position.
     */
    public final boolean trackUserPosition(final boolean track) {
        this.mapState.trackingPaused = false;
        if (track) {
            this.mapController.enterBuildingView();
        } else {
            this.mapController.exitBuildingView();
        }
        return true;
    }

    // region [Live Data]

    /**
     * Enables live data for the given domain.
     *
     * @param domain The domain to monitor. Available domains are occupancy, temperature, co2, position, count, availability, humidity
     */
    public final void enableLiveData(final String domain) {
        this.enableLiveData(domain, null);
    }

    /**
     * Enables live data for the given domain.
     *
     * @param domain   The domain to subscribe to. Available domains are occupancy, temperature, co2, position, count, availability, humidity.
     * @param callback the callback to receive updates
     */
    public final void enableLiveData(final String domain, final OnLiveLocationUpdateListener callback) {
        if (liveDataController == null) {
            liveDataController = new LiveBadgeManager(stateCallbacks, mapCallbacks, listenerCallbacks);
        }

        // Only a non-null domain is logged here; the switch below throws NullPointerException on
        // null.
        if (domain != null) {
            LogEntry logEntry = LogEntry.create(LogDomain.LIVE_DATA, Event.LIVEDATEA_ENABLED_FOR_MAP);
            logEntry.addParameter("domain_type", domain);
            LogManager.getInstance().addLogEntry(logEntry);
        }

        final LiveBadgeManager manager = this.liveDataController;
        // Enabling a domain again replaces its topic list and listener; topics that were in the
        // old list are not unsubscribed here. Unknown domains change nothing but still refresh
        // subscriptions.
        switch (domain) {
            case "occupancy":
                manager.occupancyTopics = new ArrayList<>();
                manager.occupancyListener = callback;
                break;
            case "temperature":
                manager.temperatureTopics = new ArrayList<>();
                manager.temperatureListener = callback;
                break;
            case "count":
                manager.countTopics = new ArrayList<>();
                manager.countListener = callback;
                break;
            case "co2":
                manager.co2Topics = new ArrayList<>();
                manager.co2Listener = callback;
                break;
            case "humidity":
                manager.humidityTopics = new ArrayList<>();
                manager.humidityListener = callback;
                break;
            case "position":
                manager.positionTopics = new ArrayList<>();
                manager.positionListener = callback;
                break;
            case "availability":
                manager.availabilityTopics = new ArrayList<>();
                manager.availabilityListener = callback;
                break;
            default:
                break;
        }

        LogEntry logEntry = LogEntry.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STARTED);
        logEntry.addParameter("domain_type", domain);
        LogManager.getInstance().addLogEntry(logEntry);

        manager.refreshSubscriptions();
    }

    /**
     * Stops updating live data for the given domain and unsubscribes its topics.
     *
     * @param domain The domain name.
     */
    public final void disableLiveData(final String domain) {
        // Before enableLiveData has created the manager there is nothing to disable.
        final LiveBadgeManager manager = this.liveDataController;
        if (manager == null) {
            return;
        }
        switch (domain) {
            case "occupancy":
                if (manager.occupancyTopics != null) {
                    for (MPLiveTopic topic : manager.occupancyTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.occupancyTopics = null;
                }
                manager.occupancyListener = null;
                return;
            case "temperature":
                if (manager.temperatureTopics != null) {
                    for (MPLiveTopic topic : manager.temperatureTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.temperatureTopics = null;
                }
                manager.temperatureListener = null;
                return;
            case "count":
                if (manager.countTopics != null) {
                    for (MPLiveTopic topic : manager.countTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.countTopics = null;
                }
                manager.countListener = null;
                return;
            case "co2":
                if (manager.co2Topics != null) {
                    for (MPLiveTopic topic : manager.co2Topics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.co2Topics = null;
                }
                manager.co2Listener = null;
                return;
            case "humidity":
                if (manager.humidityTopics != null) {
                    for (MPLiveTopic topic : manager.humidityTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.humidityTopics = null;
                }
                manager.humidityListener = null;
                return;
            case "position":
                if (manager.positionTopics != null) {
                    for (MPLiveTopic topic : manager.positionTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.positionTopics = null;
                }
                manager.positionListener = null;
                return;
            case "availability":
                if (manager.availabilityTopics != null) {
                    for (MPLiveTopic topic : manager.availabilityTopics) {
                        manager.liveDataManager.unsubscribeTopic(topic);
                    }
                    manager.availabilityTopics = null;
                }
                manager.availabilityListener = null;
                return;
            default:
                return;
        }
    }

    // endregion

    // region [Additional Lifecycle Events]

    /**
     * Mimic 'onStart()' from Android Lifecycle.
     */
    public final void onStart() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onStart");
        }
        LogManager.getInstance().addLogEntry(LogEntry.create(LogDomain.APP_LIFE_TIME, Event.ENTERED_FOREGROUND));
    }

    /**
     * Mimic 'onStop()' from Android Lifecycle.
     */
    public final void onStop() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onStop");
        }
    }

    /**
     * Mimic 'onPause()' from Android Lifecycle.<br>
     * Releases location views that have not been updated for a while.
     */
    public final void onPause() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onPause");
        }

        final MapDisplayController controller = this.mapController;
        if (QuadaRix.getRunningInstance() != null && QuadaRix.isDataAvailable()) {
            // Age is measured from the control's creation time; entry.index holds a time on the
            // same scale.
            final long elapsedTime = System.currentTimeMillis() - controller.stateCallbacks.getCreationTime();
            List<MPLocation> locations = QuadaRix.getLocations();
            SparseArray<MPLocation> locationsForDeletion = new SparseArray<>();

            if (controller.markerViews != null && controller.markerViews.size() > 0 && !locations.isEmpty()) {
                for (int i = 0; i < controller.markerViews.size(); i++) {
                    LocationViewEntry entry = controller.markerViews.valueAt(i);
                    if (entry != null) {
                        LocationView item = entry.view;
                        // Expired, not animating and not flagged with deferred change 0x80
                        if (item != null && elapsedTime - entry.index > 45000L && !item.isAnimating()
                                && (item.deferredChanges & 0x80) == 0) {
                            final int id = item.locationIndex;
                            // Matching scans all locations for each expired view, so the cost
                            // grows with views times locations.
                            for (MPLocation loc : locations) {
                                if (loc.parentId == id) {
                                    locationsForDeletion.append(id, loc);
                                }
                            }
                        }
                    }
                }
                controller.cleanUpLocationViews(locationsForDeletion);
            }
        }
        LogManager.getInstance().addLogEntry(LogEntry.create(LogDomain.APP_LIFE_TIME, Event.ENTERED_BACKGROUND));
    }

    /**
     * Mimic 'onResume()' from Android Lifecycle.
     */
    public final void onResume() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onResume");
        }
    }

    /**
     * Mimic 'onLowMemory()' from Android Lifecycle.
     */
    public final void onLowMemory() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onLowMemory");
        }
    }

    /**
     * Mimic 'onSaveInstanceState()' from Android Lifecycle.
     * <br>
     * @param bundle - The Bundle to save the state to.
     */
    public final void onSaveInstanceState(final Bundle bundle) {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onSaveInstanceState");
        }
    }

    /**
     * Mimic 'onRestoreInstanceState()' from Android Lifecycle.
     * <br>
     * @param bundle - The Bundle containing the saved state.
     */
    public final void onRestoreInstanceState(final Bundle bundle) {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "EXTERNAL EVENT - onRestoreInstanceState");
        }
    }

    /**
     * Mimic 'onDestroy()' from Android Lifecycle.
     * <br/>
     * Releases the listeners, map resources and display rules held by this MapControl and
     * unregisters it from the SDK.
     */
    public final void onDestroy() {
        LogManager.getInstance().flush();

        // Ensure that any subsequent subscriptions are forced to update all markers
        this.mapState.locationsDirty = true;

        // Clean up the google map event listeners
        final MapListenerHub listeners = this.mapEventListeners;
        final MapViewState listenerMapState = listeners.stateCallbacks.getMapState();
        // Listeners on the Google map are cleared before the handler fields are nulled, so the map
        // never calls a handler that was set to null.
        if (listenerMapState.map != null) {
            GoogleMap map = listenerMapState.map;
            map.setOnMapClickListener(null);
            map.setOnMapLongClickListener(null);
            map.setOnMarkerClickListener(null);
            map.setOnMarkerDragListener(null);
            map.setOnInfoWindowClickListener(null);
            map.setOnInfoWindowLongClickListener(null);
            map.setOnInfoWindowCloseListener(null);
            map.setOnCameraMoveStartedListener(null);
            map.setOnCameraMoveListener(null);
            map.setOnCameraMoveCanceledListener(null);
            map.setOnCameraIdleListener(null);
        }

        // Clean up any registered event listener callbacks.
        listeners.loadingDataReadyListener = null;
        listeners.floorSelectedListener = null;
        listeners.mapClickListener = null;
        listeners.mapLongClickListener = null;
        listeners.markerClickListener = null;
        listeners.markerDragListener = null;
        listeners.infoWindowClickListener = null;
        listeners.infoWindowLongClickListener = null;
        listeners.infoWindowCloseListener = null;
        listeners.buildingFoundListener = null;
        listeners.googleMapClickDispatcher = null;
        listeners.googleMapLongClickDispatcher = null;
        listeners.googleMarkerClickDispatcher = null;
        listeners.googleMarkerDragDispatcher = null;
        listeners.googleInfoWindowClickDispatcher = null;
        listeners.googleInfoWindowLongClickDispatcher = null;
        listeners.googleInfoWindowCloseDispatcher = null;
        listeners.cameraMoveStartedDispatcher = null;
        listeners.cameraMoveDispatcher = null;
        listeners.cameraMoveCanceledDispatcher = null;
        listeners.cameraIdleDispatcher = null;
        listeners.clusterClickListener = null;
        listeners.locationSelectedListener = null;

        // Turn off position listeners
        QuadaRix miSdkRef = QuadaRix.getInstance();
        if (miSdkRef != null) {
            OnPositionUpdateListener positionListener = listeners.positionUpdateListener;
            if (miSdkRef.positionUpdateListeners != null) {
                miSdkRef.positionUpdateListeners.remove(positionListener);
                // The shared list is set to null when empty, so other code must handle a null
                // list, as the setup paths above do.
                if (miSdkRef.positionUpdateListeners.isEmpty()) {
                    miSdkRef.positionUpdateListeners = null;
                }
                if (miSdkRef.positionProvider != null) {
                    miSdkRef.positionProvider.removeOnPositionUpdateListener(positionListener);
                }
            }
        }
        listeners.positionUpdateListener = null;

        // Remove the map style and building outlines
        final MapDisplayController controller = this.mapController;
        final MapViewState controllerMapState = controller.stateCallbacks.getMapState();
        if (controllerMapState.map != null) {
            // Map styles and polygons are changed only on the main thread, and only when a map is
            // bound.
            Preconditions.checkMainThread();
            controllerMapState.map.setMapStyle(null);
            MapDisplayController.clearLocationCaches();
            if (controller.buildingPolygons != null && !controller.buildingPolygons.isEmpty()) {
                for (Polygon polygon : controller.buildingPolygons) {
                    polygon.remove();
                }
                controller.buildingPolygons.clear();
                controller.buildingOverlayShown = false;
            }
        }

        // Stop listening for location updates and release the controller state
        QuadaRix indoors = QuadaRix.getInstance();
        if (indoors != null) {
            LocationsUpdatedListener locationsListener = controller.locationsListener;
            if (indoors.locationsUpdatedListeners != null) {
                indoors.locationsUpdatedListeners.remove(locationsListener);
                if (indoors.locationsUpdatedListeners.isEmpty()) {
                    indoors.locationsUpdatedListeners = null;
                }
            }
            indoors.onMapControlDetached();
        }
        controller.cameraPosition = null;
        controller.clusterAdapter = null;
        if (controller.markerClickListeners != null) {
            controller.markerClickListeners.clear();
        }
        if (controller.pendingLocations != null) {
            controller.pendingLocations.clear();
        }
        if (controller.visibleLocations != null) {
            controller.visibleLocations.clear();
        }
        if (controller.markerViews != null) {
            controller.markerViews.clear();
        }
        controller.positionIndicator = null;
        if (controller.buildingPolygons != null) {
            controller.buildingPolygons.clear();
        }
        controller.currentRenderTask = null;
        if (controller.mapView != null) {
            if (controller.watermarkContainer != null) {
                ((ViewGroup) controller.mapView).removeView(controller.watermarkContainer);
                controller.watermarkContainer = null;
                controller.watermarkImage = null;
            }
            controller.mapView = null;
        }

        // Free the tile cache and the map style
        if (DebugTools.active) {
            DebugTools tools = DebugTools.getInstance();
            tools.tileProviders.clear();
            tools.tileCache.clear();
            tools.tileOverlay = null;
            tools.mapStyle = null;
            // The static DebugTools instance is cleared before release, so later calls such as
            // setTileFadeIn see it as inactive.
            DebugTools.instance = null;
            DebugTools.active = false;
            tools.release();
        }

        // Detach the floor selector view and its listener
        if (this.selectionManager.buildingSelector != null) {
            FloorSelectorManager selector = this.selectionManager.buildingSelector;
            if (selector.floorSelector != null) {
                View view = selector.floorSelector.getView();
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                }
                selector.floorSelector = null;
                selector.setListener(null);
            }
            this.mapState.setBuilding(null);
        }

        // Reset any assigned display rules
        DisplayRuleManager manager = this.displayRuleHolder.ruleManager;
        LocationDisplayRuleManager store = manager.store;
        store.staticRules.clear();
        if (store.dynamicRules != null) {
            store.dynamicRules.clear();
        }
        if (store.pendingRules != null) {
            store.pendingRules.clear();
        }
        store.rulesByName.clear();
        store.rulesList.clear();
        // The minimum zoom goes back to 13 and the rules are marked dirty so they are rebuilt on
        // next use.
        store.minZoomLevel = 13.0F;
        store.staticRules.dirty = true;

        if (this.mapState.map != null) {
            // Clearing the map removes markers, polygons and overlays still on it, after the
            // listeners and polygons above have been detached.
            this.mapState.map.clear();
            this.mapState.setMap(null);
        }

        // Reset the state to not initialized
        mapController.setState(0);

        // Remove ourselves from the SDK's list of controls
        QuadaRix registry = QuadaRix.getInstance();
        if (registry != null && registry.mapControls != null) {
            registry.mapControls.remove(this);
            // The shared list is set to null when empty, matching the lazy creation in the
            // constructor.
            if (registry.mapControls.isEmpty()) {
                registry.mapControls = null;
            }
        }

        // Release the reference to the context
        this.contextRef = null;
    }

    // endregion

    /**
     * Sets the caching strategy for the map tiles.
     *
     * @param cacheScheme - The scheme for Cache.
     * @see #TILE_CACHESCHEME_NONE
     * @see #TILE_CACHESCHEME_TEMPORARY
     * @see #TILE_CACHESCHEME_PERSISTENT
     * @see #TILE_CACHESCHEME_OFFLINE
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    public final void setCacheScheme(final int cacheScheme) {
        TileCacheStrategy inStrategy = TileCacheStrategy.fromValue(cacheScheme);
        DebugTools.getInstance().cacheStrategy = inStrategy;
    }

    // region [Camera listeners]

    public final void addOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
        // Adding the same listener twice has no effect; removing one that was not added does
        // nothing.
        Utils.addIfNotPresent(mapEventListeners.cameraIdleListeners, listener);
    }

    public final void addOnCameraMoveListener(final GoogleMap.OnCameraMoveListener listener) {
        Utils.addIfNotPresent(mapEventListeners.cameraMoveListeners, listener);
    }

    public final void addOnCameraMoveCanceledListener(final GoogleMap.OnCameraMoveCanceledListener listener) {
        Utils.addIfNotPresent(mapEventListeners.cameraMoveCanceledListeners, listener);
    }

    public final void addOnCameraMoveStartedListener(final GoogleMap.OnCameraMoveStartedListener listener) {
        Utils.addIfNotPresent(mapEventListeners.cameraMoveStartedListeners, listener);
    }

    public final void removeOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
        mapEventListeners.cameraIdleListeners.remove(listener);
    }

    public final void removeOnCameraMoveListener(final GoogleMap.OnCameraMoveListener listener) {
        mapEventListeners.cameraMoveListeners.remove(listener);
    }

    public final void removeOnCameraMoveCanceledListener(final GoogleMap.OnCameraMoveCanceledListener listener) {
        mapEventListeners.cameraMoveCanceledListeners.remove(listener);
    }

    public final void removeOnCameraMoveStartedListener(final GoogleMap.OnCameraMoveStartedListener listener) {
        mapEventListeners.cameraMoveStartedListeners.remove(listener);
    }

    // endregion

    public final void setOnFloorUpdateListener(final OnFloorUpdateListener listener) {
        mapEventListeners.addFloorUpdateListener(listener);
    }

    /**
     * Sets the font used for the labels of locations.
     *
     * @param labelFont - The font to use for the label characters.
     * @param labelStyle - The style of the label text.
     * @param wrapped -  Whether labels are wrapped.
     */
    public final void setMapLabelFont(final Typeface labelFont, final int labelStyle, final boolean wrapped) {
        BitmapDecoder.setLabelFont(labelFont);
        BitmapDecoder.setLabelStyle(labelStyle);
        BitmapDecoder.setLabelFontFlag(wrapped);
    }

    /**
     * Sets the text size used for the labels of locations.
     *
     * @param labelTextSize - The label text size.
     */
    public final void setMapLabelTextSize(final int labelTextSize) {
        BitmapDecoder.setLabelTextSize(labelTextSize);
    }

    /**
     * Deselects any currently selected location and clears the locations from the map.
     */
    public final void clearMap() {
        final MapDisplayController controller = this.mapController;
        Preconditions.checkMainThread();
        if (controller.stateCallbacks.getContext() != null && QuadaRix.isReady()) {
            controller.selectionCallbacks.deselectLocation();
            controller.setState(4);
            // Mode 16 clears the locations after deselection, with the state set to 4 (map) first.
            controller.updateMapLocations(null, 16, null);
        }
    }

    /**
     * Assigns the default <code>{@link LocationDisplayRule}</code>.
     *
     * @param displayRule the <code>LocationDisplayRule </code> to assign as default.
     */
    public final void setDefaultDisplayRule(final LocationDisplayRule displayRule) {
        DisplayRuleManager manager = displayRuleHolder.ruleManager;
        manager.lock.writeLock().lock();
        try {
            manager.store.defaultRule = displayRule;
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * Resets the location to use the default rule associated with its type.
     *
     * @param location - The location to reset
     */
    public final void resetDisplayRule(final MPLocation location) {
        if (location == null) {
            return;
        }
        final DisplayRuleManager manager = displayRuleHolder.ruleManager;
        manager.lock.writeLock().lock();
        try {
            manager.locationRuleNames.remove(Integer.valueOf(location.parentId));
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    /**
     * @return The current search results.
     */
    public final List<MPLocation> getSearchResults() {
        return this.mapState.visibleLocations;
    }

    /**
     * Enables or disables the floor selector.
     *
     * @param enabled Turns the floor selector on or off.
     */
    public final void enableFloorSelector(final boolean enabled) {
        FloorSelectorManager selector = this.selectionManager.buildingSelector;
        selector.enabled = enabled;
        // If the selector cannot be shown it is hidden, when one exists, regardless of the enabled
        // flag.
        if (selector.canShow()) {
            selector.floorSelector.show(true, true);
            return;
        }
        if (selector.floorSelector != null) {
            selector.floorSelector.show(false, false);
        }
    }

    public final boolean isFloorSelectorEnabled() {
        return this.selectionManager.buildingSelector.enabled;
    }

    /**
     * Validates the tile size. Only allowed before the MapControl is initialized.
     * @param tileSize the tile size
     */
    public final void setTileSize(final int tileSize) {
        // The size is validated but not stored; the call then checks that the control is not yet
        // initialized.
        TileSize.validate(tileSize);
        MapAttributes.checkNotInitialized();
    }

    public final Building getCurrentBuilding() {
        return this.mapState.building;
    }

    /**
     * @return the current floor of the current building, or null.
     */
    public final Floor getCurrentBuildingFloor() {
        FloorSelectorManager selector = this.selectionManager.buildingSelector;
        // Returns null when no building is set or the current floor index is not one of its
        // floors.
        if (selector.building != null && selector.building.hasFloorIndex(selector.currentFloorIndex)) {
            return selector.building.getFloorByZIndex(selector.currentFloorIndex);
        }
        return null;
    }

    public final PositionResult getCurrentPosition() {
        return this.mapState.positionResult;
    }

    /**
     * @return the current floor selector being used by the map.
     */
    public final FloorSelectorInterface getFloorSelector() {
        return this.selectionManager.buildingSelector.floorSelector;
    }

    public final PositionIndicator getPositionIndicator() {
        return mapController.positionIndicator;
    }

    /**
     * @deprecated Use {@link #getPositionIndicator()} instead.
     * @return The <code>PositionIndicator</code> used by the MapControl
     */
    @Deprecated
    public final PositionIndicator getPositionMarker() {
        return mapController.positionIndicator;
    }

    /**
     * Shows or hides the user position on the map.
     * @param show true to show the user position
     */
    public final void showUserPosition(final boolean show) {
        final MapViewState viewState = this.mapState;
        viewState.userPositionShown = show;
        viewState.mapControl.mapController.requestCenterOnPosition();
    }

    /**
     * Forwards the given position to the position update listener.
     * @param result the position result
     */
    public final void updatePosition(final PositionResult result) {
        final MapListenerHub listeners = this.mapEventListeners;
        // Null results are dropped and nothing is forwarded before a position listener is set.
        if (listeners.positionUpdateListener != null && result != null) {
            listeners.positionUpdateListener.onPositionUpdate(result);
        }
    }

    public final boolean isTrackingPosition() {
        return this.mapState.projectionValid;
    }

    public final boolean isUserPositionShown() {
        return this.mapState.userPositionShown;
    }

    // region [Listeners]

    public final void setOnCurrentBuildingChangedListener(final OnBuildingFoundAtCameraTargetListener listener) {
        mapEventListeners.buildingFoundListener = listener;
    }

    public final void setOnCurrentVenueChangedListener(final OnVenueFoundAtCameraTargetListener listener) {
        mapEventListeners.venueFoundListener = listener;
    }

    /**
     * Sets the listener for clicks on location clusters.<br>
     * @param listener - The listener to assign.
     */
    public final void setOnLocationClusterClickListener(final OnLocationClusterClickListener listener) {
        mapEventListeners.clusterClickListener = listener;
    }

    /**
     * Sets the listener that is called when a location has been selected.<br>
     *
     * @param onLocationSelectedListener The callback
     */
    public final void setOnLocationSelectedListener(final OnLocationSelectedListener onLocationSelectedListener) {
        mapEventListeners.locationSelectedListener = onLocationSelectedListener;
    }

    public final void setOnMapClickListener(final OnMapClickListener listener) {
        mapEventListeners.mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        mapEventListeners.mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(final GoogleMap.OnMarkerClickListener listener) {
        mapEventListeners.markerClickListener = listener;
    }

    public final void setOnMarkerDragListener(final GoogleMap.OnMarkerDragListener listener) {
        mapEventListeners.markerDragListener = listener;
    }

    public final void setOnMarkerInfoWindowClickListener(final GoogleMap.OnInfoWindowClickListener listener) {
        mapEventListeners.infoWindowClickListener = listener;
    }

    public final void setOnMarkerInfoWindowCloseListener(final GoogleMap.OnInfoWindowCloseListener listener) {
        mapEventListeners.infoWindowCloseListener = listener;
    }

    public final void setOnMarkerInfoWindowLongClickListener(final GoogleMap.OnInfoWindowLongClickListener listener) {
        mapEventListeners.infoWindowLongClickListener = listener;
    }

    public final void setOnWillUpdateLocationsOnMap(final OnWillUpdateLocationsOnMap callback) {
        LocationUpdateNotifier.getInstance().updateListener = callback;
    }

    // endregion

    public final void unbindFromMap() {
    }

    /**
     * Tile cache schemes
     * @deprecated Use {@link TileCacheStrategy} instead
     */
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    public @interface TileCacheScheme {}

    /**
     * The tile size for tiled floors
     * @deprecated Use the {@link TileSize} enum instead
     */
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    public @interface FloorTileSize {}

    /** Told once the SDK's content is loaded (the name the app's map view uses). */
    public interface OnQuadaRixReadyListener extends OnLoadingDataReadyListener {
        void onQuadaRixReady(MIError error);

        default void onLoadingDataReady(MIError error) {
            onQuadaRixReady(error);
        }
    }

    /** Told when a location is selected on the map (the name the app's map view uses). */
    public interface OnLocationSelectedListener extends com.quadarix.mapssdk.OnLocationSelectedListener {
    }
}
