/*
 * Exposes beacon controls to JavaScript through @JavascriptInterface methods that delegate to the
 * AppBeacon singleton, which holds all beacon state shared between calls. The legacy entry points
 * only write a deprecation warning to the script console and logcat and change nothing. Getters
 * turn AppBeacon's MdcBeacon data into pretty-printed Gson JSON strings. The show* methods open no
 * screen themselves: they fire EVENT_ID_JSMBEACON_SHOW_SETTING with a FrmBeaconSetting type and
 * its arguments, and the listener given to the constructor does the UI work. Scripts must call
 * setBeaconEnabled(true) before any gated call has an effect.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.gui.FrmBeaconSetting;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSBeacon;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Script bridge for beacon features; every call behind checkBeacon returns early with an empty or
 * false result while the beacon system (the master switch) is disabled.
 */
public class JSMBeacon extends AJSM {

    /**
     * The listener passed here is the only receiver of the show-setting events fired below; if it
     * is null, fireJSMEvent drops them.
     */
    public JSMBeacon(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(jsEvaluator, frmMdcApp, listener);
    }

    /**
     * Check if the beacon system can be used
     *
     * @return true when the beacon system is enabled
     */
    private boolean checkBeacon() {
        // The flag is read fresh on every call, so a change made through setBeaconEnabled applies
        // to the very next gated call.
        if (AppBeacon.getInstance().isBeaconEnabled()) return true;
        Logger.d("Unable to use beacons, beacon sytem is disabled.");
        return false;
    } // end checkBeacon

// ------------------------------------------------------------------------------------

    @JavascriptInterface
    @Deprecated
    public void startAdvertising(boolean autoStartWhenMdcStartApp) {
        // The argument is ignored; the only effect is a WARNING line in the script console plus a
        // logcat warning.
        printJsDeprecated(getName(), "startAdvertising(boolean autoStartWhenMdcStart) Replaced by: setBeaconEnabled(boolean enabled)");
    } // start

    @JavascriptInterface
    public void startScanning() {
        // Not annotated @Deprecated, yet it behaves like the other legacy stubs and starts no
        // scanning.
        printJsDeprecated(getName(), "startScanning() Replaced by: setBeaconEnabled(boolean enabled)");
    } // start

    @JavascriptInterface
    public void stopScanning() {
        printJsDeprecated(getName(), "stopScanning() Replaced by: setBeaconEnabled(boolean enabled)");
    } // stop

    @JavascriptInterface
    @Deprecated
    public void startAdvertising() {
        printJsDeprecated(getName(), "startAdvertising() Replaced by: setBeaconEnabled(boolean enabled)");
    } // start

    @JavascriptInterface
    @Deprecated
    public void stopAdvertising() {
        printJsDeprecated(getName(), "stopAdvertising() Replaced by: setBeaconEnabled(boolean enabled)");
    } // stop

    @JavascriptInterface
    @Deprecated
    public void setAutoStartWhenMdcStart(boolean autoStartWhenMdcStartApp) {
        printJsDeprecated(getName(), "setAutoStartWhenMdcStart() is automatically determinated");
    } // setAutoStartWhenMdcStart

    @JavascriptInterface
    public void setRegion(String uuid, String major, String minor) {
        // The three ids are dropped, not forwarded to setEventRegion; scripts must call
        // setEventRegion themselves.
        printJsDeprecated(getName(), "setRegion(String id1, String id2, String id3)  Replaced by: setEventRegion(String id1, String id2, String id3)");
    }

    @JavascriptInterface
    public void setBackgroundScanPeriod(long backgroundScanPeriod) {
        // Logs only; the period value is discarded.
        printJsDeprecated(getName(), "setBackgroundScanPeriod(long period) has no effect");
    }

    @JavascriptInterface
    public void setForegroundScanPeriod(long backgroundScanPeriod) {
        printJsDeprecated(getName(), "setForegroundScanPeriod(long period) has no effect");
    }

    @JavascriptInterface
    public void setBeaconMaxAge(long maxAge) {
        printJsDeprecated(getName(), "setBeaconMaxAge(long age) has no effect");
    }

    @JavascriptInterface
    public void setBeaconMinDistanceToChange(double minDistanceToChangeFromImmediateToNear){
        printJsDeprecated(getName(), "setBeaconMinDistanceToChange(double distance) has no effect");
    } // setBeaconMinDistanceToChange

// ------------------------------------------------------------------------------------

    @JavascriptInterface
    public void setBeaconEnabled(boolean enabled) {
        // Not gated by checkBeacon because this is the switch itself; without this, a disabled
        // system could never be turned back on from script.
        AppBeacon.getInstance().setBeaconEnabled(enabled);
    }

    @JavascriptInterface
    public boolean isBeaconEnabled() {
        // Ungated for the same reason; it returns the same value checkBeacon tests.
        return AppBeacon.getInstance().isBeaconEnabled();
    }

    @JavascriptInterface
    public void setEventBeaconEnabled(boolean enabled) {
        // When the system is disabled the call returns silently; the script gets no signal beyond
        // a debug log line.
        if(!checkBeacon()) return;
        AppBeacon.getInstance().setEventBeaconEnabled(enabled);
    }

    @JavascriptInterface
    public boolean isEventBeaconEnabled() {
        if(!checkBeacon()) return false;
        return AppBeacon.getInstance().isEventBeaconEnabled();
    }

    @JavascriptInterface
    public void setEventRegion(String id1, String id2, String domain) {
        if(!checkBeacon()) return;
        AppBeacon.getInstance().setEventRegion(id1, id2, domain);
    }

    @JavascriptInterface
    public void clearEventBeaconList() {
        if(!checkBeacon()) return;
        AppBeacon.getInstance().clearEventBeaconList();
    }

    @JavascriptInterface
    public String getEventBeaconList() {
        // Three results are possible: disabled gives "", a null list from AppBeacon also gives "",
        // and an empty collection gives "[]", so scripts cannot tell the first two apart.
        if(!checkBeacon()) return "";

        String result = "";

        Collection<MdcBeacon> mdcBeacons = AppBeacon.getInstance().getEventBeaconList();
        if(mdcBeacons != null) {
            // Each MdcBeacon is wrapped in a JSBeacon, so the JSON shows the JSBeacon fields
            // rather than the model's.
            Collection<JSBeacon> beaconList = new ArrayList<>();
            for (MdcBeacon beacon : mdcBeacons) {
                beaconList.add(new JSBeacon(beacon));
            }

            // Pretty printing makes the output span several lines; scripts should JSON.parse it
            // rather than compare strings.
            result = new GsonBuilder().setPrettyPrinting().create().toJson(beaconList);
        }

        return result;
    }

    @JavascriptInterface
    public void setAlarmBeaconEnabled(boolean enabled) {
        if(!checkBeacon()) return;
        AppBeacon.getInstance().setAlarmBeaconEnabled(enabled);
    }

    @JavascriptInterface
    public boolean isAlarmBeaconEnabled() {
        if(!checkBeacon()) return false;
        return AppBeacon.getInstance().isAlarmBeaconEnable();
    }

    @JavascriptInterface
    public void setAlarmBeacon(String id1, String id2, String domain) {
        if(!checkBeacon()) return;
        AppBeacon.getInstance().setAlarmBeacon(id1, id2, domain);
    }

    @JavascriptInterface
    public String getAlarmBeacon(String id1, String id2, String domain) {
        if(!checkBeacon()) return "";
        MdcBeacon mdcBeacon = AppBeacon.getInstance().getAlarmBeacon();
        // Gson serializes a null beacon as the string "null", which differs from the "" returned
        // when the system is disabled.
        return new GsonBuilder().setPrettyPrinting().create().toJson(mdcBeacon);
    }

    @JavascriptInterface
    public boolean setDistanceBeaconEnabled(boolean enabled) {
        if(!checkBeacon()) return false;
        // AppBeacon's own boolean is passed back, so false can mean either a disabled system or a
        // refusal from AppBeacon.
        return AppBeacon.getInstance().setDistanceBeaconEnabled(enabled);
    }

    @JavascriptInterface
    public boolean isDistanceBeaconEnabled() {
        if(!checkBeacon()) return false;
        return AppBeacon.getInstance().isDistanceBeaconEnabled();
    }

    @JavascriptInterface
    public void setDistanceBeacon(String id1, String id2, String domain) {
        if(!checkBeacon()) return;
        AppBeacon.getInstance().setDistanceBeacon(id1, id2, domain);
    }

    @JavascriptInterface
    public String getDistanceBeacon() {
        if(!checkBeacon()) return "";
        MdcBeacon mdcBeacon = AppBeacon.getInstance().getDistanceBeacon();
        return new GsonBuilder().setPrettyPrinting().create().toJson(mdcBeacon);
    }

    @JavascriptInterface
    public boolean showDistanceBeaconCalibration() {
        if(!checkBeacon()) return false;
        MdcBeacon mdcBeacon = AppBeacon.getInstance().getDistanceBeacon();
        // id3 of the stored distance beacon serves as the domain in the event payload.
        String id1 = mdcBeacon.getId1();
        String id2 = mdcBeacon.getId2();
        String domain = mdcBeacon.getId3();

        // All three ids must be non-empty; for example, id1 "A", id2 "" and domain "D" returns
        // false and fires nothing.
        if(id1.isEmpty() || id2.isEmpty() || domain.isEmpty()){
            return false;
        }else{
            // beacon event (7000), start distance calibration (1)
            fireJSMEvent(JSMEventID.EVENT_ID_JSMBEACON_SHOW_SETTING, null, FrmBeaconSetting.TYPE_CALIBRATE_DISTANCE, id1, id2, domain);
            // True only means the event went to fireJSMEvent; it does not confirm that the
            // calibration screen opened.
            return true;
        }
    }

    @JavascriptInterface
    public boolean showDistanceBeaconSetSensibility() {
        if(!checkBeacon()) return false;
        MdcBeacon mdcBeacon = AppBeacon.getInstance().getDistanceBeacon();
        String id1 = mdcBeacon.getId1();
        String id2 = mdcBeacon.getId2();
        String domain = mdcBeacon.getId3();

        // The ids are only checked here; unlike calibration, the event carries just the setting
        // type.
        if(id1.isEmpty() || id2.isEmpty() || domain.isEmpty()){
            return false;
        }else{
            // beacon event (7000), start setting distance sensibility (2)
            fireJSMEvent(JSMEventID.EVENT_ID_JSMBEACON_SHOW_SETTING, null, FrmBeaconSetting.TYPE_SENSIBILITY);
            return true;
        }
    }

    @JavascriptInterface
    public void showDistanceBeaconRegister(boolean update) {
        // No id check is made, since registering is what supplies the ids; the update flag is
        // forwarded as the event's second value.
        if(!checkBeacon()) return;
        // beacon event (7000), start distance register (3)
        fireJSMEvent(JSMEventID.EVENT_ID_JSMBEACON_SHOW_SETTING, null, FrmBeaconSetting.TYPE_REGISTER, update);
    }

    @JavascriptInterface
    public boolean setLocationBeaconEnabled(boolean enabled) {
        if(!checkBeacon()) return false;
        return AppBeacon.getInstance().setLocationBeaconEnabled(enabled);
    }

    @JavascriptInterface
    public boolean isLocationBeaconEnabled() {
        if(!checkBeacon()) return false;
        return AppBeacon.getInstance().isLocationBeaconEnabled();
    }

    @JavascriptInterface
    public void setLocationBeacon(String id1, String id2) {
        if(!checkBeacon()) return;
        // Location beacons take two ids and no domain.
        AppBeacon.getInstance().setLocationBeacon(id1, id2);
    }

    @JavascriptInterface
    public String getLocationBeacon() {
        if(!checkBeacon()) return "";
        MdcBeacon mdcBeacon = AppBeacon.getInstance().getLocationBeacon();
        return new GsonBuilder().setPrettyPrinting().create().toJson(mdcBeacon);
    }

    @JavascriptInterface
    public void showLocationBeaconCalibration(String edit_text_mac, String edit_text_serial, String edit_text_domain) {
        // The script-supplied values are forwarded as given, with none of the empty checks the
        // distance methods make.
        if(!checkBeacon()) return;
        // beacon event (7000), start location beacon registration (10)
        fireJSMEvent(JSMEventID.EVENT_ID_JSMBEACON_SHOW_SETTING, null, FrmBeaconSetting.TYPE_CALIBRATE_LOCATION, edit_text_mac, edit_text_serial, edit_text_domain);
    }

    /**
     * Return the script main js class name
     *
     * @return script main js class name
     */
    public final static String getName() {
        // Used as the class name in console and log messages written by this class.
        return "JSMBeacon";
    } // end getName

} // end JSMBeacon
