package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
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
		// The HTML color string is passed on without checks; parsing and validating it is left to
		// the event listener.
		fireJSMEvent(1280, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetPrimaryColor() {
		// Setting an empty color is how a reset is expressed; the listener handling event 1280
		// decides what an empty value means.
		setPrimaryColor("");
	}
	
	@JavascriptInterface
	public void setAccentColor(String htmlColor) {
		fireJSMEvent(1281, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAccentColor() {
		setAccentColor("");
	}
	
	@JavascriptInterface
	public void setToolbarForegroundColor(String htmlColor) {
		fireJSMEvent(1300, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetToolbarForegroundColor() {
		setToolbarForegroundColor("");
	}
	
	@JavascriptInterface
	public void setAppBarBackgroundColor(String htmlColor) {
		fireJSMEvent(1290, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarBackgroundColor() {
		setAppBarBackgroundColor("");
	}
	
	@JavascriptInterface
	public void setAppBarSelectedButtonColor(String htmlColor) {
		fireJSMEvent(1291, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarSelectedButtonColor() {
		setAppBarSelectedButtonColor("");
	}
	
	@JavascriptInterface
	public void setAppBarUnselectedButtonColor(String htmlColor) {
		fireJSMEvent(1292, null, htmlColor );
	}
	
	@JavascriptInterface
	public void resetAppBarUnselectedButtonColor() {
		setAppBarUnselectedButtonColor("");
	}
	
	@JavascriptInterface
	public void resetAppBarColors() {
		// Resets only the three app bar colors; the primary, accent and toolbar foreground colors
		// stay as they are.
		resetAppBarBackgroundColor();
		resetAppBarSelectedButtonColor();
		resetAppBarUnselectedButtonColor();
	}
	
	/**
	 * Name used to identify this module.
	 */
	public static final String getName() {
		return "JSMUiColor";
	}

}
