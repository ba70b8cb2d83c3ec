package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

/**
 * Test module for development and debugging purposes.
 * <p>
 * This module provides simple test utilities that can be used during development
 * to verify module registration and basic JavaScript-to-Java communication.
 * <p>
 * This module is primarily intended for:
 * <ul>
 *   <li>Development and debugging</li>
 *   <li>Testing module registration</li>
 *   <li>Verifying JavaScript interface functionality</li>
 * </ul>
 *
 */
public class JSMTest extends AJSM {
	
	public JSMTest(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}
	
	/**
	 * Shows msg in a dialog. When the positive button is pressed, it calls the script function
	 * MDCCallback with the quoted callback id, the current question's idd and the fixed arguments
	 * "1" and "2".
	 */
	@JavascriptInterface
	public void message(String msg, String cbName) {
		final FrmMdcApp frmMdcApp = super.getFrmMdcApp();
		final String callbackUid = cbName;

		// Show the dialog on the UI thread and call back the script when confirmed
		frmMdcApp.runOnUiThread(()->frmMdcApp.showDialog(msg, "ok", new MessageDialog.DialogCallback() {
			@Override
			public void onPositiveButton(String message) {
				// A null or blank callback name makes the dialog purely informational, and no
				// script call is made.
				if (callbackUid != null && !StringUtils.trim(callbackUid).isEmpty()) {
					JSEvaluator jsEvaluator = getEvaluator();
					if (jsEvaluator != null) {
						// The id is wrapped in single quotes so the script receives it as a string
						// literal.
						jsEvaluator.callFunction("MDCCallback", null, "'" + callbackUid + "'", String.valueOf(AppDataCollection.getInstance().getCurrentQuestion().getIdd()), "1", "2");
					}
				}
			}
		}));
	}

	public final static String getName() {
		return "JSMTest";
	}
}
