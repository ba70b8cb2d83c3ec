/*
 * Receives events raised by the app's JavaScript layer and carries them out against the
 * data-collection UI. onJSMEvent packs the event id, its parameter array and an optional
 * synchronize callback into a Message and queues it on JSEventHandler. That handler's
 * handleMessage first rebroadcasts every event as a ScriptEvent on the default EventBus, then
 * switches on the id. Most cases cast their positional parameters and call FrmMdcApp, the current
 * PanelQuestion, the barcode form or a singleton. Results that scripts wait for (dialog buttons,
 * locations, pictures, files, sync outcomes, device data) return through AppDataCollectionScript
 * callbacks keyed by the current question's idd, while the JSContext and app-bar flag chosen at
 * construction decide which paths apply.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.ipbarcode.IpBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPlethystogram;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPulseOsPi;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06_Callback;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParam;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.FrmBarcode;
import com.belsaro.mdc.android.gui.FrmBeaconSetting;
import com.belsaro.mdc.android.gui.FrmIndoorMap;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileChooserDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileChooserDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.fragment.FrgDataCollectionChoice;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelTakeOrPickPhotoCallback;
import com.belsaro.mdc.android.gui.panel.PanelQuestion;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerHtml;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireCustomIcon;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.eventbus.ChangedDeviceLocationSettingsEvent;
import com.belsaro.mdc.android.model.eventbus.ScriptEvent;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.event.JSMEventSynchronizeUICallback;
import com.belsaro.mdc.android.script.js.JSMHealthDevice;
import com.belsaro.mdc.android.script.js.JSMUi;
import com.belsaro.mdc.android.script.model.JSBarcodeOverlay;
import com.belsaro.mdc.android.script.model.JSIntentExtra;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.util.callback.FinishCallback;
import com.belsaro.mdc.android.util.callback.SuccessErrorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handle JSM events
 */
class MdcAppJSMEventListenerImpl implements
		JSMEventListener, AppConfig.ParamsKeys {

	/**
	 * Log tag used by the health-device callback handler for its per-event debug lines.
	 */
	private static final String TAG = "JS_EVENT_LISTENER";

	/**
	 * Host activity: nearly every case delegates to it, and it also supplies the current data
	 * collection, panel and choice fragment through the getters below.
	 */
	private FrmMdcApp mFrmMdcApp;
	/**
	 * Scope this listener was created for. JS_CONTEXT_FORM routes dialog-button callbacks of HTML
	 * questions to their panel, and fireHtmlPanelEvent acts only in JS_CONTEXT_APP.
	 */
	private JSContext mJsContext;
	/**
	 * Read once in the constructor from the 'guicustomenableappbar' config flag, so a later config
	 * change is not seen by this instance. When false, the app-menu, badge and login events are
	 * ignored and sync runs through _startSyncUI instead of the choice fragment.
	 */
	private boolean mAppBarEnable;
	/**
	 * Single handler that every onJSMEvent call queues onto; all UI work in this class starts from
	 * its handleMessage.
	 */
	private JSEventHandler mJsEventHandler;

	/**
	 * Which script scope raised the events; compared in messageDialogCallBack and
	 * fireHtmlPanelEvent to pick where results go.
	 */
	public enum JSContext {
		JS_CONTEXT_GLOBAL,
		JS_CONTEXT_APP,
		JS_CONTEXT_FORM
	}

	public MdcAppJSMEventListenerImpl(FrmMdcApp frmMdcApp, JSContext jsContext) {
		this.mFrmMdcApp = frmMdcApp;
		this.mJsContext = jsContext;
		mAppBarEnable = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");
		mJsEventHandler = new JSEventHandler();
	}

	@Override
	public void onJSMEvent(int eventName, JSMEventSynchronizeUICallback jsmEventSynchronizeUICallback, Object... params) {
		// No work is done here. The id goes in arg1 and the params with the synchronize callback
		// go in obj, so handleMessage runs later on the handler's thread rather than inside the
		// caller. A null callback is allowed; the cases that use it check it first.
		JSEventHandlerMessageObj messsageObj = new JSEventHandlerMessageObj(jsmEventSynchronizeUICallback, params);
		Message message = mJsEventHandler.obtainMessage();
		message.arg1 = eventName;
		message.obj = messsageObj;
		mJsEventHandler.sendMessage(message);
	}

	/**
	 * Carrier for Message.obj; handleMessage casts obj back to this type, so nothing else may be
	 * put in obj for messages sent to this handler.
	 */
	private static class JSEventHandlerMessageObj {
		private Object[] params;
		private JSMEventSynchronizeUICallback jsmEventSynchronizeUICallback;
		private JSEventHandlerMessageObj(JSMEventSynchronizeUICallback jsmEventSynchronizeUICallback, Object... params) {
			this.jsmEventSynchronizeUICallback = jsmEventSynchronizeUICallback;
			this.params = params;
		}
		public Object[] getParams() {
			return params;
		}
		private JSMEventSynchronizeUICallback getJsmEventSynchronizeUICallback() {
			return jsmEventSynchronizeUICallback;
		}
	}

	//--------------------------------------------------------------------------
	//-- WAITING FORM SHOWED ---------------------------------------------------
	//--------------------------------------------------------------------------

	private void waitingShowForm(final Class formClass, final FinishCallback finishCallback) {
		// Polls the last shown form on a new background thread every 50 ms for up to 1500 ms (30
		// polls) and calls finishCallback from that thread. The callback therefore runs off the
		// handler's thread; the barcode helpers below only post to EventBus from it.
		if (FrmMdcApp.getLastShowedForm().getClass() != formClass) {
			new Thread() {
				private final int SLEEP_MS = 50;
				private final int MAX_WAIT_MS = 1500;
				private boolean alive = true;
				private int totalWait = 0;
				@Override
				public void run() {
					while (alive) {
						try {
							Thread.sleep(SLEEP_MS);
							totalWait = totalWait + SLEEP_MS;
						} catch (Exception e) { }
						// Compares exact classes, so a subclass of formClass does not count as
						// shown.
						if (FrmMdcApp.getLastShowedForm().getClass() == formClass) {
							finishCallback.onFinish(true);
							alive = false;
						}
						// The timeout test runs after the match test, so a match found on the 30th
						// poll, at 1500 ms, is still reported as shown.
						if (totalWait >= MAX_WAIT_MS) {
							alive = false;
						}
					}
					finishCallback.onFinish(false);
				}
			}.start();
		}
	}

	//--------------------------------------------------------------------------
	//-- GETTER ----------------------------------------------------------------
	//--------------------------------------------------------------------------

	private AppDataCollection getCurrentDataCollection() {
		// Fetched fresh from the activity on each call, so a case sees the collection that is
		// current when the message is handled.
		return mFrmMdcApp.getCurrentDataCollection();
	}

	private PanelQuestion getCurrentPanelQuestion() {
		return mFrmMdcApp.getCurrentPanelQuestion();
	}

	private FrgDataCollectionChoice getDataCollectionChoiceFragment() {
		return mFrmMdcApp.getDataCollectionChoiceFragment();
	}

	//--------------------------------------------------------------------------
	//-- FORM FUNCTIONS --------------------------------------------------------
	//--------------------------------------------------------------------------

	/**
	 * Show error dialog
	 * @param errorMessage errorMessage
	 */
	private void showJSErrorDialog(String errorMessage) {
		// Error display is delegated to JSUtils.catchJsError with the host activity as context;
		// most script onError paths in this class end here.
		JSUtils.catchJsError(mFrmMdcApp, errorMessage);
	}

	/**
	 * Show JS Panel
	 * @param panelId panelId
	 * @param removeVisible removeVisible
	 */
	private void showJSPanel(final int panelId, boolean removeVisible) {
		// The third argument is always false from this class; removeVisible is true only for the
		// _PERC event.
		mFrmMdcApp.showJSPanel(panelId, removeVisible, false);
	}

	/**
	 * Show JS Panel
	 * @param baRcodePanelId panelId
	 */
	private void showBarcodeJSPanel(final int baRcodePanelId) {
		// Waits up to 1500 ms for FrmBarcode to become the last shown form, then posts a
		// ScriptEvent carrying the parsed int panel id for that form to pick up. If the wait times
		// out, nothing is posted and the request is dropped.
		waitingShowForm(FrmBarcode.class, wasShowed -> {
			if (wasShowed) {
				Object[] params = {baRcodePanelId};
				EventBus.getDefault().post(new ScriptEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_BARCODE_JSPANEL_PERC, params));
			}
		});
	}

	/**
	 * Load JSPanel listener
	 * @param panelUrl panelUrl
	 */
	private void loadJSPanel(String panelUrl) {
		mFrmMdcApp.loadJSPanel(panelUrl);
	}

	/**
	 * Load JSPanel listener
	 * @param script script
	 */
	private void loadBarcodeJSPanel(final String script) {
		// Same wait as showBarcodeJSPanel, but forwards the trimmed script string under the
		// WRITE_BARCODE_JSPANEL id.
		waitingShowForm(FrmBarcode.class, wasShowed -> {
			if (wasShowed) {
				Object[] params = {script};
				EventBus.getDefault().post(new ScriptEvent(JSMEventID.EVENT_ID_JSMUI_WRITE_BARCODE_JSPANEL, params));
			}
		});
	}

	/**
	 * Hide JS Panel
	 * @param animate animate
	 */
	private void hideJSPanel(boolean animate) {
		mFrmMdcApp.hideJSPanel(animate);
	}

	/**
	 * Show Dtl Detail
	 * @param detailDef detailDef
	 * @param masterTabRec masterTabRec
	 */
	private void showDetail(TabGenDef detailDef, TabGen masterTabRec) {
		mFrmMdcApp.showDetail(detailDef, masterTabRec);
	}

	/**
	 * Show toast message
	 * @param msg msg
	 */
	private void showToast(String msg) {
		mFrmMdcApp.showToast(msg);
	}

	/**
	 * Show sync dialog
	 */
	private void showSyncDialog() {
		mFrmMdcApp.showSyncDialog();
	}

	/**
	 * Show message dialog
	 * @param title title
	 * @param message message
	 */
	private void showDialog(String title, String message) {
		// With null labels the chain ends at the eight-argument overload with icon type 0 and
		// timeout 0.
		showDialog(title, message, null, null, null);
	}

	/**
	 * Show message dialog
	 * @param title title
	 * @param message message
	 * @param completeDialogCallback completeDialogCallback
	 */
	private void showDialog(String title, String message, MessageDialog.CompleteDialogCallback completeDialogCallback) {
		showDialog(title, message, null, null, completeDialogCallback);
	}

	/**
	 * Show message dialog
	 * @param title title
	 * @param message message
	 * @param positiveButton positiveButton
	 * @param completeDialogCallback completeDialogCallback
	 */
	private void showDialog(String title, String message, String positiveButton, MessageDialog.CompleteDialogCallback completeDialogCallback) {
		// The script gives the labels separated by a pipe: "positive|negative"; none gives an OK button
		String[] labels = StringUtils.trim(positiveButton).isEmpty() ? new String[]{mFrmMdcApp.getString(R.string.ok)} : positiveButton.split("\\|", 2);
		// Split with limit 2: 'Yes|No' gives positive 'Yes' and negative 'No', 'OK' gives only a
		// positive label with a null negative, and 'A|B|C' gives 'A' and 'B|C'. A blank value
		// falls back to the localized OK string.
		showDialog(title, message, labels[0], labels.length > 1 ? labels[1] : null, completeDialogCallback);
	}

	/**
	 * Show message dialog
	 * @param title title
	 * @param message message
	 * @param positiveButton positiveButton
	 * @param negativeButton negativeButton
	 * @param completeDialogCallback completeDialogCallback
	 */
	private void showDialog(String title, String message, String positiveButton, String negativeButton, MessageDialog.CompleteDialogCallback completeDialogCallback) {
		// Icon type 0 and timeout 0 are the defaults passed from the shorter overloads.
		showDialog(title, message, positiveButton, negativeButton, null, 0, 0, completeDialogCallback);
	}

	/**
	 * Show message dialog
	 * @param headerTitle headerTitle
	 * @param title title
	 * @param message message
	 * @param positiveButton positiveButton
	 * @param negativeButton negativeButton
	 * @param iconType iconType
	 * @param timeout timeout
	 * @param completeDialogCallback completeDialogCallback
	 */
	private void showDialog(String headerTitle, String title, String message, String positiveButton, String negativeButton, int iconType, int timeout, MessageDialog.CompleteDialogCallback completeDialogCallback) {
		// The dialog goes on whichever FrmModel is on top, which may be the barcode or another
		// form rather than mFrmMdcApp. When no form is recorded, nothing is shown and the callback
		// never runs.
		FrmModel frmModel = FrmModel.getLastShowedForm();
		if (frmModel!=null) {
			frmModel.showDialog(headerTitle, title, message, positiveButton, negativeButton, iconType, timeout, completeDialogCallback);
		}
	}

	/**
	 * Abort collection
	 */
	private void abortCollection(boolean withConfirm) {
		// withConfirm is passed through unchanged; the ABORT_COLLECTION case inverts the script
		// flag before calling here.
		mFrmMdcApp.abortCollection(withConfirm);
	}

	/**
	 * Next UI
	 * @param nextForceIsLast nextForceIsLast
	 * @param forward forward
	 * @param advanceQstUi advanceQstUi
	 * @param noLink noLink
	 */
	private void nextUI(FrmMdcAppController.NextForceIsLast nextForceIsLast, boolean forward, int advanceQstUi, boolean noLink) {
		// Navigation with an explicit NextForceIsLast; the dialog and PDA-event callbacks call it
		// with forward true and noLink true.
		mFrmMdcApp.nextUI(nextForceIsLast, forward, advanceQstUi, noLink);
	}

	/**
	 * Async next UI
	 * @param forward forward
	 * @param advanceQstUi advanceQstUi
	 * @param noLink noLink
	 */
	private void asyncNextUI(boolean forward, int advanceQstUi, boolean noLink) {
		// Same as nextUI with NextForceIsLast.NONE; used by the GO_TO_FORM case.
		mFrmMdcApp.nextUI(FrmMdcAppController.NextForceIsLast.NONE, forward, advanceQstUi, noLink);
	}

	/**
	 * JS Refresh
	 */
	private void jsRefresh() {
		AppDataCollection dataCollection = getCurrentDataCollection();
		PanelQuestion panelQuestion = getCurrentPanelQuestion();

		// The current question decides what is refreshed. A single-lookup question shown as a map
		// refreshes only its panel; otherwise an open single-form dialog takes priority over
		// refreshing the whole form.
		Question currentQst = dataCollection.getCurrentQuestion();
		if (currentQst.getMacroTipo()==QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS && currentQst.isSingleLookupMapsPresentation()) {
			// Mappe
			if (panelQuestion!=null) {
				// Frammento Mappe. Refresh del frammento
				panelQuestion.refresh();
			}
		} else {
			DlgMdcApp dlgFormSingleSelection = mFrmMdcApp.getCurrentSingleFormDialog();

			if (dlgFormSingleSelection!=null) {
				// Single form
				dlgFormSingleSelection.refresh();
			} else {
				mFrmMdcApp.refresh();
			}
		}
		// Requests a garbage collection after the refresh; it is only a hint and does not affect
		// what is shown.
		System.gc();
	}

	/**
	 * Start JS Timer
	 * @param durationSeconds durationSeconds
	 */
	private void startJSTimer(int durationSeconds) {
		// The false flag and caller tag are fixed here; the tag only identifies this call site.
		mFrmMdcApp.startJSTimer(durationSeconds, false,"MdcAppJSMEventListenerImpl.startJSTimer");
	}

	/**
	 * Stop JS Timer
	 */
	private void stopJSTimer() {
		mFrmMdcApp.stopJSTimer();
	}

	//--------------------------------------------------------------------------
	//-- HANDLER ---------------------------------------------------------------
	//--------------------------------------------------------------------------

	/**
	 * MdcAppJSMEventListenerImpl.JSEventHandler
	 */
	private class JSEventHandler extends MHandler {

		/**
		 * Message Dialog CallBack
		 * @param jsCallbackId jsCallbackId
		 * @param buttonResult buttonResult
		 */
		private void messageDialogCallBack(int jsCallbackId, int buttonResult) {

			// Routes a dialog button press (1 positive, 2 negative, 3 neutral) back to the script
			// that registered jsCallbackId. The current question's idd is read when the button is
			// pressed, not when the dialog opened.
			AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
			Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
			final int qstIdd = currentQuestion.getIdd();

			// Shared completion for both routes. An advance above 1 closes the barcode form and
			// moves forward with noLink true; any other value, or a script error, resumes the
			// barcode capture paused before the dialog opened. For example, advanceQstUi 2 leaves
			// the form, while 0 or 1 keeps scanning.
			final JSReturnCallBack callBackProgress = new JSReturnCallBack() {
				@Override
				public void onReturn(int advanceQstUi, boolean keepPosition) {
					if (advanceQstUi>1) {
						closeAcquireCameraBarcode();
						nextUI(FrmMdcAppController.NextForceIsLast.NONE, true, advanceQstUi, true);
					} else {
						resumeAcquireBarcode();
					}
				}
				@Override
				public void onError(String catchedJsError) {
					showJSErrorDialog(catchedJsError);
					resumeAcquireBarcode();
				}
			};

			// HTML question types handled in form context go to their own panel, and the cast
			// assumes the current panel is a PanelQuestionAnswerHtml in that case. Every other
			// type or context goes to the global script.
			if ((currentQuestion.getTipo()==QuestionType.TIPO_RISPOSTA_LOOKUP_HTML || currentQuestion.getTipo()==QuestionType.TIPO_RISPOSTA_HTML) && mJsContext==JSContext.JS_CONTEXT_FORM) {
				// Html Panel
				PanelQuestionAnswerHtml panelQuestionAnswerHtml = (PanelQuestionAnswerHtml) getCurrentPanelQuestion();
				panelQuestionAnswerHtml.messageCallback(qstIdd, jsCallbackId, buttonResult, callBackProgress);
			} else {
				// Others question types
				appDataCollectionScript.messageCallback(qstIdd, jsCallbackId, buttonResult, callBackProgress);
			}

		}

		/**
		 * Location CallBack
		 * @param jsCallBackId jsCallBackId
		 * @param timeout timeout
		 * @param address address
		 * @param latitude latitude
		 * @param longitude longitude
		 */
		private void locationCallBack(final int jsCallBackId, final boolean timeout, final String address, final double latitude, final double longitude) {
			// The script callback is deferred by 500 ms through a fresh handler. The current
			// question is read only when it fires, so a question change in that gap sends the
			// result to the new question's idd.
			MHandler mHandler = new MHandler() {
				@Override
				public void handleMessage(Message msg) {
					AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
					Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
					appDataCollectionScript.locationCallback(currentQuestion.getIdd(), jsCallBackId, timeout, address, latitude, longitude, new JSReturnCallBack() {
						@Override
						public void onReturn(int advanceQstUi, boolean keepPosition) {
							// Not used
						}
						@Override
						public void onError(String catchedJsError) {
							showJSErrorDialog(catchedJsError);
						}
					});
				}
			};
			mHandler.sendEmptyMessageDelayed(0, 500);
		}

		/**
		 * Fire Html Panel event
		 * @param data data
		 */
		private void fireHtmlPanelEvent(String data) {
			// Acts only for HTML question types in app context; any other combination drops the
			// event silently. A missing panel in the matching case shows an error dialog instead.
			Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
			if ((currentQuestion.getTipo()==QuestionType.TIPO_RISPOSTA_LOOKUP_HTML || currentQuestion.getTipo()==QuestionType.TIPO_RISPOSTA_HTML) && mJsContext==JSContext.JS_CONTEXT_APP) {
				PanelQuestionAnswerHtml panelQuestionAnswerHtml = (PanelQuestionAnswerHtml) getCurrentPanelQuestion();
				if (panelQuestionAnswerHtml!=null) {
					panelQuestionAnswerHtml.fireHtmlPanelEvent(currentQuestion.getIdd(), data, new JSReturnCallBack() {
						@Override
						public void onReturn(int advanceQstUi, boolean keepPosition) {
							// Not used
						}
						@Override
						public void onError(String catchedJsError) {
							showJSErrorDialog(catchedJsError);
						}
					});
				} else {
					showJSErrorDialog("HtmlPanel not exist.\nTry to use method in other event.");
				}
			}
		}

		/**
		 * Returns the top form only when it is the barcode form, otherwise null; a failure while
		 * reading it is logged and also yields null.
		 */
		private FrmBarcode getBarcodeForm() {
			FrmBarcode frmBarcode = null;
			try {
				if (FrmModel.getLastShowedForm() instanceof FrmBarcode) {
					frmBarcode = (FrmBarcode) FrmModel.getLastShowedForm();
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			return frmBarcode;
		}

		/**
		 * Pauses the camera form when it is shown, and always pauses the IP barcode manager, even
		 * without the form. Message dialogs call this before opening so scanning stops while the
		 * user answers.
		 */
		private void pauseAcquireBarcode() {
			FrmBarcode frmBarcode = getBarcodeForm();
			if (frmBarcode != null) {
				frmBarcode.pauseAcquireBarcode();
			}
			IpBarcodeManager.getInstance().pauseBarcodeCapture();
		}

		/**
		 * Counterpart of pauseAcquireBarcode, reached from dialog buttons and from the
		 * message-callback completion.
		 */
		private void resumeAcquireBarcode() {
			FrmBarcode frmBarcode = getBarcodeForm();
			if (frmBarcode != null) {
				frmBarcode.resumeAcquireBarcode();
			}
			IpBarcodeManager.getInstance().resumeBarcodeCapture();
		}

		/**
		 * Finishes the barcode form only; unlike pause and resume, it leaves IpBarcodeManager
		 * untouched. Navigation cases call it first so the camera form does not stay above the
		 * next screen.
		 */
		private void closeAcquireCameraBarcode() {
			FrmBarcode frmBarcode = getBarcodeForm();
			if (frmBarcode != null) {
				frmBarcode.finish();
			}
		}

		private void onBroadcastResult(String resultCode, ArrayList<JSIntentExtra> extras, int requestCode, boolean isOrderedBroadcast) {
			AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
			// The broadcast result goes to the global script; only script errors are acted on, by
			// showing the JS error dialog.
			appDataCollectionScript.onBroadcastReceiverApp(resultCode, extras, requestCode, isOrderedBroadcast, new JSReturnCallBack() {
				@Override
				public void onReturn(int advanceQstUi, boolean keepPosition) {
					//Not Used
				}
				@Override
				public void onError(String catchedJsError) {
					showJSErrorDialog(catchedJsError);
				}
			});
		}

		private void startSync(int syncType) {
			startSync(syncType, null);
		}

		private void startSync(int syncType, SuccessErrorCallback successErrorCallback) {
			try {
				// SyncType.valueOf maps the script's int to the enum. If that throws, the
				// exception is logged and no sync starts.
				SyncClient.SyncType syncTypeEnum = SyncClient.SyncType.valueOf(syncType);
				startSync(syncTypeEnum, successErrorCallback);
			} catch (Exception e) {
				Logger.e(e);
			}
		}

		private void startSync(final SyncClient.SyncType syncType, final SuccessErrorCallback successErrorCallback) {
			// With the app bar, the choice fragment owns the sync. The background media-only type
			// uses its background path, which gets no callback; every other type goes to its UI
			// sync together with the caller's callback.
			if (mAppBarEnable) {
				try {
					if (syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND) {
						getDataCollectionChoiceFragment().startSyncMediaBackground();
					} else {
						getDataCollectionChoiceFragment().startSyncUI("MdcAppJSMEventListenerImpl.startSync", syncType, successErrorCallback);
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			} else {
				// Without the app bar, the sync runs here with a progress dialog. The outcome of
				// the sync decides whether SYNC_DATA or SYNC_DATA_ALL is reported to the script.
				_startSyncUI(true, successErrorCallback);
			}
		}

		/**
		 * Start sync UI without AppBar
		 * @param showProgressDialog showProgressDialog
		 * @param successErrorCallback successErrorCallback
		 */
		private void _startSyncUI(boolean showProgressDialog, SuccessErrorCallback successErrorCallback) {
			// AppStatus acts as a global busy lock. If something already holds it, the sync is
			// skipped and successErrorCallback is never called. Every ending in _startSync
			// releases the lock only after the script's endSyncCallback has answered.
			if (!AppStatus.ifFreeSetBusy("MdcAppJSMEventListenerImpl.startSyncUI")) {
				return;
			}
			_startSync(showProgressDialog, successErrorCallback);
		}

		/**
		 * Start sync without AppBar
		 * @param showProgressDialog showProgressDialog
		 * @param successErrorCallback successErrorCallback
		 */
		private void _startSync(boolean showProgressDialog, SuccessErrorCallback successErrorCallback) {
			AppSyncProcess appSyncProcess = AppSyncProcess.getInstance();
			SyncDataCallback syncDataCallback = new SyncDataCallback() {
				@Override
				public void onSuccess(boolean isAllQuestionnaireChanged, boolean hasMediaSync, int sentQueuesTotal, int errorQueuesTotal, SyncDataCallback.DataChanged dataChanged) {
					JSReturnCallBack jsReturnCallBack = new JSReturnCallBack() {
						@Override
						public void onReturn(int advanceQstUi, boolean keepPosition) {
							AppStatus.release("MdcAppJSMEventListenerImpl.startSync.onSuccess.endSyncCallback.onReturn("+advanceQstUi+")");
							if (successErrorCallback!=null) {
								successErrorCallback.onSuccess();
							}
						}
						@Override
						public void onError(String catchedJsError) {
							// A script error in the end hook is shown, the waiting dialog
							// dismissed and the lock released, and the caller still gets
							// onSuccess.
							JSUtils.catchJsError(mFrmMdcApp, catchedJsError);
							ProgressDialog.dismissWaitingDialog();
							AppStatus.release("MdcAppJSMEventListenerImpl.startSync.onSuccess.endSyncCallback.onError("+catchedJsError+")");
							if (successErrorCallback!=null) {
								successErrorCallback.onSuccess();
							}
						}
					};
					// The script's end-of-sync hook gets success true and SYNC_DATA, or
					// SYNC_DATA_ALL when every questionnaire changed.
					int currentIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
					int syncTypeValue = SyncClient.SyncType.SYNC_DATA.getValue();
					if (isAllQuestionnaireChanged) {
						syncTypeValue = SyncClient.SyncType.SYNC_DATA_ALL.getValue();
					}
					AppDataCollectionScript.getInstance().endSyncCallback(currentIdd, true, syncTypeValue, jsReturnCallBack);
				}
				@Override
				public void onFailure() {
					// Failure always reports SYNC_DATA with success false. The caller gets onError
					// with an empty message when the script returns normally, or the script's
					// error text when it fails.
					JSReturnCallBack jsReturnCallBack = new JSReturnCallBack() {
						@Override
						public void onReturn(int advanceQstUi, boolean keepPosition) {
							AppStatus.release("MdcAppJSMEventListenerImpl.startSync.onFailure.endSyncCallback.onReturn("+advanceQstUi+")");
							if (successErrorCallback!=null) {
								successErrorCallback.onError("");
							}
						}
						@Override
						public void onError(String catchedJsError) {
							JSUtils.catchJsError(mFrmMdcApp, catchedJsError);
							ProgressDialog.dismissWaitingDialog();
							AppStatus.release("MdcAppJSMEventListenerImpl.startSync.onFailure.endSyncCallback.onError("+catchedJsError+")");
							if (successErrorCallback!=null) {
								successErrorCallback.onError(catchedJsError);
							}
						}
					};
					int currentIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
					int syncTypeValue = SyncClient.SyncType.SYNC_DATA.getValue();
					AppDataCollectionScript.getInstance().endSyncCallback(currentIdd, false, syncTypeValue, jsReturnCallBack);
				}
			};
			// syncData returns whether a sync actually started; the sync dialog is shown only
			// then, and only when requested.
			boolean isSearchActive = appSyncProcess.syncData(mFrmMdcApp, syncDataCallback);
			if (isSearchActive && showProgressDialog) {
				showSyncDialog();
			}
		}

		/**
		 * Set App Icon
		 * @param iconId iconId
		 * @param iconPath iconPath
		 */
		private void setAppIcon(int iconId, String iconPath) {
			// The icon is stored as an app parameter first, so it is kept even without the app
			// bar; the fragment's icon is updated only when the app bar exists.
			ParamTableQuestionnaireCustomIcon currentParamTableQuestionnaireCustomIcon = new ParamTableQuestionnaireCustomIcon(iconId, iconPath);
			AppParam.getInstance().setParam(currentParamTableQuestionnaireCustomIcon);
			if (mAppBarEnable) {
				getDataCollectionChoiceFragment().setAppIcon(iconId, iconPath);
			}
		}

		/**
		 * Capture camera picture
		 * @param captureSrcType captureSrcType
		 */
		private void captureCameraPicture(int captureSrcType) {
			// Shared by all three photo sources. It shows the waiting dialog, then resizes and
			// saves 100 ms later on a fresh handler, and finally passes the path to the script. A
			// null photo or a failed save leaves the path as an empty string, which the script
			// still receives.
			FrmModelTakeOrPickPhotoCallback photoCallback = pickedPhoto -> {
				ProgressDialog.showWaitingDialog(mFrmMdcApp);
				MHandler mHandler = new MHandler() {
					@Override
					public void handleMessage(Message msg) {
						String imageFilePath = "";

						if (pickedPhoto!=null) {

							// Read image and resize image
							String stringSpecd = AppConfig.getInstance().getStringValue("mediacaptureurispecs");
							// Resized according to the 'mediacaptureurispecs' config string before
							// saving.
							Bitmap bitmap = AppImage.resize(pickedPhoto, stringSpecd, 0, 0);

							// Save resized image to a temporary file
							File uploadFolder = new File(AppResources.getDownloadFolder(), "tmp");
							uploadFolder.mkdirs();
							// Saved in the tmp folder under the download folder, named after the
							// current time in milliseconds plus '.jpg', at JPEG quality 100.
							File photoFile = new File(uploadFolder, System.currentTimeMillis()+".jpg");
							FileOutputStream fout = null;
							try {
								fout = new FileOutputStream(photoFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
								imageFilePath = photoFile.getAbsolutePath();
							} catch (Exception e) {
								Logger.e(e);
							} finally {
								IOUtils.closeSilently(fout);
							}
						}

						// The waiting dialog is dismissed before the script is called, whether or
						// not saving worked.
						ProgressDialog.dismissWaitingDialog();
						Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
						AppDataCollectionScript.getInstance().pictureCallback(currentQuestion.getIdd(), imageFilePath, new JSReturnCallBack() {
							@Override
							public void onReturn(int advanceQstUi, boolean keepPosition) {
								//Not Used
							}
							@Override
							public void onError(String catchedJsError) {
								showJSErrorDialog(catchedJsError);
							}
						});
					}
				};
				mHandler.sendEmptyMessageDelayed(0, 100);
			};

			// Any other captureSrcType matches no case, so no picker opens and the script gets no
			// callback.
			switch (captureSrcType) {
				case JSMUi.CAPTURE_CAMERA_PICTURE_BACK_CAMERA:
					mFrmMdcApp.takePhoto(photoCallback);
					break;
				case JSMUi.CAPTURE_CAMERA_PICTURE_FRONT_CAMERA:
					mFrmMdcApp.takePhoto(true, photoCallback);
					break;
				case JSMUi.CAPTURE_CAMERA_PICTURE_GALLERY:
					mFrmMdcApp.pickPhoto(photoCallback);
					break;
			}
		}

		/**
		 * Health Device Connect. Call back to JS onData
		 * @param healthDeviceModel healthDeviceModel
		 * @param timeoutSeconds timeoutSeconds
		 * @param onDataChangeTriggerEventMsec onDataChangeTriggerEventMsec
		 */
		private void healthDeviceConnect(final String healthDeviceModel, int timeoutSeconds, int onDataChangeTriggerEventMsec) {
			// Gestione Messaggi
			final MHandler callbackHandler = new MHandler() {
				@Override
				public void handleMessage(Message msg) {
					// Device callbacks arrive here as message codes, so the script is called from
					// this handler rather than from inside the device callbacks. The codes are 1
					// connected, 2 scan timeout, 3 disconnected, 4 data as JSON in obj, and 5
					// error text in obj.
					switch (msg.what) {
						case 1:
							healthDeviceCallback(healthDeviceModel, "ON_CONNECTED", "");
							Logger.d(TAG, "healthDeviceConnect.callback: ON_CONNECTED");
							break;
						case 2:
							healthDeviceCallback(healthDeviceModel, "ON_SCAN_TIMEOUT", "");
							Logger.d(TAG, "healthDeviceConnect.callback: ON_SCAN_TIMEOUT");
							break;
						case 3:
							healthDeviceCallback(healthDeviceModel, "ON_DISCONNECTED", "");
							Logger.d(TAG, "healthDeviceConnect.callback: ON_DISCONNECTED");
							break;
						case 4:
							String data = (String) msg.obj;
							healthDeviceCallback(healthDeviceModel, "ON_DATA_CHANGED", data);
							Logger.d(TAG, "healthDeviceConnect.callback: ON_DATA_CHANGED");
							break;
						case 5:
							String error = (String) msg.obj;
							healthDeviceCallback(healthDeviceModel, "ON_ERROR", error);
							Logger.d(TAG, "healthDeviceConnect.callback: ON_ERROR");
							break;
					}
				}
			};

			// Richiede l'abilitazione del BT
			SuccessErrorCallback successErrorCallback = new SuccessErrorCallback() {
				@Override
				public void onSuccess() {
					try {
						// Only this model string is recognized, compared case-insensitively; any
						// other model reports an 'Unknown device' error through code 5.
						if (healthDeviceModel.equalsIgnoreCase("OXY_ADF_B06")) {
							Ble_ADF_B06 deviceManager = new Ble_ADF_B06(mFrmMdcApp, new Ble_ADF_B06_Callback() {
								@Override
								public void onConnected() {
									callbackHandler.sendEmptyMessage(1);
								}
								@Override
								public void onScanTimeout() {
									callbackHandler.sendEmptyMessage(2);
								}
								@Override
								public void onDisconnected() {
									callbackHandler.sendEmptyMessage(3);
								}
								@Override
								public void onDataChange(List<OxyPulseOsPi> oxyPulseOsPiList, List<OxyPlethystogram> oxyPlethystogramList) {
									// Both lists are wrapped in a JSMHealthDevice.OxyData and
									// serialized with Gson, so the script receives one JSON string
									// per data change.
									Gson gson = new Gson();
									JSMHealthDevice.OxyData data = new JSMHealthDevice.OxyData();
									data.setPulseOsPisList(oxyPulseOsPiList);
									data.setPlethystogramList(oxyPlethystogramList);
									String jsonData = gson.toJson(data);
									Message msg = callbackHandler.obtainMessage(4, jsonData);
									callbackHandler.sendMessage(msg);
								}
							});
							// The manager is handed to the activity before it starts connecting.
							// The data-change trigger interval is set before the connect call so
							// it applies from the first reading.
							mFrmMdcApp.setHealthDevice(deviceManager);
							deviceManager.setOnDataChangeEventTriggerMillis(onDataChangeTriggerEventMsec);
							deviceManager.connectToFirstDiscoveredDevice(timeoutSeconds);

						} else {
							// Dispositivo sconosciuto
							Message msgListener = callbackHandler.obtainMessage(5, "Unknown device: "+healthDeviceModel);
							callbackHandler.sendMessage(msgListener);
						}
					} catch (Exception ex) {
						// Any exception while creating or starting the device becomes an
						// 'Exception: ...' error event for the script, besides being logged.
						Message msgListener = callbackHandler.obtainMessage(5, "Exception: "+ex.getMessage());
						callbackHandler.sendMessage(msgListener);
						Logger.e(ex);
					}
				}
				@Override
				public void onError(String message) {
					// A refusal to enable Bluetooth reaches the script as an ON_ERROR event with a
					// fixed message; the text passed to onError is not used.
					Message msgListener = callbackHandler.obtainMessage(5, "Bt permission denied");
					callbackHandler.sendMessage(msgListener);
				}
			};
			// Nothing connects until Bluetooth enabling succeeds; the success callback above then
			// creates the device and starts the scan.
			mFrmMdcApp.requestBleEnabled(successErrorCallback); // chiede l'abilitazione
		}

		/**
		 * Health Device Callback
		 * @param healthDeviceModel healthDeviceModel
		 * @param eventName eventName
		 * @param data data
		 */
		private void healthDeviceCallback(final String healthDeviceModel, final String eventName, final String data) {
			try {
				// Each device event is tied to the question current when it is delivered; a
				// failure on the way shows the exception message in the JS error dialog.
				int qstIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
				AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
				appDataCollectionScript.healthDeviceCallback(qstIdd, healthDeviceModel, eventName, data, new JSReturnCallBack() {
					@Override
					public void onReturn(int advanceQstUi, boolean keepPosition) {
						// Non utilizzato
					}
					@Override
					public void onError(String catchedJsError) {
						showJSErrorDialog(catchedJsError);
					}
				});
			} catch (Exception e) {
				showJSErrorDialog(e.getMessage());
			}
		}

		private void showBeaconCalibrate(final String uuid, final String major, final String minor, final int calibrateType) {
			// Calibration settings are passed to FrmBeaconSetting as Bundle extras under fixed
			// keys, with the setting type deciding which screen mode is requested.
			Bundle formBundle = new Bundle();
			formBundle.putString("keybeaconuuid", uuid);
			formBundle.putString("keybeaconmajor", major);
			formBundle.putString("keybeaconminor", minor);
			formBundle.putInt("keysettingtype", calibrateType);
			mFrmMdcApp.showForm(FrmBeaconSetting.class, formBundle);
		}

		private void showBeaconSensibility() {
			Bundle formBundle = new Bundle();
			formBundle.putInt("keysettingtype", FrmBeaconSetting.TYPE_SENSIBILITY);
			mFrmMdcApp.showForm(FrmBeaconSetting.class, formBundle);
		}

		private void showBeaconRegister(boolean startIfRegistered) {
			// Register mode also carries whether to start when the beacon is already registered.
			Bundle formBundle = new Bundle();
			formBundle.putInt("keysettingtype", FrmBeaconSetting.TYPE_REGISTER);
			formBundle.putBoolean("keybeaconstartifregistered", startIfRegistered);
			mFrmMdcApp.showForm(FrmBeaconSetting.class, formBundle);
		}

		/**
		 * Device Sensor Callback
		 * @param sensorName sensorName
		 * @param eventName eventName
		 * @param data data
		 */
		private void deviceSensorsCallback(final String sensorName, final String eventName, final String data) {
			try {
				// Same pattern as healthDeviceCallback, for sensor events: the current question's
				// idd is read at delivery, and failures go to the JS error dialog.
				int qstIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
				AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
				appDataCollectionScript.deviceSensorsCallback(qstIdd, sensorName, eventName, data, new JSReturnCallBack() {
					@Override
					public void onReturn(int advanceQstUi, boolean keepPosition) {
						// Non utilizzato
					}
					@Override
					public void onError(String catchedJsError) {
						showJSErrorDialog(catchedJsError);
					}
				});
			} catch (Exception e) {
				showJSErrorDialog(e.getMessage());
			}
		}

		private void restartAppRequired() {
			// Shown on the main thread after 500 ms as a non-cancelable dialog, so the user can
			// only confirm; OK closes all activities.
			MUiThread.runOnMainThread(() -> {
				CustomDialogBuilder builder = new CustomDialogBuilder(mFrmMdcApp);
				builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
				builder.setTitle(mFrmMdcApp.getString(R.string.appName));
				builder.setContent(mFrmMdcApp.getString(R.string.msgConfRestart));
				builder.setCancelable(false);
				builder.setPositiveButton(mFrmMdcApp.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFrmMdcApp.closeAllActivities();
					}
				});
				builder.show();
			}, 500);
		}

		//--------------------------------------------------------------------------

		@Override
		public void handleMessage(Message msg) {

			// The collection and panel are fetched once per message, so every case works on the
			// question and panel current when the message is handled.
			AppDataCollection appDataCollection = getCurrentDataCollection();
			PanelQuestion panelQuestion = getCurrentPanelQuestion();
			int jsEvent = msg.arg1;

			Object[] params = null;
			JSMEventSynchronizeUICallback jsmEventSynchronizeUICallback = null;
			// When obj is missing, params and the synchronize callback stay null.
			if (msg.obj != null) {
				JSEventHandlerMessageObj objMsg = (JSEventHandlerMessageObj) msg.obj;
				params = objMsg.getParams();
				jsmEventSynchronizeUICallback = objMsg.getJsmEventSynchronizeUICallback();
			}

			// Every event, known or not, is rebroadcast on the default EventBus before being
			// handled here, so other subscribers such as open forms see the raw id and params.
			EventBus.getDefault().post(new ScriptEvent(jsEvent, params));

			// Most cases cast positional params inside try/catch, so a wrong type or a short array
			// is logged and the event dropped. The cases without a try let such errors escape
			// handleMessage.
			switch (jsEvent) {

				//-- UI ---------------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMUI_SHOW_TOAST:
					showToast((String) params[0]);
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE:
					try {
						// Scanning is paused before the dialog and resumed by either button. A
						// third param, when present, holds the labels as 'positive|negative';
						// without it the dialog gets a single OK.
						pauseAcquireBarcode();
						final String title = (String) params[0];
						final String message = (String) params[1];
						String button = "";
						if (params.length>2) {
							button = (String) params[2];
						}
						final JSMEventSynchronizeUICallback uiCallback = jsmEventSynchronizeUICallback;
						showDialog(title, message, button, new MessageDialog.CompleteDialogCallback() {
							@Override
							public void onPositiveButton(String inputText) {
								// The synchronize callback carries BUTTON_POSITIVE back and is
								// released; a null callback means nothing is waiting for the
								// answer.
								if (uiCallback!=null){
									uiCallback.setValue(JSMUi.BUTTON_POSITIVE);
									uiCallback.release();
								}
								resumeAcquireBarcode();
							}
							@Override
							public void onNegativeButton() {
								if (uiCallback!=null){
									uiCallback.setValue(JSMUi.BUTTON_NEGATIVE);
									uiCallback.release();
								}
								resumeAcquireBarcode();
							}

							@Override
							public void onNeutralButton() {

							}
						});
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK:
					try {
						// Params are callback id, title, message and labels. The button result 1,
						// 2 or 3 goes through messageDialogCallBack, which resumes scanning or
						// advances depending on the script's return.
						pauseAcquireBarcode();
						final int idRefMessageCallback = (int) params[0];
						final String title = (String) params[1];
						final String message = (String) params[2];
						final String button = (String) params[3];
						showDialog(title, message, button, new MessageDialog.CompleteDialogCallback() {
							@Override
							public void onPositiveButton(String inputText) {
								messageDialogCallBack(idRefMessageCallback, 1);
							}
							@Override
							public void onNegativeButton() {
								messageDialogCallBack(idRefMessageCallback, 2);
							}
							@Override
							public void onNeutralButton() {
								messageDialogCallBack(idRefMessageCallback, 3);
							}
						});
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK_TIMEOUT:
					try {
						// Eight params: callback id, title, message, three button labels, an
						// Integer icon type and an Integer timeout in seconds.
						pauseAcquireBarcode();
						final int idRefMessageCallback = (int) params[0];
						final String title = (String) params[1];
						final String message = (String) params[2];
						final String positiveButton =  (String) params[3];
						final String negativeButton =  (String) params[4];
						final String neutralButton =  (String) params[5];
						final int iconType =  (Integer) params[6];
						final int timeoutSeconds =  (Integer) params[7];
						showDialog(title, message, positiveButton, negativeButton, neutralButton, iconType, timeoutSeconds, new MessageDialog.CompleteDialogCallback() {
							@Override
							public void onPositiveButton(String inputText) {
								messageDialogCallBack(idRefMessageCallback, 1);
							}
							@Override
							public void onNegativeButton() {
								messageDialogCallBack(idRefMessageCallback, 2);
							}
							@Override
							public void onNeutralButton() {
								messageDialogCallBack(idRefMessageCallback, 3);
							}
						});
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_JSPANEL:
					try {
						// The panel id arrives as a string; NumberUtils converts it with 0 as the
						// fallback value.
						int panelId = NumberUtils.convertStringToInteger((String) params[0], 0);
						showJSPanel(panelId, false);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_JSPANEL_PERC:
					try {
						int panelId = NumberUtils.convertStringToInteger((String) params[0], 0);
						// The _PERC variant differs only in passing removeVisible true.
						showJSPanel(panelId, true);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_BARCODE_JSPANEL_PERC:
					try {
						// Parsed here, then reposted as an int by showBarcodeJSPanel once the
						// barcode form is on top.
						int panelId = NumberUtils.convertStringToInteger((String) params[0], 0);
						showBarcodeJSPanel(panelId);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_HIDE_JSPANEL:
					hideJSPanel(true);
					break;
				case JSMEventID.EVENT_ID_JSMUI_WRITE_JSPANEL:
					try {
						String panelUrl = StringUtils.trim((String) params[0]);
						loadJSPanel("file://" + panelUrl);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_WRITE_BARCODE_JSPANEL:
					try {
						String panelUrl = StringUtils.trim((String) params[0]);
						loadBarcodeJSPanel(panelUrl);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SELECT_ALL_CHECKBOX:
					try {
						// The synchronize callback is released after the change, and also when no
						// panel exists.
						if (panelQuestion!=null) {
							panelQuestion.onSelectAllCheckBox();
						}
						if (jsmEventSynchronizeUICallback!=null) {
							jsmEventSynchronizeUICallback.release();
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_UNSELECT_ALL_CHECKBOX_OR_RADIOBUTTON:
					try {
						if (panelQuestion!=null) {
							panelQuestion.onUnselectAllCheckBoxOrRadioButton();
						}
						if (jsmEventSynchronizeUICallback!=null) {
							jsmEventSynchronizeUICallback.release();
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SELECT_CHECKBOX_OR_RADIOBUTTON:
					try {
						if (panelQuestion!=null) {
							// params[0] names the option to select; how it is matched is up to the
							// panel.
							panelQuestion.onSelectCheckBoxOrRadioButton((String) params[0]);
						}
						if (jsmEventSynchronizeUICallback!=null) {
							jsmEventSynchronizeUICallback.release();
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_UNSELECT_CHECKBOX_OR_RADIOBUTTON:
					try {
						if (panelQuestion!=null) {
							panelQuestion.onUnselectCheckBoxOrRadioButton((String) params[0]);
						}
						if (jsmEventSynchronizeUICallback!=null) {
							jsmEventSynchronizeUICallback.release();
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_APP:
					// Ignored without the app bar. Otherwise the barcode form is closed first, and
					// params[0] selects the menu entry to show.
					if (mAppBarEnable) {
						try {
							closeAcquireCameraBarcode();
							int uiMenuPrgr = (int) params[0];
							getDataCollectionChoiceFragment().asyncShowAppUI(uiMenuPrgr, true);
						} catch (Exception e) {
							Logger.e(e);
						}
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_TG_DETAIL:
					try {
						closeAcquireCameraBarcode();
						String detailTabClassName = (String) params[0];
						String detailCodQst = (String) params[1];
						mFrmMdcApp.showDetail(detailTabClassName, detailCodQst);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_REFRESH:
					jsRefresh();
					break;
				case JSMEventID.EVENT_ID_JSMUI_NEXT:
					try {
						closeAcquireCameraBarcode();
						// noLink is passed to asyncNext after the barcode form is closed, as in
						// the other navigation cases.
						boolean noLink = (boolean) params[0];
						mFrmMdcApp.asyncNext(noLink);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_PREV:
					try {
						closeAcquireCameraBarcode();
						// On the first question, going back aborts the collection, passing false
						// as withConfirm.
						if (appDataCollection.isFirstQuestion()) {
							// Prima domanda -> ESCI al MENU
							mFrmMdcApp.abortCollection(false);
						} else {
							mFrmMdcApp.asyncBack();
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_GO_TO_FORM:
					try {
						closeAcquireCameraBarcode();
						// The param order is advance, noLink, forward, which differs from the
						// argument order of asyncNextUI.
						int advanceQstUi = (int) params[0];
						boolean noLink = (boolean) params[1];
						boolean forward = (boolean) params[2];
						asyncNextUI(forward, advanceQstUi, noLink);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_UPDATE_BADGE_COUNTER:
					if (mAppBarEnable) {
						try {
							int counter = (int) params[0];
							getDataCollectionChoiceFragment().updateBadgeCounter(counter);
						} catch (Exception e) {
							Logger.e(e);
						}
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_CAPTURE_CAMERA_BARCODE:
					try {
						// Scansione del barcode
						boolean enableSuggestion = (boolean) params[0];
						boolean playSuccessSound = (boolean) params[1];
						ArrayList<String> barcodeSymbologies = (ArrayList<String>) params[2];
						boolean showTorchAction = (boolean) params[3];
						boolean useRearFacingCamera = (boolean) params[4];
						boolean vibrateOnSuccess = (boolean) params[5];
						// Nine params in fixed order; params[6] is the expected barcode length,
						// and params[8] is the overlay object.
						int barcodeLength = (int) params[6];
						ArrayList<String> barcodeExeptions = (ArrayList<String>) params[7];
						JSBarcodeOverlay jsBarcodeOverlay = (JSBarcodeOverlay) params[8];
						// jsBarcodeOverlay : è un oggetto con codice e script di overlay da eseguire
						if ((barcodeExeptions != null && barcodeExeptions.size() > 0) || (jsBarcodeOverlay != null && jsBarcodeOverlay.getScript() != null && !jsBarcodeOverlay.getScript().isEmpty())) {
							// Exceptions and overlay are forwarded only when there is at least one
							// exception code or a non-empty overlay script; otherwise both go as
							// null. For example, an empty exception list with an overlay whose
							// script is '' sends null, null.
							mFrmMdcApp.showBarcodeCaptureForm(null, 0, enableSuggestion, playSuccessSound, barcodeSymbologies, showTorchAction, vibrateOnSuccess, barcodeLength, useRearFacingCamera, barcodeExeptions, jsBarcodeOverlay);
						} else {
							mFrmMdcApp.showBarcodeCaptureForm(null, 0, enableSuggestion, playSuccessSound, barcodeSymbologies, showTorchAction, vibrateOnSuccess, barcodeLength, useRearFacingCamera, null, null);
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_RESTORE_SCROLL_POSITION:
					try {
						boolean scrollPosition = (boolean) params[0];
						mFrmMdcApp.setAutoRestoreScrollPosition(scrollPosition);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_LOGOUT:
					try {
					    mFrmMdcApp.logout();
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_FORM_AS_DIALOG:
					try {
						// Five params: question idd, title, subtitle, whether the dialog can be
						// closed, and whether it is full screen.
						int qstIdd = (int) params[0];
						String title = (String) params[1];
						String subTitle = (String) params[2];
						boolean closeEnabled = (boolean) params[3];
						boolean fullScreen = (boolean) params[4];
						mFrmMdcApp.showSingleFormAsDialog(qstIdd, title, subTitle, closeEnabled, fullScreen);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_CLOSE_FORM_DIALOG:
					try {
						int qstIdd = (int) params[0];
						mFrmMdcApp.dismissSingleFormDialog(qstIdd);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHARE_CONTENT:
					try {
						// Share uses argument 1 and open uses 2. panelQuestion is not checked, so
						// with no panel the call throws and the catch logs it.
						panelQuestion.onShareMenuClick(1);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_OPEN_CONTENT:
					try {
						panelQuestion.onShareMenuClick(2);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_UPDATE_ACTION:
					try {
						// Four params: question idd, visibility, action title and button label.
						int qstIdd = (int) params[0];
						boolean actionVisible = (boolean) params[1];
						String actionTitle = (String) params[2];
						String actionButtonLabel = (String) params[3];
						mFrmMdcApp.updateQuestionAction(qstIdd, actionVisible, actionTitle, actionButtonLabel);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_RESTORE_ACTION:
					try {
						mFrmMdcApp.restoreQuestionAction();
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_LOGIN_FORM:
					// Login is available only through the choice fragment, so without the app bar
					// the event is ignored.
					if (mAppBarEnable) {
						try {
							getDataCollectionChoiceFragment().login();
						} catch (Exception e) {
							Logger.e(e);
						}
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_HEADER_IMAGE_SVG:
					try {
						// Image name and SVG text are passed unchanged; no parsing happens here.
						String imgName = (String) params[0];
						String svgImg = (String) params[1];
						mFrmMdcApp.setQuestionHeaderImageSVG(imgName, svgImg);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_LEFT_HEADER_IMAGE_SVG:
					try {
						String imgName = (String) params[0];
						String svgImg = (String) params[1];
						mFrmMdcApp.setLeftQuestionHeaderImageSVG(imgName, svgImg);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_PRIMARY_COLOR:
					try {
						// Color events pass the script's string unchanged to the activity; no
						// parsing happens in this class.
						String primaryColor = (String) params[0];
						mFrmMdcApp.setPrimaryColor(primaryColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_ACCENT_COLOR:
					try {
						String accentColor = (String) params[0];
						mFrmMdcApp.setAccentColor(accentColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_BACKGROUND_COLOR:
					try {
						String accentColor = (String) params[0];
						mFrmMdcApp.setAppBarBackgroundColor(accentColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_SELECTED_BUTTON_COLOR:
					try {
						String buttonColor = (String) params[0];
						mFrmMdcApp.setAppBarSelectedButtonColor(buttonColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_APPBAR_UNSELECTED_BUTTON_COLOR:
					try {
						String buttonColor = (String) params[0];
						mFrmMdcApp.setAppBarUnselectedButtonColor(buttonColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SET_TOOLBAR_FOREGROUND_COLOR:
					try {
						String foregroundColor = (String) params[0];
						mFrmMdcApp.setToolBarForegroundColor(foregroundColor);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_CAPTURE_CAMERA_PICTURE:
					try {
						// params[0] selects back camera, front camera or gallery through the JSMUi
						// constants.
						int type = (int) params[0];
						captureCameraPicture(type);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				case JSMEventID.EVENT_ID_JSMUI_SET_SIGNATURE_BACKGROUND_TEXT:
					try {
						String signatureBackgroundText = (String) params[0];
						mFrmMdcApp.setSignatureBackgroundText(signatureBackgroundText);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				case JSMEventID.EVENT_ID_JSMUI_SET_KEEP_SCREEN_ON:
					try {
						boolean keepScreenOn = (boolean) params[0];
						mFrmMdcApp.setKeepScreenOn(keepScreenOn);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				case JSMEventID.EVENT_ID_JSMUI_SET_SECURE_SCREEN_ENABLED:
					try {
						boolean secureScreenEnabled = (boolean) params[0];
						mFrmMdcApp.setSecureScreenEnabled(secureScreenEnabled);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- APP --------------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMDC_ABORT_COLLECTION:
					try {
						closeAcquireCameraBarcode();
						// The flag is inverted: withAbortMethod true calls abortCollection(false),
						// and false calls abortCollection(true).
						boolean withAbortMethod = (boolean) params[0];
						abortCollection(!withAbortMethod);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDC_SET_FORM_TITLE:
					try {
						// The title is not in params; the activity re-reads it.
						mFrmMdcApp.refreshTitle();
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDC_SET_APP_ICON:
					try {
						int iconId = (int) params[0];
						String iconPath = (String) params[1];
						setAppIcon(iconId, iconPath);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDC_START_TIMER:
					try {
						// Duration in seconds goes to startJSTimer.
						int durationInSeconds = (int) params[0];
						startJSTimer(durationInSeconds);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDC_STOP_TIMER:
					stopJSTimer();
					break;
				case JSMEventID.EVENT_ID_JSMDC_START_NFC_READER:
					try {
						mFrmMdcApp.startNfcReader();
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDC_STOP_NFC_READER:
					mFrmMdcApp.stopNfcReader();
					break;

				//-- LOCATION ---------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMLOCATION_ON_LOCATION:
					// Params are callback id, address, latitude and longitude; these casts sit
					// outside any try.
					locationCallBack((int) params[0], false, (String) params[1], (double) params[2], (double) params[3]);
					break;
				case JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT:
					locationCallBack((int) params[0], true, "", 0.0, 0.0); // In caso di timeout viene ritornato un oggetto vuoto
					break;
				case JSMEventID.EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS:
					try {
						AppLocation.getInstance().showMessageDeviceLocationSettings(mFrmMdcApp, null);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMLOCATION_START_LOCATION_TRACKER:
					try {
						// Changing the location type and posting
						// ChangedDeviceLocationSettingsEvent lets subscribers re-read the
						// settings. TYPE_ALWAYS is set here, and TYPE_NONE in the stop case.
						LocationParams.getInstance().setType(LocationParams.TYPE_ALWAYS);
						EventBus.getDefault().post(new ChangedDeviceLocationSettingsEvent());
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMLOCATION_STOP_LOCATION_TRACKER:
					try {
						LocationParams.getInstance().setType(LocationParams.TYPE_NONE);
						EventBus.getDefault().post(new ChangedDeviceLocationSettingsEvent());
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- SYNC -------------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMUTIL_START_SYNC:
				// Both sync event ids share one path; params[0] is the numeric sync type.
				case JSMEventID.EVENT_ID_JSMSYNC_START_SYNC:
					try {
						int syncType = (int) params[0];
						startSync(syncType);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT:
					// Not guarded by a try: a missing or non-string param escapes handleMessage.
					fireHtmlPanelEvent((String)params[0]);
					break;

				//-- ANDROID ----------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMINTENT_BROADCASTRECEIVER:
					try {
						// Four params: result code string, extras list, request code, and
						// ordered-broadcast flag.
						String resultCode = (String) params[0];
						ArrayList<JSIntentExtra> extras = (ArrayList<JSIntentExtra>) params[1];
						int requestCode = (int) params[2];
						boolean isOrderedBroadcast = (boolean) params[3];
						onBroadcastResult(resultCode, extras, requestCode, isOrderedBroadcast);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_DOCUMENT:
					try {
						boolean multiple = (boolean) params[0];

						// The question idd is taken when the chooser opens, not when a file is
						// picked, so the result goes to the question that asked.
						final int currentIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
						// The path list lives as long as the dialog, so each selection appends to
						// it and the script receives every path picked so far.
						final List<String> filesPaths = new ArrayList<>();
						FileChooserDialog fileChooserDialog = new FileChooserDialog(mFrmMdcApp);
						fileChooserDialog.setFileChooserListener(new FileChooserDialogCallback() {
							@Override
							public void onFileSelected(File file) {
								filesPaths.add(file.getAbsolutePath());
								AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
								appDataCollectionScript.filePickerCallback(currentIdd, filesPaths, new JSReturnCallBack() {
									@Override
									public void onReturn(int advanceQstUi, boolean keepPosition) {
										// Non utilizzato
									}
									@Override
									public void onError(String catchedJsError) {
										showJSErrorDialog(catchedJsError);
									}
								});
							}
							@Override
							public void onFilesSelected(ArrayList<File> files) {
								for (File file : files) {
									filesPaths.add(file.getAbsolutePath());
								}
								AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
								appDataCollectionScript.filePickerCallback(currentIdd, filesPaths, new JSReturnCallBack() {
									@Override
									public void onReturn(int advanceQstUi, boolean keepPosition) {
										// Non utilizzato
									}
									@Override
									public void onError(String catchedJsError) {
										showJSErrorDialog(catchedJsError);
									}
								});
							}
						});

						// Only PDF files are offered.
						String[] mimes = { "application/pdf" };
						fileChooserDialog.show(mimes, multiple);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMUI_SHOW_GALLERY:
					try {
						boolean multiple = (boolean) params[0];

						final int currentIdd = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
						final List<String> filesPaths = new ArrayList<>();
						FileChooserDialog fileChooserDialog = new FileChooserDialog(mFrmMdcApp);
						fileChooserDialog.setFileChooserListener(new FileChooserDialogCallback() {
							@Override
							public void onFileSelected(File file) {
								filesPaths.add(file.getAbsolutePath());
								AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
								appDataCollectionScript.filePickerCallback(currentIdd, filesPaths, new JSReturnCallBack() {
									@Override
									public void onReturn(int advanceQstUi, boolean keepPosition) {
										// Non utilizzato
									}
									@Override
									public void onError(String catchedJsError) {
										showJSErrorDialog(catchedJsError);
									}
								});
							}
							@Override
							public void onFilesSelected(ArrayList<File> files) {
								for (File file : files) {
									filesPaths.add(file.getAbsolutePath());
								}
								AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
								appDataCollectionScript.filePickerCallback(currentIdd, filesPaths, new JSReturnCallBack() {
									@Override
									public void onReturn(int advanceQstUi, boolean keepPosition) {
										// Non utilizzato
									}
									@Override
									public void onError(String catchedJsError) {
										showJSErrorDialog(catchedJsError);
									}
								});
							}
						});
						// Only PNG and JPEG images are offered; the rest matches the document
						// case.
						String[] mimes = { "image/png", "image/jpeg" };
						fileChooserDialog.show(mimes, multiple);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- HEALTH DEVICE ----------------------------------------------------

				case JSMEventID.EVENT_ID_JSMHEALTHDEVICE_CONNECT:
					try {
						String healthDeviceModel = (String) params[0];
						// Params: model name, scan timeout in seconds, and minimum milliseconds
						// between data-change events.
						int timeoutSeconds = (int) params[1];
						int onDataChangeTriggerEventMsec = (int) params[2];
						healthDeviceConnect(healthDeviceModel, timeoutSeconds, onDataChangeTriggerEventMsec);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- BEACON -----------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMBEACON_SHOW_SETTING:
					try {
						int calibrateType = (int) params[0];
						// Calibration types read uuid, major and minor from params 1 to 3, and
						// register reads a boolean from params[1]. Any other type opens nothing.
						if (calibrateType == FrmBeaconSetting.TYPE_CALIBRATE_DISTANCE ||
							calibrateType == FrmBeaconSetting.TYPE_CALIBRATE_LOCATION ||
							calibrateType == FrmBeaconSetting.TYPE_CALIBRATE_ALL) {
							final String uuid = (String) params[1];
							final String major = (String) params[2];
							final String minor = (String) params[3];
							showBeaconCalibrate(uuid, major, minor, calibrateType);

						} else if (calibrateType == FrmBeaconSetting.TYPE_SENSIBILITY) {
							showBeaconSensibility();

						} else if (calibrateType == FrmBeaconSetting.TYPE_REGISTER) {
							boolean startIfRegistered = (boolean) params[1];
							showBeaconRegister(startIfRegistered);
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMDEVICESENSOR_EVENT_CALLBACK:
					try {
						// Three strings: sensor name, event name and data, forwarded for the
						// current question.
						String sensorName = (String) params[0];
						String eventName = (String) params[1];
						String data = (String) params[2];
						deviceSensorsCallback(sensorName, eventName, data);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				case JSMEventID.EVENT_ID_JSMCONFIG_SET_LANG:
					try {
						final String langCode = (String) params[0];
						// setLang returning false ends the case with no sync. When it returns
						// true, a data sync runs, and only its success stores the last language
						// and asks for a restart; a failed sync leaves the last language
						// unchanged.
						if (AppLang.getInstance().setLang(langCode)) {
							startSync(SyncClient.SyncType.SYNC_DATA, new SuccessErrorCallback() {
								@Override
								public void onSuccess() {
									AppLang.getInstance().setLastLang(langCode);
									restartAppRequired();
								}
								@Override
								public void onError(String message) {
									// No operations
								}
							});
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- LIVE DATA --------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMSYNC_START_LIVE_DATA:
					try {
						// params[0] selects the live-data type.
						int liveDataType = (int) params[0];
						mFrmMdcApp.startLiveData(liveDataType);
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				case JSMEventID.EVENT_ID_JSMSYNC_STOP_LIVE_DATA:
					try {
						mFrmMdcApp.stopLiveData();
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- INDOOR MAPS ------------------------------------------------------

				case JSMEventID.EVENT_ID_JSMINDOORMAP_SHOW_MAP:
					try {
						String mapId = (String) params[0];
						// Six params: markers stay a raw ArrayList, and the marker position is two
						// floats in pixels.
						ArrayList markers = (ArrayList) params[1];
						int floor = (int) params[2];
						String markerTextVal = (String) params[3];
						float markerPixelX = (float) params[4];
						float markerPixelY = (float) params[5];

						// Reuse the indoor map form if it is already showing
						if (FrmModel.getLastShowedForm() instanceof FrmIndoorMap) {
							((FrmIndoorMap) FrmModel.getLastShowedForm()).showMap(mapId, markers, floor, markerTextVal, markerPixelX, markerPixelY);
						} else {
							mFrmMdcApp.openIndoorMap(mapId, markers, floor, markerTextVal, markerPixelX, markerPixelY);
						}
					} catch (Exception e) {
						Logger.e(e);
					}
					break;

				//-- Conduent ---------------------------------------------------------

				case JSMEventID.EVENT_ID_CONDUENTPDA_EVENT_CALLBACK:
					try {
						// The event name and data go to the script for the current question. A
						// returned advance above 1 moves forward with noLink true, the same
						// threshold used for dialog callbacks.
						String eventName = (String) params[0];
						String data = (String) params[1];
						Question currentQuestion = AppDataCollection.getInstance().getCurrentQuestion();
						AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
						appDataCollectionScript.conduentPDAEvent(currentQuestion.getIdd(), eventName, data, new JSReturnCallBack() {
							@Override
							public void onReturn(int advanceQstUi, boolean keepPosition) {
								if (advanceQstUi > 1) {
									nextUI(FrmMdcAppController.NextForceIsLast.NONE, true, advanceQstUi, true);
								}
							}
							@Override
							public void onError(String catchedJsError) {
								showJSErrorDialog(catchedJsError);
							}
						});
					} catch (Exception e) {
						Logger.e(e);
					}
					break;
			}


		}

	}

}
