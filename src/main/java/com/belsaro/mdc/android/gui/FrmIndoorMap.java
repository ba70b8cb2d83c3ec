/*
 * Hosts an IndoorMapView inside a container and connects it with the script layer in both
 * directions. onCreate builds the map from the intent extras through showMap and then registers on
 * the default EventBus. onScriptEvent applies later script requests on the main thread, and
 * onDestroy unregisters. The view's listener callbacks become event type strings that are sent,
 * with the current question's idd, to AppDataCollectionScript; its reply is only logged.
 * mIndoorMapView and mIndoorMapApiKey are shared state: showMap keeps reusing the view as long as
 * the key stays the same.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.widget.IndoorMapView;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.eventbus.ScriptEvent;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.model.JSIndoorMapPOI;
import com.google.android.gms.maps.GoogleMapOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The indoor map a script shows (JSMIndoorMap.showMap): the map of a building with the script's POIs. The map's
 * events (SDK ready, location and info window selected, action button) go to the current question's hook
 * q_indoormap_onevent_. The script's other map calls reach it as ScriptEvents (JSMEventID 11010 close, 11020 add POIs,
 * 11030 remove POIs, 11040 route, 11050 action button); 11000 (show) is handed to showMap by the app's event listener.
 */
public class FrmIndoorMap extends FrmModel implements IndoorMapView.OnIndoorMapEventsListener {

    private static final String TAG = "FRM_INDOOR_MAP";
    /**
     * Every route requested from this form uses this one travel mode.
     */
    private static final String TRAVEL_MODE = "walking";

    private FrameLayout mMapContainer;
    private IndoorMapView mIndoorMapView;
    private String mIndoorMapApiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_indoor_map);
        mMapContainer = findViewById(R.id.mapsLayoutContainer);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The six extras are passed by position to showMap's key, pois, floor, building,
            // bearing and zoom parameters. Without extras no map is built and mIndoorMapView stays
            // null.
            showMap(extras.getString(FrmMdcApp.KEY_INDOOR_MAP_ID), (ArrayList) extras.getSerializable(FrmMdcApp.KEY_INDOOR_MAP_MARKERS),
                    extras.getInt(FrmMdcApp.KEY_INDOOR_MAP_FLOOR), extras.getString(FrmMdcApp.KEY_INDOOR_MAP_MARKER_TEXT),
                    extras.getFloat(FrmMdcApp.KEY_INDOOR_MAP_MARKER_X), extras.getFloat(FrmMdcApp.KEY_INDOOR_MAP_MARKER_Y));
        }
        // Script events reach this form only from here until onDestroy; events posted earlier are
        // not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when registered means onDestroy does not depend on onCreate having
        // reached the register call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** The script's map calls (JSMIndoorMap), posted by the app's event listener. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptEvent(ScriptEvent event) {
        // The layout of params depends on the event id: a List in [0] for add and remove, origin
        // and destination in [0] and [1] for a route, and a String and two ints for the action
        // button.
        Object[] params = event.getParams();
        try {
            // Event ids not listed here fall through and are ignored.
            switch (event.getJsmEventID()) {
                case JSMEventID.EVENT_ID_JSMINDOORMAP_CLOSE_MAP:
                    finish();
                    break;
                case JSMEventID.EVENT_ID_JSMINDOORMAP_ADDPOI:
                    if (params[0] != null) mIndoorMapView.addLocations((List<JSIndoorMapPOI>) params[0]);
                    break;
                case JSMEventID.EVENT_ID_JSMINDOORMAP_REMOVEPOI:
                    if (params[0] != null) mIndoorMapView.removeLocations((List<JSIndoorMapPOI>) params[0]);
                    break;
                case JSMEventID.EVENT_ID_JSMINDOORMAP_SHOWROUTE:
                    JSIndoorMapPOI origin = (JSIndoorMapPOI) params[0];
                    JSIndoorMapPOI destination = (JSIndoorMapPOI) params[1];
                    // Without a destination no route is drawn; without an origin the route starts
                    // at the user's position.
                    if (destination == null) break;
                    if (origin == null) mIndoorMapView.setRouteFromUserPosition(TRAVEL_MODE, destination);
                    else mIndoorMapView.setRoute(TRAVEL_MODE, origin, destination);
                    break;
                case JSMEventID.EVENT_ID_JSMINDOORMAP_SHOWACTION:
                    // The int casts unbox Integers, so a value of another type throws and is
                    // caught below.
                    mIndoorMapView.showActionButton((String) params[0], (int) params[1], (int) params[2]);
                    break;
            }
        } catch (Exception e) {
            // A bad cast, too few params or an error in the view is logged here, and that one
            // event is dropped.
            Logger.e(e);
        }
    }

    /**
     * Shows the building at the floor, bearing and zoom given, with the POIs; a new API key makes a new map.
     */
    public void showMap(String indoorMapApiKey, ArrayList pois, int floor, String buildingId, float bearing, float zoom) {
        // String.valueOf turns a null key into "null" before the comparison. The first call always
        // creates the view. A later call with the same key keeps the view and only repositions it;
        // a different key removes the old view and adds a new one that fills the container.
        if (mIndoorMapView == null || !String.valueOf(indoorMapApiKey).equals(mIndoorMapApiKey)) {
            if (mIndoorMapView != null) mMapContainer.removeView(mIndoorMapView);
            mIndoorMapApiKey = indoorMapApiKey;
            mIndoorMapView = new IndoorMapView(this, new GoogleMapOptions(), indoorMapApiKey);
            mIndoorMapView.setOnEventsListener(this);
            mMapContainer.addView(mIndoorMapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mIndoorMapView.setBuildingId(buildingId);
        mIndoorMapView.setFloor(floor);
        mIndoorMapView.setBearing(bearing);
        mIndoorMapView.setZoom(zoom);
        // Clearing first makes the given POIs replace the previous set instead of adding to it;
        // null pois leaves the map with no locations.
        mIndoorMapView.clearLocations();
        if (pois != null) mIndoorMapView.addLocations((List<JSIndoorMapPOI>) pois);
        // Camera placement comes last, after building, floor, bearing, zoom and POIs have been
        // set.
        mIndoorMapView.setMapPositionToBuilding(buildingId, floor, bearing, zoom);
    }

    private void fireScriptEvent(String eventType, JSIndoorMapPOI poi) {
        Question question = AppDataCollection.getInstance().getCurrentQuestion();
        // With no current question the map event is dropped without any log.
        if (question == null) return;
        AppDataCollectionScript.getInstance().indoorMapEvent(question.getIdd(), poi, eventType, new JSReturnCallBack() {
            @Override
            public void onReturn(int result, boolean success) {
                Logger.d(TAG, "q_indoormap_onevent_" + question.getIdd() + " " + eventType + ": " + result);
            }

            @Override
            public void onError(String error) {
                Logger.e(TAG, "q_indoormap_onevent_" + question.getIdd() + " " + eventType + ": " + error);
            }
        });
    }

    @Override
    public void onSdkReady(boolean hasSuccess) {
        // The SDK result chooses between SDK_READY and SDK_ERROR, with no POI.
        fireScriptEvent(hasSuccess ? "SDK_READY" : "SDK_ERROR", null);
    }

    @Override
    public boolean onLocationSelected(JSIndoorMapPOI poi) {
        fireScriptEvent("LOCATION_SELECTED", poi);
        return false;
    }

    @Override
    public void onLocationInfoWindowSelected(JSIndoorMapPOI poi) {
        fireScriptEvent("INFO_WINDOW_SELECTED", poi);
    }

    @Override
    public void onActionButtonSelected() {
        fireScriptEvent("ACTION_BUTTON_SELECTED", null);
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }
}
