/*
 * Holds the one process-wide SDK instance in a static volatile field, together with the
 * synchronized content and the bookkeeping of location sources and listeners. initialize builds
 * the instance, points UrlClient at an optional backend from a system property and registers the
 * SDK's own location source with LocationManager2; until then most static getters return null,
 * false or an empty list. synchronizeContent runs the loaders one after another, each started from
 * the previous one's callback; only a missing solution, venue collection or building collection
 * ends the chain early. finishSync sets loadingState, tells the waiting listeners on the main
 * thread and starts one more pass if a sync was asked for meanwhile.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.errors.MIError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the SDK: initialize it with the app context and the API key (which is also the
 * solution id), then synchronize the content (solution, venues, buildings, app config, user roles,
 * graph, data set and locations) from the backend; MapControl does this on init.
 * <p>
 * The backend is {@code https://api.quadarix.com}. The system property {@code quadarix.backendUrl}
 * (read at initialize) points the SDK at another base URL: all
 * requests to the default host are then sent there (UrlClient's gateway).
 */
public final class QuadaRix {

    static final String TAG = "QuadaRix";
    static final String SDK_VERSION = "3.8.1";
    /** The system property naming the backend base URL (e.g. a local server). */
    public static final String BACKEND_URL_PROPERTY = "quadarix.backendUrl";

    /** Told when the location sources were replaced through setLocationSources. */
    public interface OnLocationProvidersChangedListener {
        void onLocationProvidersChanged(MIError error);
    }

    /** The app's resources, for bitmaps the SDK draws. */
    static final class ResourceProvider {
        final Resources resources;

        ResourceProvider(Resources resources) {
            this.resources = resources;
        }
    }

    /** Read access to the synchronized content. */
    static final class DataProvider {
        BuildingCollection getBuildingCollection() {
            return instance != null ? instance.getBuildingCollection() : null;
        }

        VenueCollection getVenueCollection() {
            return instance != null ? instance.getVenueCollection() : null;
        }

        Solution getSolution() {
            return instance != null ? instance.getCurrentSolution() : null;
        }
    }

    /**
     * Volatile so every thread sees the instance that initialize or onApplicationTerminate swap
     * under the class lock; readers take no lock.
     */
    static volatile QuadaRix instance;
    /**
     * Holds no state and reads instance on every call, so it stays valid across re-initialization.
     */
    private static final DataProvider dataProvider = new DataProvider();

    // ---- registrations read by MapControl and its controllers
    List<MapControl> mapControls;
    /**
     * May be null; each reader in this class checks for null first.
     */
    List<OnPositionUpdateListener> positionUpdateListeners;
    /**
     * Readers iterate a copy, so a listener may unregister during a callback.
     */
    List<LocationsUpdatedListener> locationsUpdatedListeners;
    PositionProvider positionProvider;
    /** see QuadaRixState */
    volatile int loadingState = QuadaRixState.NOT_INITIALIZED;

    private final Context context;
    /**
     * initialize compares it: the same key again returns early and keeps all content.
     */
    private String apiKey;
    private String googleApiKey;
    private ResourceProvider resourceProvider;

    // ---- synchronized content
    private Solution solution;
    private VenueCollection venues;
    private BuildingCollection buildings;
    private AppConfig appConfig;
    private List<UserRole> userRoles;
    private List<UserRole> appliedUserRoles;
    private DataSet dataSet;
    private GraphCollection graphs;

    // ---- sync state
    private boolean syncCalled;
    /**
     * syncing and syncPending are changed together under the instance lock in synchronizeContent
     * and finishSync; a request during a sync only sets syncPending, which finishSync turns into
     * one further pass.
     */
    private boolean syncing;
    private boolean syncPending;
    /**
     * Set by onInvalidApiKey; initializing with another key builds a fresh instance where it
     * starts false.
     */
    private boolean syncDisabled;
    /**
     * Each sync listener is told once: finishSync copies and clears the list, so later syncs need
     * new registrations.
     */
    private final List<OnSyncDataReadyListener> syncListeners = new ArrayList<>();
    /**
     * Kept across failed syncs, since finishSync clears them only after a successful one.
     */
    private final List<ReadyListener> readyListeners = new ArrayList<>();

    // ---- location sources
    private final MPQuadaRixLocationSource quadaRixLocationSource = new com.quadarix.livesdk.MPQuadaRixLiveLocationSource();
    /**
     * Guards against adding the source to the location service twice; later calls only reload.
     */
    private boolean locationServiceAttached;
    /**
     * Forwards source events to locationsUpdatedListeners, identified by source id; data events
     * also re-attach or reload the location service.
     */
    private final MPLocationsObserver sourcesListener = new MPLocationsObserver() {
        @Override
        public void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source) {
            notifyLocationsUpdated(locations, source, false);
        }

        @Override
        public void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source) {
            notifyLocationsUpdated(locations, source, true);
        }

        @Override
        public void onStatusChanged(MPLocationSourceStatus state, MPLocationSource source) {
            List<LocationsUpdatedListener> listeners = locationsUpdatedListeners;
            if (listeners != null) {
                // Iterates a copy so a listener may unregister during the callback without a
                // ConcurrentModificationException.
                for (LocationsUpdatedListener l : new ArrayList<>(listeners)) {
                    l.onStatusChanged(state, source.getSourceId());
                }
            }
        }
    };

    private QuadaRix(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
        this.resourceProvider = new ResourceProvider(context.getResources());
    }

    // region [Initialization]

    static String getBackendUrl() {
        // Only one trailing slash is removed; e.g. base/ becomes base, base// becomes base/.
        String url = System.getProperty(BACKEND_URL_PROPERTY);
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static void applyGateway() {
        String url = getBackendUrl();
        // An absent or empty property clears any earlier gateway, so re-initializing after
        // removing it goes back to the default host.
        if (url == null || url.isEmpty()) {
            UrlClient.setGateway(null);
            return;
        }
        Gateway gateway = new Gateway();
        gateway.backendUrls = new String[]{url};
        UrlClient.setGateway(gateway);
    }

    /**
     * Initializes the SDK with the API key of a solution. Calling it again with another key drops
     * the content of the previous solution.
     */
    public static synchronized void initialize(Context context, String apiKey) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null) {
            // Same key: nothing is reset. A null key never matches, so it always builds a new
            // instance.
            if (apiKey != null && apiKey.equals(instance.apiKey)) {
                return;
            }
            instance.clearContent();
        }
        instance = new QuadaRix(app, apiKey);
        AssetUtils.initialize(app);
        if (!LanguageManager.isInitialized()) {
            LanguageManager.initialize();
        }
        applyGateway();
        LocationManager2 manager = LocationManager2.getInstance();
        // The source is an instance field, so after re-initialization the new one is not yet
        // listed; the list is then reset to hold only it, dropping sources set earlier through
        // setLocationSources.
        if (!manager.sources.contains(instance.quadaRixLocationSource)) {
            manager.sources.clear();
            manager.sources.add(instance.quadaRixLocationSource);
        }
        // Hooks both this instance's forwarding observer and, when present, the manager's own
        // observer to the source.
        instance.quadaRixLocationSource.addLocationsObserver(instance.sourcesListener);
        if (manager.sourcesObserver != null) {
            instance.quadaRixLocationSource.addLocationsObserver(manager.sourcesObserver);
        }
        instance.loadingState = QuadaRixState.INITIALIZED;
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "initialized, backend " + (getBackendUrl() != null ? getBackendUrl() : "default"));
        }
    }

    /**
     * Releases the SDK; initialize must be called again before any other use.
     */
    public static synchronized void onApplicationTerminate() {
        // Content is cleared before instance is nulled so the location caches are reset as well.
        if (instance != null) {
            instance.clearContent();
            instance.loadingState = QuadaRixState.NOT_INITIALIZED;
            instance = null;
        }
    }

    /**
     * Drops the synchronized content and calls clearCache on the SDK source and on
     * LocationManager2; callers set loadingState afterwards.
     */
    private void clearContent() {
        solution = null;
        venues = null;
        buildings = null;
        appConfig = null;
        userRoles = null;
        dataSet = null;
        graphs = null;
        syncCalled = false;
        syncing = false;
        quadaRixLocationSource.clearCache();
        LocationManager2.getInstance().clearCache();
    }

    /**
     * getInstance, getRunningInstance and getInternalInstance all return the same field, null
     * before initialize.
     */
    static QuadaRix getInstance() {
        return instance;
    }

    static QuadaRix getRunningInstance() {
        return instance;
    }

    static QuadaRix getInternalInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** True once initialize was called (the SDK may be used). */
    static boolean isLoaded() {
        // INITIALIZED already counts, so this is true before any content exists, unlike isReady.
        return instance != null && instance.loadingState != QuadaRixState.NOT_INITIALIZED;
    }

    /** True once the content is synchronized. */
    public static boolean isReady() {
        return instance != null && instance.loadingState == QuadaRixState.READY;
    }

    static boolean isDataReady() {
        return isReady();
    }

    static boolean isDataAvailable() {
        // True once a solution is in memory and the SDK source reports data, which can hold while
        // the state is FAILED after a later step failed.
        return instance != null && instance.solution != null && instance.quadaRixLocationSource.hasData();
    }

    static boolean isSynchronizingContent() {
        return instance != null && instance.syncing;
    }

    static boolean isSyncPending() {
        return instance != null && instance.syncPending;
    }

    static boolean hasSynchronizeContentBeenCalled() {
        // True only after a sync finished successfully and no new one is running; a failed sync
        // leaves FAILED and so gives false.
        return instance != null && instance.syncCalled && !instance.syncing && instance.loadingState == QuadaRixState.READY;
    }

    boolean isSyncDisabled() {
        return syncDisabled;
    }

    // endregion

    // region [Keys, context, settings]

    public static String getAPIKey() {
        return instance != null ? instance.apiKey : null;
    }

    /** The solution id is the API key. */
    static String getSolutionId() {
        return getAPIKey();
    }

    public static void setGoogleAPIKey(String key) {
        if (instance != null) {
            instance.googleApiKey = key;
        }
    }

    public static String getGoogleAPIKey() {
        return instance != null ? instance.googleApiKey : null;
    }

    static Context getApplicationContext() {
        return instance != null ? instance.context : null;
    }

    static Context getAppContext() {
        return getApplicationContext();
    }

    static ResourceProvider getResourceProvider() {
        return instance != null ? instance.resourceProvider : null;
    }

    static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The color of the selection highlight. */
    static int getHighLightColor() {
        Context ctx = getApplicationContext();
        // Without a context, a fixed fallback color is used instead of the app resource.
        return ctx != null ? ctx.getResources().getColor(R.color.misdk_colorAccent) : Color.parseColor("#81909D");
    }

    static boolean isOnline() {
        return MPConnectivityUtils.isOnline();
    }

    /** The folder of the downloaded content. */
    static String getDataDirectory() {
        String root = AssetUtils.getRootPath();
        // E.g. root r and key K give r/K with the platform separator; without a key the folder is
        // named default, and without a root the bare key is returned as a relative path.
        String key = getSolutionId() != null ? getSolutionId() : "default";
        return root != null ? root + File.separator + key : key;
    }

    static String getDataPath() {
        return getDataDirectory();
    }

    /** Key of the content that depends on the language. */
    static String getPrimaryCacheKey() {
        // E.g. key K and language en give K_en, so content is cached per language; the secondary
        // key stays K for all languages.
        return getSolutionId() + "_" + getLanguage();
    }

    /** Key of the content that does not depend on the language. */
    static String getSecondaryCacheKey() {
        return getSolutionId();
    }

    static String getCacheKey() {
        return getPrimaryCacheKey();
    }

    /** Called by the loaders when the backend refuses the API key (403). */
    static void onInvalidApiKey() {
        // Only sets the flag read by isSyncDisabled and logs; nothing else here changes.
        if (instance != null) {
            instance.syncDisabled = true;
        }
        dbglog.LogE(TAG, "The API key was refused by the backend");
    }

    void onConfigurationChanged(Configuration configuration) {
        DisplayDensity.class.getName();
    }

    // endregion

    // region [Language]

    static String getLanguage() {
        // Order: LanguageManager's language, then the solution's default, then LanguageManager's
        // fallback; e.g. no manager language and a solution default of de gives de.
        if (LanguageManager.isInitialized()) {
            String lang = LanguageManager.getInstance().language;
            if (lang != null) {
                return lang;
            }
        }
        Solution s = instance != null ? instance.solution : null;
        if (s != null && s.getDefaultLanguage() != null) {
            return s.getDefaultLanguage();
        }
        return LanguageManager.getFallbackLanguage();
    }

    static String getDefaultLanguage() {
        Solution s = instance != null ? instance.solution : null;
        return s != null && s.getDefaultLanguage() != null ? s.getDefaultLanguage() : LanguageManager.getFallbackLanguage();
    }

    static List<String> getAvailableDefaultLanguages() {
        Solution s = instance != null ? instance.solution : null;
        // Null before a solution is loaded.
        return s != null ? s.getAvailableLanguages() : null;
    }

    // endregion

    // region [Content]

    static Solution getSolution() {
        return instance != null ? instance.solution : null;
    }

    Solution getCurrentSolution() {
        return solution;
    }

    static DataProvider getDataProvider() {
        return dataProvider;
    }

    static DataProvider getDataManager() {
        return dataProvider;
    }

    public static VenueCollection getVenues() {
        return instance != null ? instance.venues : null;
    }

    VenueCollection getVenueCollection() {
        return venues;
    }

    public static BuildingCollection getBuildings() {
        return instance != null ? instance.buildings : null;
    }

    BuildingCollection getBuildingCollection() {
        return buildings;
    }

    public static AppConfig getAppConfig() {
        return instance != null ? instance.appConfig : null;
    }

    static DataSet getDataSet() {
        return instance != null ? instance.dataSet : null;
    }

    public static List<MapStyle> getMapStyles() {
        VenueCollection v = getVenues();
        Venue venue = v != null ? v.getDefaultVenue() : null;
        // An empty list, never null, when there are no venues, no default venue or no styles on
        // it.
        return venue != null && venue.getMapStyles() != null ? venue.getMapStyles() : Collections.<MapStyle>emptyList();
    }

    /** The user roles locations are filtered by (null: all locations). */
    static List<UserRole> getAppliedUserRoles() {
        return instance != null ? instance.appliedUserRoles : null;
    }

    static ImageProvider getImageProvider() {
        return MPImageProvider.get();
    }

    // endregion

    // region [Locations]

    /** All locations of the current sources. */
    public static List<MPLocation> getLocations() {
        if (instance == null) {
            // A fresh copy on every call, so callers may change it; before initialize it is an
            // empty list.
            return new ArrayList<>();
        }
        return new ArrayList<>(LocationManager2.getInstance().getAllLocations());
    }

    public static MPLocation getLocationById(String id) {
        if (instance == null || id == null) {
            return null;
        }
        // Falls back to a linear scan of all locations when the id lookup misses.
        MPLocation loc = LocationManager2.getInstance().getLocation(id);
        if (loc == null) {
            for (MPLocation l : LocationManager2.getInstance().getAllLocations()) {
                if (id.equals(l.getId())) {
                    return l;
                }
            }
        }
        return loc;
    }

    List<MPLocation> getLoadedLocations() {
        return getLocations();
    }

    /**
     * The locations inside the extent that are shown on the given floor (locations without a
     * floor, such as buildings and venues, on every floor).
     */
    List<MPLocation> getLocationsInExtent(MapExtend extent, int floor) {
        List<MPLocation> all = LocationManager2.getInstance().getAllLocations();
        List<MPLocation> result = new ArrayList<>();
        // Iterates a copy so changes made by a source during the scan don't disturb it.
        for (MPLocation loc : new ArrayList<>(all)) {
            if (loc.getGeometry() == null || !extent.isInside(loc)) {
                continue;
            }
            int locFloor = loc.getFloor();
            // Integer.MAX_VALUE is the no-floor value; e.g. with floor 2 locations on 2 and those
            // without a floor are kept, those on 0 dropped.
            if (locFloor == Integer.MAX_VALUE || locFloor == floor) {
                result.add(loc);
            }
        }
        return result;
    }

    public static MPLocationSource getQuadaRixLocationSource() {
        return instance != null ? instance.quadaRixLocationSource : null;
    }

    /**
     * Replaces the location sources (e.g. with the app's own); the SDK's source stays out unless
     * it is in the array.
     */
    public static void setLocationSources(MPLocationSource[] sources, OnLocationProvidersChangedListener listener) {
        if (instance == null) {
            if (listener != null) {
                // Errors are reported through the listener, not thrown; without a listener the
                // call just returns.
                listener.onLocationProvidersChanged(new MIError(MIError.UNKNOWN_ERROR, "QuadaRix is not initialized"));
            }
            return;
        }
        // A null or empty array leaves the current sources in place.
        if (sources == null || sources.length == 0) {
            if (listener != null) {
                listener.onLocationProvidersChanged(new MIError(MIError.PARSE_ERROR, "No location sources given"));
            }
            return;
        }
        LocationManager2 manager = LocationManager2.getInstance();
        // Old sources are unhooked from both observers first so they stop sending events after the
        // swap.
        for (MPLocationSource old : manager.sources) {
            old.removeLocationsObserver(instance.sourcesListener);
            if (manager.sourcesObserver != null) {
                old.removeLocationsObserver(manager.sourcesObserver);
            }
        }
        manager.sources.clear();
        for (MPLocationSource src : sources) {
            // Null entries and duplicates in the array are skipped.
            if (src == null || manager.sources.contains(src)) {
                continue;
            }
            manager.sources.add(src);
            src.addLocationsObserver(instance.sourcesListener);
            if (manager.sourcesObserver != null) {
                src.addLocationsObserver(manager.sourcesObserver);
            }
        }
        manager.registerLocations(new ArrayList<MPLocation>(), instance.quadaRixLocationSource);
        // With reload true, an already attached location service re-reads the new sources.
        instance.attachLocationService(true);
        if (listener != null) {
            listener.onLocationProvidersChanged(null);
        }
    }

    /** Lets the search/filter service read the sources; reload re-reads them. */
    private void attachLocationService(boolean reload) {
        LocationManager2 manager = LocationManager2.getInstance();
        // Nothing happens until the manager has both a service and a source; the flag then stays
        // false, so a later call attaches.
        if (manager.locationService == null || manager.locationSource == null) {
            return;
        }
        if (!locationServiceAttached) {
            manager.locationService.addLocationSource(manager.locationSource);
            locationServiceAttached = true;
        } else if (reload) {
            manager.locationService.reload();
        }
    }

    private void notifyLocationsUpdated(List<MPLocation> locations, MPLocationSource source, boolean deleted) {
        // Runs before the listener check, so the service is attached or reloaded even when no
        // listener is registered.
        attachLocationService(true);
        List<LocationsUpdatedListener> listeners = locationsUpdatedListeners;
        if (listeners == null || locations == null) {
            return;
        }
        for (LocationsUpdatedListener l : new ArrayList<>(listeners)) {
            if (deleted) {
                l.onLocationsDeleted(locations, source.getSourceId());
            } else {
                l.onLocationsUpdated(locations, source.getSourceId());
            }
        }
    }

    /**
     * Clears the content kept in memory (and, with files, the downloaded content).
     */
    public static void clearCachedData(boolean files) {
        if (instance == null) {
            return;
        }
        instance.clearContent();
        instance.loadingState = QuadaRixState.INITIALIZED;
        if (files) {
            AssetUtils.deleteDirectory(getDataDirectory());
        }
    }

    // endregion

    // region [Positioning]

    void setPositionListening(boolean listening) {
        // Without a provider nothing changes; listeners are neither added nor removed.
        if (positionProvider == null) {
            return;
        }
        if (positionUpdateListeners != null) {
            for (OnPositionUpdateListener l : positionUpdateListeners) {
                if (listening) {
                    positionProvider.addOnPositionUpdateListener(l);
                } else {
                    positionProvider.removeOnPositionUpdateListener(l);
                }
            }
        }
    }

    /** A MapControl was destroyed: position updates stop when no control is left. */
    void onMapControlDetached() {
        // Updates stop when mapControls is null or holds at most one entry and no position
        // listeners remain; e.g. two registered controls keep them running.
        if ((mapControls == null || mapControls.size() <= 1)
                && (positionUpdateListeners == null || positionUpdateListeners.isEmpty())) {
            setPositionListening(false);
        }
    }

    // endregion

    // region [Synchronization]

    /**
     * Called once the content is synchronized (at once if it already is).
     */
    public static void setOnQuadaRixReadyListener(ReadyListener listener) {
        if (instance == null || listener == null) {
            return;
        }
        // Already READY: called at once on the calling thread; otherwise queued and called on the
        // main thread by a later successful finishSync.
        if (isReady()) {
            listener.onResult();
        } else {
            synchronized (instance.readyListeners) {
                instance.readyListeners.add(listener);
            }
        }
    }

    void addSyncListener(OnSyncDataReadyListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (syncListeners) {
            // Duplicates are dropped, so registering the same listener twice yields one call.
            if (!syncListeners.contains(listener)) {
                syncListeners.add(listener);
            }
        }
    }

    void startSync(OnSyncDataReadyListener listener) {
        addSyncListener(listener);
        // The listener is registered first and null is passed on, so it is told once even if a
        // sync is already running.
        synchronizeContent(null);
    }

    /**
     * Synchronizes the content of the solution; the listener is told when it is done (with the
     * error of the first part that failed, or null).
     */
    public static void synchronizeContent(OnSyncDataReadyListener listener) {
        QuadaRix q = instance;
        if (q == null) {
            if (listener != null) {
                listener.onSyncReady(new MIError(MIError.UNKNOWN_ERROR, "QuadaRix is not initialized"));
            }
            return;
        }
        // Added before the syncing check, so a caller arriving mid-sync is told when the running
        // pass ends, not after the queued one.
        q.addSyncListener(listener);
        synchronized (q) {
            // Requests made during a sync fold into one pending pass; several such calls still
            // cause only one extra pass.
            if (q.syncing) {
                q.syncPending = true;
                return;
            }
            q.syncing = true;
            q.syncCalled = true;
        }
        // Written outside the lock; the field is volatile so other threads see the new state.
        q.loadingState = QuadaRixState.LOADING_SOLUTION;
        q.loadSolution();
    }

    private void loadSolution() {
        new SolutionLoader().startLoad((data, error) -> {
            // A failed load keeps a solution already in memory from an earlier sync; only a null
            // one ends the sync.
            if (data instanceof Solution) {
                solution = (Solution) data;
                if (LanguageManager.isInitialized()) {
                    // Hands the new solution to LanguageManager before the next step starts.
                    LanguageManager.getInstance().solution = solution;
                    LanguageManager.getInstance().applyPendingLanguage();
                }
            }
            if (solution == null) {
                // A generic network error replaces a null loader error so the listener always gets
                // one.
                finishSync(error != null ? error : new MIError(MIError.DATALOADER_SOLUTION_NETWORK_ERROR));
                return;
            }
            loadingState = QuadaRixState.LOADING_DATA;
            loadVenues();
        });
    }

    private void loadVenues() {
        new VenueCollectionLoader().startLoad((data, error) -> {
            if (data instanceof VenueCollection) {
                venues = (VenueCollection) data;
            }
            // Like the solution, a venue collection from an earlier sync survives a failed reload.
            if (venues == null) {
                finishSync(error != null ? error : new MIError(MIError.DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND));
                return;
            }
            loadBuildings();
        });
    }

    private void loadBuildings() {
        new BuildingsLoader().startLoad((data, error) -> {
            if (data != null) {
                buildings = data;
            }
            // A building collection from an earlier sync also survives a failed reload.
            if (buildings == null) {
                finishSync(error != null ? error : new MIError(MIError.DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND));
                return;
            }
            loadAppConfig();
        });
    }

    private void loadAppConfig() {
        // optional content: a failure leaves the defaults
        new AppConfigLoader().startLoad((data, error) -> {
            if (data != null) {
                appConfig = data;
            }
            // Moves on whether or not the config loaded.
            loadUserRoles();
        });
    }

    @SuppressWarnings("unchecked")
    private void loadUserRoles() {
        new UserRolesLoader().startLoad((data, error) -> {
            // Unchecked cast: list elements are not checked to be UserRole.
            if (data instanceof List) {
                userRoles = (List<UserRole>) data;
            }
            loadGraph();
        });
    }

    private void loadGraph() {
        new GraphDataLoader().startLoad((data, error) -> {
            if (data instanceof GraphCollection) {
                graphs = (GraphCollection) data;
                // Only a parsed graph is passed to MPRoutingProvider.
                MPRoutingProvider.setGraphCollection(graphs);
            }
            loadDataSet();
        });
    }

    private void loadDataSet() {
        new DataSetLoader().startLoad((data, error) -> {
            if (data != null) {
                dataSet = data;
            }
            loadingState = QuadaRixState.SYNCHRONIZING;
            // When setLocationSources took the SDK source out, its sync is skipped and the pass
            // succeeds at once.
            if (!LocationManager2.getInstance().sources.contains(quadaRixLocationSource)) {
                // the app supplies its own locations
                finishSync(null);
                return;
            }
            // finishSync is called here only when synchronize returns false; when it returns true,
            // the pass ends through the callback handed to it.
            boolean started = quadaRixLocationSource.synchronize(true, this::finishSync);
            if (!started) {
                finishSync(null);
            }
        });
    }

    private void finishSync(MIError error) {
        boolean again;
        synchronized (this) {
            // Reading and resetting the flags together under the lock means a concurrent
            // synchronizeContent either sets syncPending before this or starts a fresh pass after
            // it.
            syncing = false;
            again = syncPending;
            syncPending = false;
        }
        loadingState = error == null ? QuadaRixState.READY : QuadaRixState.FAILED;
        if (error == null) {
            attachLocationService(true);
        }
        final List<OnSyncDataReadyListener> toTell;
        synchronized (syncListeners) {
            toTell = new ArrayList<>(syncListeners);
            syncListeners.clear();
        }
        final List<ReadyListener> ready;
        synchronized (readyListeners) {
            // Ready listeners survive a failure and wait for the next successful sync; sync
            // listeners are told either way.
            ready = error == null ? new ArrayList<>(readyListeners) : new ArrayList<ReadyListener>();
            if (error == null) {
                readyListeners.clear();
            }
        }
        // Callbacks run on the main thread after state and flags are updated, so a listener that
        // checks isReady sees the outcome.
        BuildFeatures.runOnMainThread(() -> {
            for (OnSyncDataReadyListener l : toTell) {
                l.onSyncReady(error);
            }
            for (ReadyListener l : ready) {
                l.onResult();
            }
        });
        // The queued pass runs only after success; after a failure the pending request is dropped.
        if (again && error == null) {
            synchronizeContent(null);
        }
    }

    // endregion

    // region [Loaders of the content without a loader of its own]

    /** Loads the buildings (sync/buildings). */
    static final class BuildingsLoader extends CachedDataLoader<BuildingCollection> {
        /**
         * Geometry fields go through GeometryDeserializer instead of Gson's default reflection.
         */
        private final Gson gson = new GsonBuilder().registerTypeAdapter(Geometry.class, new GeometryDeserializer()).create();

        BuildingsLoader() {
            useDefaultKey = true;
            datasetPrefix = "_buildings_";
            connectionErrorCode = 1003;
            noDataErrorCode = 1004;
            url = SyncUrls.buildBuildingsUrl(null, null);
        }

        @Override
        protected void startLoad(OnMPDataReadyListener<BuildingCollection> listener) {
            loadFromUrl(url, listener);
        }

        @Override
        protected BuildingCollection parseString(String data) {
            List<Building> list = gson.fromJson(data, new TypeToken<ArrayList<Building>>() {}.getType());
            // A JSON null body yields null here rather than an empty collection.
            return list != null ? new BuildingCollection(list) : null;
        }

        @Override
        protected BuildingCollection parseStream(InputStream in) throws IOException {
            // Reads the stream as UTF-8 whatever the platform default is.
            List<Building> list = gson.fromJson(new InputStreamReader(in, "UTF-8"), new TypeToken<ArrayList<Building>>() {}.getType());
            return list != null ? new BuildingCollection(list) : null;
        }
    }

    /** Loads the app config (sync/appconfig). */
    static final class AppConfigLoader extends CachedDataLoader<AppConfig> {
        AppConfigLoader() {
            useDefaultKey = true;
            datasetPrefix = "_appconfig_";
            connectionErrorCode = 1005;
            noDataErrorCode = 1006;
            url = SyncUrls.buildAppConfigUrl(null, null);
        }

        @Override
        protected void startLoad(OnMPDataReadyListener<AppConfig> listener) {
            loadFromUrl(url, listener);
        }

        @Override
        protected AppConfig parseString(String data) {
            // A plain Gson, with no geometry adapter registered.
            return new Gson().fromJson(data, AppConfig.class);
        }

        @Override
        protected AppConfig parseStream(InputStream in) throws IOException {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), AppConfig.class);
        }
    }

    // endregion
}
