package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

/**
 * Provides synchronization and live data subscription functionality.
 * <p>
 * Synchronization Modes:
 * <ul>
 *   <li><b>Single Execution:</b> startSync() or startSync(0)</li>
 *   <li><b>Repeated Execution:</b> startSync(seconds)</li>
 *   <li><b>Live Data:</b> startLiveData(seconds) / stopLiveData()</li>
 * </ul>
 *
 */
public class JSMSync extends AJSM {

	public JSMSync(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * Starts a single synchronization.
	 */	
	@JavascriptInterface
	public void startSync() {
		this.startSync(0);
	}

	/**
	 * Starts a synchronization.
	 *
	 * @param execPeriodSec Time interval in seconds for repeated execution (0: execute once)
	 */
	@JavascriptInterface
	public void startSync(int execPeriodSec) {
		// execPeriodSec is not checked here and goes unchanged to the event listener. 0 requests a
		// single run.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMSYNC_START_SYNC, null, execPeriodSec);
	}

	/**
	 * Start live data subscription.
	 * @param execPeriodSec execution period in seconds
	 */
	@JavascriptInterface
	public void startLiveData(int execPeriodSec) {
		// The period goes unchanged to the listener, as in startSync.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMSYNC_START_LIVE_DATA, null, execPeriodSec);
	}

	/**
	 * Stop live data subscription.
	 */
	@JavascriptInterface
	public void stopLiveData() {
		// Stopping carries no period; the event ID alone is enough.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMSYNC_STOP_LIVE_DATA, null);
	}

	public final static String getName() {
		return "JSMSync";
	}
}
