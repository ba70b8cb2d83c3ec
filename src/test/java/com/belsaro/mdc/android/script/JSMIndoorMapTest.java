package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.advancedfeatures.indoormap.CustomLocationSource;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmIndoorMap;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.quadarix.mapssdk.QuadaRix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.maps.RecordingMapDelegate;
import stubs.maps.ShadowMapView;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The indoor map from a script: questionnaire 1's enter-app script shows the indoor map with two POIs (JSMIndoorMap.showMap);
 * the question's hook q_indoormap_onevent_1 gets the map's events: when the SDK is ready it asks for a route between
 * the POIs and an action button, a tap on a POI selects it, the action button closes the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class, ShadowMapView.class})
public class JSMIndoorMapTest {

    // The hook uses desk and printer as well, and it runs as a separate script, so both scripts
    // begin with these declarations.
    private static final String POIS = "var desk = {poiId: 'desk', name: 'Front desk', latitude: 45.000075, longitude: 9.00015, floor: 0, buildingId: 'sede'};\n"
            + "var printer = {poiId: 'printer', name: 'Printer', latitude: 45.000325, longitude: 9.0006, floor: 1, buildingId: 'sede'};\n";

    private final ScriptTestSupport mApp = new ScriptTestSupport();

    @Before
    public void setUp() throws Exception {
        mApp.start();
        // The map SDK is pointed at the local server, which exists only after start().
        System.setProperty(QuadaRix.BACKEND_URL_PROPERTY, mApp.server.getBaseUrl() + "/maps");
    }

    @After
    public void tearDown() {
        // Locations, SDK state and the backend property are cleared, so the next test does not
        // start with this map or this server.
        CustomLocationSource.getInstance().clearLocations();
        QuadaRix.onApplicationTerminate();
        System.clearProperty(QuadaRix.BACKEND_URL_PROPERTY);
        mApp.stop();
    }

    @Test
    public void scriptShowsMapRoutesSelectsAndClosesIt() throws Exception {
        mApp.setEnterScript(POIS + "JSMIndoorMap.showMap('demo', JSON.stringify([desk, printer]), 0, 'sede', 30, 19);");
        // the hook of question 1 (script type 40): poi is the selected POI's object
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,1,40,0,?)",
                new Object[]{POIS + "JSMCache.setGlobalValue('map_' + eventType, poi ? poi.poiId : '-');\n"
                        + "if (eventType == 'SDK_READY') {\n"
                        + "  JSMIndoorMap.showRoute(JSON.stringify(desk), JSON.stringify(printer));\n"
                        + "  JSMIndoorMap.showAction('Chiudi mappa', '#2a844e', '#ffffff');\n"
                        + "}\n"
                        + "if (eventType == 'ACTION_BUTTON_SELECTED') JSMIndoorMap.closeMap();"});
        mApp.boot();
        // Opening the questionnaire runs its enter script, which shows the map.
        mApp.host.tap("Visita cliente");

        mApp.waitFor(() -> mApp.host.current() instanceof FrmIndoorMap);
        // SDK_READY carries no POI, so the hook stores "-".
        mApp.waitFor(() -> "-".equals(ScriptTestSupport.global("map_SDK_READY")));
        RecordingMapDelegate map = ShadowMapView.getLastMap();
        assertNotNull(map);
        // Both POIs from showMap reach the location source.
        assertEquals(2, CustomLocationSource.getInstance().getLocations().size());

        // the route the hook asked for is drawn, the action button shown
        mApp.waitFor(() -> !map.getAdded("addPolyline").isEmpty());
        mApp.waitFor(() -> mApp.host.texts().contains("Chiudi mappa"));

        // a tap on the desk's marker selects it
        map.clickMarker(new LatLng(45.000075, 9.00015));
        mApp.waitFor(() -> ScriptTestSupport.global("map_LOCATION_SELECTED") != null);
        assertEquals("desk", ScriptTestSupport.global("map_LOCATION_SELECTED"));

        // the action button closes the map
        assertTrue(mApp.host.tap("Chiudi mappa"));
        mApp.waitFor(() -> mApp.host.current() instanceof FrmMdcApp);
        // The action-button event carries no POI.
        assertEquals("-", ScriptTestSupport.global("map_ACTION_BUTTON_SELECTED"));
        // The button is gone once the map is closed.
        assertFalse(mApp.host.texts().contains("Chiudi mappa"));
    }
}
