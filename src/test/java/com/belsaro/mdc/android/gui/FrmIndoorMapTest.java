package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.belsaro.mdc.android.advancedfeatures.indoormap.CustomLocationSource;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.widget.IndoorMapView;
import com.belsaro.mdc.android.script.model.JSIndoorMapPOI;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.Route;
import com.quadarix.mapssdk.RouteLeg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.maps.RecordingMapDelegate;
import stubs.maps.ShadowMapView;
import stubs.server.LocalServer;

/**
 * b27: the indoor map form, opened with the extras FrmMdcApp.openIndoorMap gives, syncs the building from the
 * local server's maps content, shows it, hands the script's POIs to the SDK and routes between two of them.
 * Google's renderer is the recording stand-in ShadowMapView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowMapView.class})
public class FrmIndoorMapTest {

    private LocalServer mServer;
    private ActivityController<FrmIndoorMap> mController;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(LocalServer.defaultDataDir(), 0).start();
        QuadaRix.setBackendUrl(mServer.getBaseUrl() + "/maps");
    }

    @After
    public void tearDown() {
        if (mController != null) mController.pause().stop().destroy();
        CustomLocationSource.getInstance().clearLocations();
        QuadaRix.onApplicationTerminate();
        QuadaRix.setBackendUrl(null);
        mServer.stop();
    }

    @Test
    public void showsBuildingWithPoisAndRoutesBetweenThem() throws Exception {
        ArrayList<JSIndoorMapPOI> pois = new ArrayList<>();
        pois.add(poi("desk", "Front desk", 45.000075, 9.00015, 0));
        pois.add(poi("printer", "Printer", 45.000325, 9.0006, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmIndoorMap.class);
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_ID, "demo");
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_MARKERS, pois);
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_FLOOR, 0);
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_MARKER_TEXT, "SEDE");
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_MARKER_X, 30f);
        intent.putExtra(FrmMdcApp.KEY_INDOOR_MAP_MARKER_Y, 19f);
        mController = Robolectric.buildActivity(FrmIndoorMap.class, intent).setup();
        FrmIndoorMap form = mController.get();
        IndoorMapView view = form.getIndoorMapView();

        // the building, synced from the server, is shown at the bearing and zoom given
        RecordingMapDelegate map = ShadowMapView.getLastMap();
        await(() -> map != null && map.getCameraPosition().zoom == 19f);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(45.0002, camera.target.latitude, 1e-6);
        assertEquals(9.0004, camera.target.longitude, 1e-6);
        assertEquals(30f, camera.bearing, 0f);

        // the POIs are the custom source's locations and the SDK's
        assertEquals(2, CustomLocationSource.getInstance().getLocations().size());
        MPLocation desk = QuadaRix.getLocationById("desk");
        assertNotNull(desk);
        assertEquals("sede", desk.getBuilding());
        assertEquals(2, view.getLocations().size());

        // a route between them: two legs (ground floor, then first floor), the first drawn on the map
        view.setRoute("walking", pois.get(0), pois.get(1));
        await(() -> !map.getAdded("addPolyline").isEmpty());
        List<RouteLeg> legs = ((Route) field(field(view, "mRoutingRenderer"), "route")).getLegs();
        assertTrue(legs.size() >= 2);
        assertEquals(0, legs.get(0).getStartPoint().getZIndex());
        assertEquals(1, legs.get(legs.size() - 1).getEndPoint().getZIndex());
        assertFalse(((PolylineOptions) map.getAdded("addPolyline").get(0)).getPoints().isEmpty());
    }

    private static JSIndoorMapPOI poi(String id, String name, double lat, double lng, int floor) {
        JSIndoorMapPOI poi = new JSIndoorMapPOI();
        poi.poiId = id;
        poi.name = name;
        poi.latitude = lat;
        poi.longitude = lng;
        poi.floor = floor;
        poi.buildingId = "sede";
        return poi;
    }

    /** Drives the main looper until the condition holds (the SDK and network threads answer there). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached in time", condition.getAsBoolean());
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
