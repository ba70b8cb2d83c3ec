/*
 * Turns JavaScript indoor-map calls into JSM events. Each method decodes its JSON or colour
 * arguments and fires one event with the decoded values, leaving the map work to the event
 * listener. JSON parse failures are reported to the script, but the event still fires with null in
 * place of what failed to parse. showAction is the exception: it fires nothing when a colour
 * cannot be parsed.
 */
package com.belsaro.mdc.android.script.js;

import android.graphics.Color;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSIndoorMapPOI;

import java.util.List;

public class JSMIndoorMap extends AJSM {


    /**
     * CONSTRUCTOR
     */
    public JSMIndoorMap(JSEvaluator evaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(evaluator, frmMdcApp, listener);
    }


    @JavascriptInterface
    public void showMap(String indoorMapApiKey, String jsonPOIList, int floor, String buildingId, float bearing, float zoom) {
        List<JSIndoorMapPOI> poiList = null;
        try{
            // The TypeToken supplies the generic List type that erasure would otherwise lose. If
            // parsing fails, poiList stays null and the event still fires.
            poiList = new Gson().fromJson(jsonPOIList, new TypeToken<List<JSIndoorMapPOI>>(){}.getType());
        }catch (Exception e){
            printJsException(JSMIndoorMap.this.getName(), "showMap(String indoorMapApiKey, String jsonPOIList, int floor, String buildingId, int bearing, int zoom)", e);
        }

        // bearing and zoom are forwarded as floats, unchanged.
        fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_SHOW_MAP, null, indoorMapApiKey, poiList, floor, buildingId, bearing, zoom);
    }
    @JavascriptInterface
    public void closeMap() {
        fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_CLOSE_MAP, null);
    }

    @JavascriptInterface
    public void removePOIs(String jsonPOIList) {
        List<JSIndoorMapPOI> poiList = null;
        try{
            // Same parsing as showMap; on failure the event carries a null list.
            poiList = new Gson().fromJson(jsonPOIList, new TypeToken<List<JSIndoorMapPOI>>(){}.getType());
        }catch (Exception e){
            printJsException(JSMIndoorMap.this.getName(), "removePOIs(String jsonPOIList)", e);
        }

        fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_REMOVEPOI, null, poiList);
    }

    @JavascriptInterface
    public void addPOIs(String jsonPOIList) {
        List<JSIndoorMapPOI> poiList = null;
        try{
            // Same parsing as showMap; on failure the event carries a null list.
            poiList = new Gson().fromJson(jsonPOIList, new TypeToken<List<JSIndoorMapPOI>>(){}.getType());
        }catch (Exception e){
            printJsException(JSMIndoorMap.this.getName(), "addPOIs(String jsonPOIList)", e);
        }

        fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_ADDPOI, null, poiList);
    }

    @JavascriptInterface
    public void showRoute(String jsonOriginPOI, String jsonDestinationPOI) {
        JSIndoorMapPOI originPOI = null;
        JSIndoorMapPOI destinationPOI = null;
        try{
            // An empty origin is left null
            if(jsonOriginPOI.isEmpty() == false){
                originPOI = new Gson().fromJson(jsonOriginPOI, JSIndoorMapPOI.class);
            }
            // The destination has no empty check; Gson yields null for empty input, so the event
            // then gets a null destination.
            destinationPOI = new Gson().fromJson(jsonDestinationPOI, JSIndoorMapPOI.class);

        }catch (Exception e){
            printJsException(JSMIndoorMap.this.getName(), "showRoute(String jsonOriginPOI, String jsonDestinationPOI)", e);
        }

        fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_SHOWROUTE, null, originPOI, destinationPOI);
    }

    @JavascriptInterface
    public void showAction(String text, String backgroundColor, String textColor) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". For example,
            // "#FF0000" gives opaque red. An unparsable value throws, and no event fires.
            int backgroundColorInt = Color.parseColor(backgroundColor);
            int textColorInt = Color.parseColor(textColor);
            fireJSMEvent(JSMEventID.EVENT_ID_JSMINDOORMAP_SHOWACTION, null, text, backgroundColorInt, textColorInt);
        } catch (Exception e) {
            printJsException(JSMIndoorMap.this.getName(), "showAction(String text, String bgColor, String fgColor)", e);
        }
    }


    /* GETTER method */
    public static final String getName(){
        // Used as the module label.
        return JSMIndoorMap.class.getSimpleName();
    }
}
