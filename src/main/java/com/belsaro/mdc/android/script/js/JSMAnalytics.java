package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belsaro.mdc.android.advancedfeatures.analytics.FacebookAnalyticsManager;
import com.belsaro.mdc.android.advancedfeatures.analytics.GoogleAnalytics;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.io.Serializable;
import java.util.Map;

/**
 * Script bridge for Facebook and Firebase analytics events.
 */
public class JSMAnalytics extends AJSM {

    public JSMAnalytics(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(jsEvaluator, frmMdcApp, listener);
    }

    /**
     * Facebook Log Event
     * Send an event to Facebook with a name or a Gtin Value
     * @param eventName name or Gtin value
     */
    @JavascriptInterface
    public void fbLogEvent(String eventName) {
        FacebookAnalyticsManager.getInstance().logEvent(eventName);
    }

    /**
     * Facebook Log Event
     * Send an event to Facebook with a name or a Gtin Value
     * @param eventName name or Gtin value
     * @param valueToSum double
     */
    @JavascriptInterface
    public void fbLogEvent(String eventName, String valueToSum) {
        FacebookAnalyticsManager.getInstance().logEvent(eventName, valueToSum);
    }

    @JavascriptInterface
    public void gaLogEvent(String event, String params){
        Logger.d("Firebase Analytics - gaLogEvent");
        try{
            // The JSON object is parsed into a plain map, so numbers come out as Double; malformed
            // JSON is reported to the script console rather than thrown.
            Map<String, Serializable> paramsTable = new Gson().fromJson(params, Map.class);
            GoogleAnalytics.getInstance().logEvent(event, paramsTable);
        } catch (Exception ex) {
            printJsException(getName(), "gaLogEvent(String eventType, String jsonMapParams)", ex);
            Logger.e(ex);
        }
    } // end gaLogEvent

    @JavascriptInterface
    public void gaSetCurrentScreen(String pageName){
        Logger.d("Firebase Analytics - gaSetCurrentScreen");
        // Not wrapped in try/catch like the other calls, so an exception here reaches the script
        // bridge.
        GoogleAnalytics.getInstance().setCurrentScreen(getFrmMdcApp(), pageName);
    } // gaSetCurrentScreen

    @JavascriptInterface
    public void gaSetUserId(String id){
        Logger.d("Firebase Analytics - gaSetUserId");
        try {
            GoogleAnalytics.getInstance().setUserId(id);
        } catch (Exception ex) {
            printJsException(getName(), "gaSetUserId(String userId)", ex);
            Logger.e(ex);
        }
    } // end gaSetUserId

    @JavascriptInterface
    public void gaSetUserProperty(String name, String value){
        Logger.d("Firebase Analytics - gaSetUserProperty");
        try {
            GoogleAnalytics.getInstance().setUserProperty(name, value);
        } catch (Exception ex) {
            printJsException(getName(), "gaSetUserProperty(String name, String value)", ex);
            Logger.e(ex);
        }
    } // end gaSetUserProperty

    /**
     * Return the script main js class name
     *
     * @return script main js class name
     */
    public final static String getName() {
        // Used as the class name in console messages; it must match the name the object is exposed
        // under.
        return "JSMAnalytics";
    } // end getName

} // end JSMAnalytics
