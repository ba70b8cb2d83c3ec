/*
 * Exposes color setters and resetters to page scripts through the WebView JavaScript bridge,
 * turning each call into a JSM event for the listener passed to the constructor. Each setter fires
 * one event carrying the script's color string unchanged, with no parsing or checks here. Each
 * reset method calls its matching setter with an empty string, so resets travel the same event
 * path as sets. Because every event is fired without a synchronization callback, all calls return
 * at once rather than waiting for the interface to update.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

/**
 * Class JSM For color
 * 
 */
public class JSMUiColor extends AJSM {
	
	//
	// Class constructor
	//
	public JSMUiColor(JSEvaluator pJSEvaluator, FrmMdcApp pFrmMdcApp, JSMEventListener pListener) {
		super(pJSEvaluator, pFrmMdcApp, pListener);
	}

	@JavascriptInterface
	public void setPrimaryColor(String htmlColor) {
		// The null argument means no synchronization callback, so the script continues before the
		// color is applied.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_PRIMARY_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetPrimaryColor() {
		// Reuses the setter, so a reset raises the same event ID as a set and differs only in
		// carrying an empty string.
		setPrimaryColor("");
	}
	
	@JavascriptInterface
	public void setAccentColor(String htmlColor) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_ACCENT_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAccentColor() {
		setAccentColor("");
	}
	
	@JavascriptInterface
	public void setToolbarForegroundColor(String htmlColor) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_TOOLBAR_FOREGROUND_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetToolbarForegroundColor() {
		setToolbarForegroundColor("");
	}
	
	@JavascriptInterface
	public void setAppBarBackgroundColor(String htmlColor) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_BACKGROUND_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarBackgroundColor() {
		setAppBarBackgroundColor("");
	}
	
	@JavascriptInterface
	public void setAppBarSelectedButtonColor(String htmlColor) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_SELECTED_BUTTON_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarSelectedButtonColor() {
		setAppBarSelectedButtonColor("");
	}
	
	@JavascriptInterface
	public void setAppBarUnselectedButtonColor(String htmlColor) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_UNSELECTED_BUTTON_COLOR, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarUnselectedButtonColor() {
		setAppBarUnselectedButtonColor("");
	}
	
	@JavascriptInterface
	public void resetAppBarColors() {
		// Fires three separate app bar events in this order; the primary, accent and toolbar
		// foreground colors are left as they are.
		resetAppBarBackgroundColor();
		resetAppBarSelectedButtonColor();
		resetAppBarUnselectedButtonColor();
	}
	
	public static final String getName() {
		return "JSMUiColor";
	}

}
