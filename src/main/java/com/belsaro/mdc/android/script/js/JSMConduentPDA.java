/*
 * Bridges a web page's JavaScript to a PDA reached through ConduentPDAManager. connectDevice must
 * run first: it builds the manager and a listener, and the listener turns each connection change,
 * incoming data and error into one JSM callback event. Until a manager exists, the three request
 * methods return without doing anything. Each request wraps a message id and a function name in a
 * PDAMessage, which Gson turns into the JSON string passed to sendData.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.advancedfeatures.pda.ConduentPDAListener;
import com.belsaro.mdc.android.advancedfeatures.pda.ConduentPDAManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.util.Date;
import java.util.Map;

public class JSMConduentPDA extends AJSM {

	private static final String PDA_EVENT_TYPE_CONNECTED    = "CONNECTED";
	private static final String PDA_EVENT_TYPE_DISCONNECTED = "DISCONNECTED";
	private static final String PDA_EVENT_TYPE_ERROR        = "ERROR";
	private static final String PDA_EVENT_TYPE_READ_DATA    = "READ_DATA";

	// Pda Message Objects
	private static final String PDA_FUNCTION_LIST_TYPE = "list_type";
	private static final String PDA_FUNCTION_FILL      = "fill";
	private static final String PDA_FUNCTION_RESULT    = "result";

	private static final String PDA_MESSAGE_API   = "1.0";
	private static final String PDA_MESSAGE_OBJ   = "fine";

	/**
	 * Gson writes these fields by name as the JSON sent to the device. Fields left null, such as
	 * data on the list_type and result requests, are left out of the JSON by Gson's default
	 * settings.
	 */
	private static class PDAMessage {
		private final String api;
		private final String obj;
		private final int msgid;
		private final String date;
		private final String func;
		private Map<String,Object> data;
		private String status;
		private String message;
		/**
		 * The api and obj fields are fixed for every message, so callers supply only the id, the
		 * time text and the function.
		 */
		public PDAMessage(int msgid, String date, String func){
			api = PDA_MESSAGE_API;
			obj = PDA_MESSAGE_OBJ;
			this.msgid = msgid;
			this.date = date;
			this.func = func;
		}
		public Map<String, Object> getData() {
			return data;
		}
		public void setData(Map<String, Object> data) {
			this.data = data;
		}
		public String getStatus() {
			return status;
		}
		public String getMessage() {
			return message;
		}

	}
	
	public JSMConduentPDA(JSEvaluator evaluator, FrmMdcApp activity, JSMEventListener jsmEventListener) {
		super(evaluator, activity, jsmEventListener);
	}

	/**
	 * Holds the one active manager, or null before the first connectDevice; each request method
	 * checks it first.
	 */
	ConduentPDAManager mPdaManager;

	/**
	 * Calling this again disconnects the current manager before replacing it, so only the newest
	 * connection is held.
	 */
	@JavascriptInterface public void connectDevice(){
		if(mPdaManager!=null){
			mPdaManager.disconnect();
		}
		// The device name is read from the "printerid" config entry at each connect, so a changed
		// value takes effect on the next call.
		String btDeviceName = AppConfig.getInstance().getStringValue("printerid");
		mPdaManager = new ConduentPDAManager(btDeviceName);
		mPdaManager.setPDAListener(new ConduentPDAListener() {
			@Override public void onConnect() {
				Logger.d("PDA: onConnect");
				sendEvent(PDA_EVENT_TYPE_CONNECTED, null);
			}
			@Override public void onDisconnect() {
				Logger.d("PDA: onDisconnect");
				sendEvent(PDA_EVENT_TYPE_DISCONNECTED, null);
			}
			@Override
			public void onReadData(String data) {
				Logger.d("PDA: " + data);
				sendEvent(PDA_EVENT_TYPE_READ_DATA, data);
			}
			@Override
			public void onErrorBtUnsupported() {
				Logger.d("PDA: onErrorBtUnsupported");
				// Errors all use the ERROR status, and the name of the callback goes in the data
				// field so the script can tell them apart.
				sendEvent(PDA_EVENT_TYPE_ERROR, "onErrorBtUnsupported");
			}
			@Override public void onErrorBtIsOff() {
				Logger.d("PDA: onErrorBtIsOff");
				sendEvent(PDA_EVENT_TYPE_ERROR, "onErrorBtIsOff");
			}
			@Override public void onErrorBtPrinterNotFound(String printerName) {
				Logger.d("PDA: onErrorBtPrinterNotFound");
				sendEvent(PDA_EVENT_TYPE_ERROR, "onErrorBtPrinterNotFound");
			}
			@Override public void onErrorBtPrinterIsOff() {
				Logger.d("PDA: onErrorBtPrinterIsOff");
				sendEvent(PDA_EVENT_TYPE_ERROR, "onErrorBtPrinterIsOff");
			}
			@Override public void onErrorBtPrinterNotConnected() {
				Logger.d("PDA: onErrorBtPrinterNotConnected");
				sendEvent(PDA_EVENT_TYPE_ERROR, "onErrorBtPrinterNotConnected");
			}
		});
		mPdaManager.connect();
	}

	@JavascriptInterface public void disconnect() {
		if(mPdaManager==null){
			return;
		}
		mPdaManager.disconnect();
	}

	@JavascriptInterface public void getSanctionsList(int msgid){
		if(mPdaManager==null){
			return;
		}
		Gson gson = new Gson();
		// The date is sent as Date.toString() text, in local time with a zone name, not as an
		// epoch number or ISO string.
		Date datetime = new Date();
		PDAMessage pdaMsg = new PDAMessage(msgid, datetime.toString(), PDA_FUNCTION_LIST_TYPE);
		String msgStr = gson.toJson(pdaMsg);
		mPdaManager.sendData(msgStr);

	}

	@JavascriptInterface public void newSanction(int msgid, String jsonData){
		if(mPdaManager==null){
			return;
		}
		
		Gson gson = new Gson();
		Date datetime = new Date();
		PDAMessage pdaMsg = new PDAMessage(msgid, datetime.toString(), PDA_FUNCTION_FILL);
		// Gson parses JSON numbers inside an Object map as Double, so a field sent as 5 is re-sent
		// as 5.0. Malformed JSON throws out of this call because nothing here catches it. An empty
		// string gives a null map, so the message goes out with no data field.
		Map<String, Object> map = gson.fromJson(jsonData, new TypeToken<Map<String, Object>>(){}.getType());
		pdaMsg.setData(map);
		String msgStr = gson.toJson(pdaMsg);
		mPdaManager.sendData(msgStr);

	}

	@JavascriptInterface public void getSanctionResult(int msgid){
		if(mPdaManager==null){
			return;
		}
		Gson gson = new Gson();
		Date datetime = new Date();
		PDAMessage pdaMsg = new PDAMessage(msgid, datetime.toString(), PDA_FUNCTION_RESULT);
		String msgStr = gson.toJson(pdaMsg);
		mPdaManager.sendData(msgStr);
	}

	/**
	 * Every status goes through one event id, with the status as the first argument and the
	 * payload, or null, as the second.
	 */
	private void sendEvent(String status, String data){
		fireJSMEvent(JSMEventID.EVENT_ID_CONDUENTPDA_EVENT_CALLBACK, null, status, data);
	}

	public static String getName(){
		return "JSMConduentPDA";
	}

}
