package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubs.maps.RecordingMapDelegate;
import stubs.maps.ShadowMapView;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The indoor map SDK against the local server's maps content (stubs/server/data/maps: building
 * "sede" with floors 0 and 1, four rooms, a route graph): content sync, display rules, clustering,
 * search/filtering, routing over floors and a location tapped on the map (live data: LiveDataMqttTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapsSdkTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(LocalServer.defaultDataDir(), 0).start();
        System.setProperty(QuadaRix.BACKEND_URL_PROPERTY, mServer.getBaseUrl() + "/maps");
        RetryPolicy.retryDisabled = true;
        QuadaRix.initialize(RuntimeEnvironment.getApplication(), "demo");
        final AtomicReference<Object> done = new AtomicReference<>();
        QuadaRix.synchronizeContent(error -> done.set(error != null ? error : "ok"));
        assertEquals("ok", await(done));
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
        System.clearProperty(QuadaRix.BACKEND_URL_PROPERTY);
        RetryPolicy.retryDisabled = false;
        mServer.stop();
    }

    /** Drives the main looper until the value is set (network and SDK threads answer there). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", ref.get());
        return ref.get();
    }

    private static Route route(MPRoutingProvider provider, MPLocation from, MPLocation to) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        provider.setOnRouteResultListener((route, error) -> result.set(route != null ? route : error));
        provider.query(from.getPoint(), to.getPoint());
        Object r = await(result);
        return r instanceof Route ? (Route) r : null;
    }

    private static Set<Integer> floorsOf(Route route) {
        Set<Integer> floors = new HashSet<>();
        for (RouteLeg leg : route.getLegs()) {
            for (RouteStep step : leg.getSteps()) {
                floors.add((int) step.getStartLocation().getZIndex());
                floors.add((int) step.getEndLocation().getZIndex());
            }
        }
        return floors;
    }

    /** Job: the content syncs from the server and a route runs from the ground floor up the steps to the first floor. */
    @Test
    public void syncedContent_routesAcrossFloors() throws Exception {
        assertEquals(4, QuadaRix.getLocations().size());
        Building sede = QuadaRix.getBuildings().getBuildingByAdminId("SEDE");
        assertNotNull(sede);
        assertTrue(sede.hasFloorIndex(0) && sede.hasFloorIndex(1));

        Route route = route(new MPRoutingProvider(), QuadaRix.getLocationById("reception"), QuadaRix.getLocationById("office101"));
        assertNotNull(route);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), floorsOf(route));
        assertTrue(highways(route).contains("steps"));
    }

    /** The gateway request answers with an error: the resolver reports the failure (no gateway) instead of never answering. */
    @Test
    public void gatewayResolver_failedGatewayIsReported() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        new GatewayResolver(gateway -> result.set(gateway != null ? gateway : "failed"), RuntimeEnvironment.getApplication()).requestAll();
        assertEquals("failed", await(result));
    }

    /** A BASIC dataset synced with the DETAILED scope downloads that scope's files: its external images too. */
    @Test
    public void dataSetSyncWithScope_downloadsTheRequestedScope() throws Exception {
        MPDataSetCacheManager.initialize(RuntimeEnvironment.getApplication());
        MPDataSetCache dataSet = MPDataSetCacheManager.getInstance().addDataSetWithCachingScope("scoped", MPDataSetCacheScope.BASIC);
        dataSet.getCacheItem().urlResourceCollection = new com.google.gson.Gson().fromJson("{\"resources\":["
                + "{\"type\":\"TYPE_JSON\",\"urls\":[\"https://api.quadarix.com/a.json\"]},"
                + "{\"type\":\"TYPE_EXT_IMAGES\",\"urls\":[\"https://img.example/ext.png\"]}]}", UrlResourceManifest.class);
        WorkScheduler.pendingTasks.clear();
        MPDataSetCacheManager.getInstance().synchronizeDataSetsWithScope(Collections.singletonList(dataSet), MPDataSetCacheScope.DETAILED);
        // the manifest job finishes
        for (MPDataSetCacheTask task : new ArrayList<>(WorkScheduler.pendingTasks.values())) {
            for (MPDataSetCacheTaskListener listener : new ArrayList<>(task.mListeners)) {
                listener.onTaskStatusChanged(MPDataSetCacheTaskStatus.FINISHED);
            }
        }
        List<String> downloads = new ArrayList<>();
        for (MPDataSetCacheTask task : WorkScheduler.pendingTasks.values()) {
            downloads.add(((DSCUrlDownloadingTask) task).url);
        }
        assertTrue(downloads.toString(), downloads.contains("https://img.example/ext.png"));
    }

    /** Editing a synced location: the categories set on the edit builder are those of the built location. */
    @Test
    public void locationEdit_keepsTheNewCategories() throws Exception {
        MPLocation meeting = QuadaRix.getLocationById("meeting");
        MPLocation edited = new MPLocation.Builder(meeting).setCategories(Collections.singletonList("boardrooms")).build();
        org.junit.Assert.assertArrayEquals(new String[]{"boardrooms"}, edited.getCategories());
    }

    /** Offline the route runs on the synced graph, and each leg has its own path (the renderer draws it), across floors. */
    @Test
    public void offline_routeLegsHaveTheirPaths() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Route route = route(new MPRoutingProvider(), QuadaRix.getLocationById("reception"), QuadaRix.getLocationById("office101"));
        assertNotNull(route);
        Set<Integer> floors = new HashSet<>();
        for (RouteLeg leg : route.getLegs()) {
            assertFalse(leg.getPoints().isEmpty());
            floors.add(leg.getEndPoint().getZIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), floors);
    }

    /** Routing rules: edges restricted to a user role, avoiding steps (the lift is taken instead). */
    @Test
    public void routing_restrictionsAndAvoidedSteps() throws Exception {
        MPLocation reception = QuadaRix.getLocationById("reception");
        MPLocation archive = QuadaRix.getLocationById("archive");
        assertNull("the archive corridor is staff only", route(new MPRoutingProvider(), reception, archive));

        MPRoutingProvider staff = new MPRoutingProvider();
        staff.setUserRoles(Collections.singletonList(new UserRole("staff", "Staff")));
        assertNotNull(route(staff, reception, archive));

        MPRoutingProvider provider = new MPRoutingProvider();
        provider.addRouteRestriction("steps");
        Route avoidingSteps = route(provider, reception, QuadaRix.getLocationById("office101"));
        assertFalse(highways(avoidingSteps).contains("steps"));
        assertTrue(highways(avoidingSteps).contains("elevator"));
    }

    /** A route that can't be found is retried twice, one second apart, then reported once. */
    @Test
    public void routing_unfoundRouteIsReportedOnceAfterItsRetries() throws Exception {
        RetryPolicy.retryDisabled = false;
        AtomicInteger reports = new AtomicInteger();
        MPRoutingProvider provider = new MPRoutingProvider();
        provider.setOnRouteResultListener((route, error) -> reports.incrementAndGet());
        provider.query(QuadaRix.getLocationById("reception").getPoint(), QuadaRix.getLocationById("archive").getPoint());
        idle(5000);
        assertEquals(1, reports.get());
    }

    private static Set<String> highways(Route route) {
        Set<String> h = new HashSet<>();
        for (RouteLeg leg : route.getLegs()) {
            for (RouteStep step : leg.getSteps()) {
                h.add(step.getHighway());
            }
        }
        return h;
    }

    /** Display rules: type rules from the solution, zoom range, invisible types, a rule assigned to one location. */
    @Test
    public void displayRules_typeZoomAndAssigned() throws Exception {
        DisplayRuleManager rules = new DisplayRuleManager();
        final AtomicReference<Object> done = new AtomicReference<>();
        rules.addDisplayRules(error -> done.set(error != null ? error : "ok"));
        assertEquals("ok", await(done));

        MPLocation meeting = QuadaRix.getLocationById("meeting");
        LocationDisplayRule room = rules.getRuleForLocation(meeting);
        assertEquals("Room", room.getName());
        assertFalse(room.isVisibleAtZoom(16.9f));
        assertTrue(room.isVisibleAtZoom(17f));
        assertFalse(rules.getRuleForLocation(QuadaRix.getLocationById("archive")).isVisibleAtZoom(20f));

        LocationDisplayRule highlight = new LocationDisplayRule.Builder("highlight").setVisible(true).setZoomLevelOn(10f).build();
        rules.assignRule(highlight, meeting);
        assertSame(highlight, rules.getRuleForLocation(meeting));
        assertEquals("Room", rules.getRuleForLocation(QuadaRix.getLocationById("reception")).getName());
    }

    /** Clustering: near locations of one cluster id group, other ids and the selected location stay apart. */
    @Test
    public void clustering_byClusterIdDistanceAndSelection() throws Exception {
        DisplayRuleManager rules = new DisplayRuleManager();
        final AtomicReference<Object> done = new AtomicReference<>();
        rules.addDisplayRules(error -> done.set("ok"));
        await(done);

        List<MPLocation> inView = new ArrayList<>();
        inView.add(poi("a", "Room", 10, 10));
        inView.add(poi("b", "Room", 20, 15));
        inView.add(poi("c", "Office", 12, 12));
        inView.add(poi("d", "Room", 900, 900));
        DefaultClusteringEngine engine = new DefaultClusteringEngine(rules);

        List<MPLocationCluster> clusters = engine.computeClusters(inView, null, null);
        assertEquals(1, clusters.size());
        assertEquals(Arrays.asList(inView.get(0), inView.get(1)), clusters.get(0).getLocations());

        assertTrue(engine.computeClusters(inView, inView.get(0), null).isEmpty());
    }

    private static MPLocation poi(String id, String type, int x, int y) {
        MPLocation loc = new MPLocation.Builder(id).setPosition(45.0002, 9.0002).setType(type).setFloor(0).build();
        loc.view = new LocationView(loc);
        loc.view.screenPoint = new android.graphics.Point(x, y);
        return loc;
    }

    /** A tapped location stays whole where the map's tilt fades the markers (the upper half of the view). */
    @Test
    public void mapControl_selectedLocationIsNotFaded() throws Exception {
        ShadowMapView.installFactories();
        RecordingMapDelegate recorder = new RecordingMapDelegate();
        GoogleMap map = new GoogleMap(recorder.getMapDelegate());
        View view = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        MapControl control = new MapControl(RuntimeEnvironment.getApplication());
        control.setGoogleMap(map, view);
        final AtomicReference<Object> ready = new AtomicReference<>();
        control.init(error -> ready.set(error != null ? error : "ok"));
        assertEquals("ok", await(ready));
        control.selectFloor(1);
        // office101 is the one location shown on floor 1, so first in the list; its id (in the synced order) is 2 or more
        MPLocation office = QuadaRix.getLocationById("office101");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(office.getLatLng(), 19f));
        for (long end = System.currentTimeMillis() + 5000; (office.view == null || office.view.marker == null) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // the floor below has the meeting room at office101's point: a finger there reaches it, office101 is hidden
        AtomicReference<MPLocation> tapped = new AtomicReference<>();
        control.setOnLocationSelectedListener(location -> {
            tapped.set(location);
            return false;
        });
        control.selectFloor(0);
        idle(1000);
        recorder.clickMarker(office.getLatLng());
        assertEquals("Meeting room", tapped.get().getName());
        control.selectFloor(1);
        idle(1000);
        recorder.clickMarker(office.getLatLng());
        assertSame(office, tapped.get());
        // the map is tilted by 45 degrees and office101 is 450 px above the centre
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(45.000325 - 0.0012, 9.0006), 19f, 45f, 0f)));
        idle(2000);
        assertEquals(100, office.view.alpha);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The floor selector: the two floors of "sede" fit in its list (no scroll gradients), and its highlight follows a floor the map changes to. */
    @Test
    public void floorSelector_floorsFitAndHighlightFollowsTheMap() throws Exception {
        MPDefaultFloorSelector selector = new MPDefaultFloorSelector(RuntimeEnvironment.getApplication());
        selector.setList(QuadaRix.getBuildings().getBuildingByAdminId("SEDE").getFloors());
        for (int zIndex = 0; zIndex < 2; zIndex++) {
            selector.setSelectedFloorByZIndex(zIndex);
            selector.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            selector.layout(0, 0, 200, selector.getMeasuredHeight());
        }
        assertFalse(selector.isListOverflowing());
        // floor 1 is the top row
        ListView list = selector.findViewById(R.id.misdk_floor_selector_list);
        assertTrue(((TextView) list.getChildAt(0)).getCurrentTextColor() != Color.BLACK);
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(1)).getCurrentTextColor());
    }

    /** Filtering: the floor filter. */
    @Test
    public void search_floorFilter() throws Exception {
        List<String> firstFloor = ids(null, new MPFilter.Builder().setFloorIndex(1).build());
        Collections.sort(firstFloor);
        assertEquals(Arrays.asList("archive", "office101"), firstFloor);
    }

    private static List<String> ids(MPQuery query, MPFilter filter) throws InterruptedException {
        final AtomicReference<List<MPLocation>> result = new AtomicReference<>();
        LocationManager2.getInstance().queryLocationsAsync(query, filter, (locations, error) -> result.set(locations));
        List<String> ids = new ArrayList<>();
        for (MPLocation l : await(result)) {
            ids.add(l.getId());
        }
        return ids;
    }

    /** A search with no filter finds the locations of every floor, not only the ground floor. */
    @Test
    public void search_withoutFilterCoversAllFloors() throws Exception {
        List<String> all = ids(null, null);
        Collections.sort(all);
        assertEquals(Arrays.asList("archive", "meeting", "office101", "reception"), all);
    }

    /** Content synced again updates the locations in place: none is lost, and the instance the map holds stays the one found. */
    @Test
    public void resync_keepsTheLocationsAndTheirInstances() throws Exception {
        MPLocation reception = QuadaRix.getLocationById("reception");
        for (int i = 0; i < 2; i++) {
            final AtomicReference<Object> done = new AtomicReference<>();
            QuadaRix.synchronizeContent(error -> done.set(error != null ? error : "ok"));
            assertEquals("ok", await(done));
            idle(500);
        }
        assertEquals(4, QuadaRix.getLocations().size());
        assertSame(reception, QuadaRix.getLocationById("reception"));
    }

    /** Filtering by location type: the type names set on the filter find the locations of those types. */
    @Test
    public void search_typeFilter() throws Exception {
        assertEquals(Collections.singletonList("office101"), ids(null, new MPFilter.Builder().setTypes(Collections.singletonList("Office")).build()));
    }

    /** Filtering by category: the category keys set on the filter find the locations in those categories. */
    @Test
    public void search_categoryFilter() throws Exception {
        MPLocation meeting = QuadaRix.getLocationById("meeting");
        meeting.categories = new String[]{"boardrooms"};
        meeting.dirtyFlags |= 8;
        LocationManager2.getInstance().locationService.reload();
        assertEquals(Collections.singletonList("meeting"), ids(null, new MPFilter.Builder().setCategories(Collections.singletonList("boardrooms")).build()));
    }

    /** A rule's icon reads as the kind it was set with: a plain drawable or a vector drawable. */
    @Test
    public void displayRule_iconKinds() {
        LocationDisplayRule plain = new LocationDisplayRule.Builder("plain").setBitmapDrawableIcon(R.drawable.misdk_default_marker).build();
        assertTrue(plain.isIconADrawable());
        assertFalse(plain.isIconAVectorDrawable());
        LocationDisplayRule vector = new LocationDisplayRule.Builder("vector").setVectorDrawableIcon(R.drawable.misdk_default_marker).build();
        assertFalse(vector.isIconADrawable());
        assertTrue(vector.isIconAVectorDrawable());
    }
}
