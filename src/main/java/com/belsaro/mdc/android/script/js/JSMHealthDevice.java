/*
 * Lets JavaScript request a connection to a health device by firing one JSM event that carries the
 * serial, timeout and data-change interval. The event listener does the connecting. The class
 * itself keeps only the interval that scripts set beforehand.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPlethystogram;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPulseOsPi;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.util.List;

public class JSMHealthDevice extends AJSM {

    // ---------------------------- JSMHealthDevice.EVENT
    public static final String EVENT_TYPE_ON_ERROR = "ON_ERROR"; // Error on ble connection
    public static final String EVENT_TYPE_ON_CONNECTED = "ON_CONNECTED"; // Device connected
    public static final String EVENT_TYPE_ON_DISCONNECTED = "ON_DISCONNECTED"; // Device disconnected
    public static final String EVENT_TYPE_ON_SCAN_TIMEOUT = "ON_SCAN_TIMEOUT"; // If a scan time out occurred
    public static final String EVENT_TYPE_ON_DATA_CAHANGED = "ON_DATA_CHANGED"; // On data changed
    public static final String DEVICE_MODEL_OXY_ADF_B06 = "OXY_ADF_B06";

    // ---------------------------- Variables
    private Ble_ADF_B06 Ble_ADF_B06; // Ble handler


    /**
     * Lower bound for the interval between data-change events.
     */
    private static final int MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS = 500;
    private int mOnDataChangeEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;

    /* Constructor */
    public JSMHealthDevice(JSEvaluator evaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(evaluator, frmMdcApp, listener);
    }

    // Sets the time in milliseconds between successive EVENT_TYPE_ON_DATA_CHANGE events (minimum 500).
    @JavascriptInterface
    public void setOnDataChangeEventTriggerMillis(int milliseconds){
        // Values below the floor are raised to it. For example, 200 becomes 500 and 1000 stays
        // 1000; zero and negative values also become 500.
        mOnDataChangeEventTriggerMillis = milliseconds;
        if(milliseconds < MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS) mOnDataChangeEventTriggerMillis = MIN_ON_DATA_CHANGE_EVENT_TRIGGER_MILLIS;
    }


    @JavascriptInterface
    public void connectDevice(String deviceSN, int timeoutSeconds){
        // The interval is passed by value at call time, so setting it after this call does not
        // change the request already fired. timeoutSeconds is forwarded unchecked.
        fireJSMEvent(JSMEventID.EVENT_ID_JSMHEALTHDEVICE_CONNECT, null, deviceSN, timeoutSeconds, mOnDataChangeEventTriggerMillis);
    }



    /* GETTER method */
    public static final String getName(){
        // Used as the module label.
        return JSMHealthDevice.class.getSimpleName();
    }



    /**
     * Holds two lists, one of each device record type, filled through the setters.
     */
    public static class OxyData{
        List<OxyPlethystogram> plethystogramList;
        List<OxyPulseOsPi> pulseOsPisList;

        public void setPlethystogramList(List<OxyPlethystogram> plethystogramList) {
            this.plethystogramList = plethystogramList;
        }

        public void setPulseOsPisList(List<OxyPulseOsPi> pulseOsPisList) {
            this.pulseOsPisList = pulseOsPisList;
        }
    }
}
