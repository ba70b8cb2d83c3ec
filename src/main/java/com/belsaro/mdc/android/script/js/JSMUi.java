package com.belsaro.mdc.android.script.js;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.event.JSMEventSynchronizeUICallback;
import com.belsaro.mdc.android.script.model.JSBarcodeOverlay;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

public class JSMUi extends AJSM {
	
	//  Message result button	
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_NEGATIVE = 2;
	
	// Waiting time For UI Thread in ms
	private static final int WAITING_UI_THREAD_MS = 200;
	
	// Picture source 
	public static final int CAPTURE_CAMERA_PICTURE_BACK_CAMERA 	= 1;
	public static final int CAPTURE_CAMERA_PICTURE_FRONT_CAMERA = 2;
	public static final int CAPTURE_CAMERA_PICTURE_GALLERY 		= 3;

	//
	// Class constructor
	//
	public JSMUi(JSEvaluator pJSEvaluator, FrmMdcApp pFrmMdcApp, JSMEventListener pListener) {
		super(pJSEvaluator, pFrmMdcApp, pListener);

	}

	@JavascriptInterface
	public void showToast(String message) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_TOAST, null, message);
	}
	
	@JavascriptInterface
	public void showMessageSimple(String title,String message) {
		// Passes a null callback, so unlike showMessage this returns at once without waiting for
		// the user.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE, null, title, message);
	}

	@JavascriptInterface
	public int showMessage( String title, String message, String buttonsLabelSeparetedByPipe) {
		// A fresh SyncUI per call keeps concurrent dialogs from sharing one wait flag or one
		// result value.
		SyncUI syncUI = new SyncUI();
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE, syncUI, title, message, buttonsLabelSeparetedByPipe);
		// Blocks the calling JavaScript bridge thread until the UI side calls release() on syncUI;
		// if the listener never releases it, this call never returns.
		syncUI.await();
		// Returns whatever the UI last passed to setValue before release, or 0 if it set nothing;
		// BUTTON_POSITIVE and BUTTON_NEGATIVE are the values named in this class.
		return syncUI.getIntValue();
		
	}
	
	/**
	 * Show message with synchronization callback 
	 *
	 * @param msgBoxID
	 * @param title
	 * @param message
	 * @param buttonsLabelSeparetedByPipe
	 */
	@JavascriptInterface
	public void showMessageCallback(int msgBoxID, String title, String message, String buttonsLabelSeparetedByPipe) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK, null, msgBoxID, title, message, buttonsLabelSeparetedByPipe);
	}

	/**
	 * Show message with synchronization callback and custom buttons actions 
	 *
	 * @param msgBoxID
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param neutralText
	 * @param positiveAction
	 * @param negativeAction
	 */
	@JavascriptInterface
	public void showMessageCallback(int msgBoxID, String title, String message,
									String positiveText, 
									String negativeText, 
									String neutralText, 
									int    positiveAction, 
									int    negativeAction) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK_TIMEOUT, null, msgBoxID, title, message, positiveText, negativeText, neutralText, positiveAction, negativeAction);
	}

	/**
	 * Show a custom Script HTML floating panel
	 * 
	 * @param perc 
	 */
	@JavascriptInterface
	public void showFormScriptPanel(int perc) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_JSPANEL, null, String.valueOf(perc));
	}
	
	/**
	 * Show a custom Script HTML floating panel with the percentage of work progress
	 * 
	 * @param perc 
	 */
	@JavascriptInterface
	public void showFormScriptPanelPerc(int perc) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_JSPANEL_PERC, null, String.valueOf(perc));
	}
	
	/**
	 * Hide the custom Script floating panel
	 *  
	 */
	@JavascriptInterface
	public void hideFormScriptPanel() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_HIDE_JSPANEL, null);
	}

	/**
	 * Write html panel content
	 *  
	 */
	@JavascriptInterface
	public void writeFormScriptPanel(String html) {
		try {
			// Each call overwrites the same file, so only the most recent HTML content survives;
			// the panel is given the file path, not the HTML text.
			File htmlFile = new File(AppResources.getDownloadFolder(), "wrscript.html");
			FileUtils.writeStringToFile(htmlFile, html, "UTF-8");
			fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_WRITE_JSPANEL, null, htmlFile.getAbsolutePath());
		} catch (Exception e) {
			// Write failures are reported to the script and logged, and no panel event is fired.
			printJsException(getName(), "writeFormScriptPanel(String htmlText)", e);
			Logger.e(e);
		}
	}
	
	/**
	 * Show a custom barcode Script HTML floating panel with the percentage of work progress
	 * 
	 * @param perc 
	 */
	@JavascriptInterface
	public void showFormBarcodeScriptPanelPerc(int perc) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_BARCODE_JSPANEL_PERC, null, String.valueOf(perc));
	}
	
	/**
	 * Hide the custom barcode Script floating panel
	 *  
	 */
	@JavascriptInterface
	public void hideFormBarcodeScriptPanel() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_HIDE_BARCODE_JSPANEL, null);
	}

	/**
	 * Write html panel content
	 *  
	 */
	@JavascriptInterface
	public void writeFormBarcodeScriptPanel(String html) {
		try {
			// Uses a file separate from the one writeFormScriptPanel uses, so the barcode panel
			// and the script panel do not overwrite each other's content.
			File htmlFile = new File(AppResources.getDownloadFolder(), "wrbscript.html");
			FileUtils.writeStringToFile(htmlFile, html, "UTF-8");
			fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_WRITE_BARCODE_JSPANEL, null, htmlFile.getAbsolutePath());
		} catch (Exception e) {
			printJsException(getName(), "writeFormBarcodeScriptPanel(String htmlText)", e);
			Logger.e(e);
		}
	}

	/**
	 * Select all check box in the form
	 * 
	 */
	@JavascriptInterface
	public void selectAllCheckBox() {
		// Waits for the UI to finish selecting before returning, so script code that runs next
		// sees the updated form state.
		SyncUI syncUI = new SyncUI();
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SELECT_ALL_CHECKBOX, syncUI);
		syncUI.await();
	}
	
	/**
	 * Unselect all questions of type "checkbox" or "radiobutton"
	 * 
	 */
	@JavascriptInterface
	public void unselectAllCheckBoxOrRadioButton() {
		SyncUI syncUI = new SyncUI();
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_UNSELECT_ALL_CHECKBOX_OR_RADIOBUTTON, syncUI);
		syncUI.await();
	}
	
	
	/**
	 * Select all question of type "checkbox" or "radiobutton" with the tag code defined in parameters
	 * 
	 * @param tagCode
	 */
	@JavascriptInterface
	public void selectCheckBoxOrRadioButton(String tagCode) {
		SyncUI syncUI = new SyncUI();
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SELECT_CHECKBOX_OR_RADIOBUTTON, syncUI, tagCode);
		syncUI.await();
	}
	
	/**
	 * Unselect all question of type "checkbox" or "radiobutton" with the tag code defined in parameters
	 * 
	 * @param tagCode
	 */
	@JavascriptInterface
	public void unselectCheckBoxOrRadioButton(String tagCode) {
		SyncUI syncUI = new SyncUI();
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_UNSELECT_CHECKBOX_OR_RADIOBUTTON, syncUI, tagCode);
		syncUI.await();
	}
	
	/**
	 * Refresh form
	 */
	@JavascriptInterface
	public void refresh() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_REFRESH, null);
	}
	
	/**
	 * Show external URL or APP
	 *  
	 * Example: showExternal("mdcapp://idform/33");
	 * 
	 * uri.getScheme(); // "mdcapp"
	 * uri.getHost(); // "idform"
	 * uri.getPath();  // "/33" 
	 * 
	 * Example: showExternal(http://www.google.com);
	 * uri.getScheme(); // "http"
	 * 
	 * @param stringUri
	 */
	@JavascriptInterface
	public void showExternal(String stringUri) {
		// Opens any URI through the system without checking its scheme. A null or unparsable
		// string fails here, inside the bridge call.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( stringUri )); 
		// NEW_TASK is set so the activity can be started from this context outside the normal
		// activity stack flow.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getFrmMdcApp().startActivity(intent);
	}
	
	/**
	 * Show an APP with the provided id
	 * 
	 * @param idApp
	 */
	@JavascriptInterface
	public void showApp(int idApp) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_APP, null, idApp);
	}
	
	/**
	 * In AppBar mode is possible to specify an APP to restart when the user reopen mdc
	 * 
	 * @param idApp
	 */
	@JavascriptInterface
	public void restartAppUponOpening(int idApp) {
		// Only takes effect when the guicustomenableappbar setting is on; otherwise the script
		// gets an error and nothing is recorded.
		if (AppConfig.getInstance().getBooleanValue("guicustomenableappbar"))
			App.getInstance().addForceReopenQuestionnaireIdq(idApp);
		else
			printJsError(getName(), "restartAppUponOpening.restartAppUponOpening(int idApp)", "Work in AppBar mode only");
	}

	/**
	 * Show a TG detail dialog
	 * @param tgCode
	 * @param tgValue
	 */
	@JavascriptInterface
	public void showTgDetail(String tgCode, String tgValue) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_TG_DETAIL, null, tgCode, tgValue);
	}
	
	/** 
	 * Go to the next questionnaire without save data in the current 
	 *  
	 */
	@JavascriptInterface
	public void next() {
		next(false);
	}
	
	/**
	 * Go to the next questionnaire without save data in the current and 
	 * optionally restore the scroll position 
	 *  
	 */
	@JavascriptInterface
	public void next(boolean restoreScroll) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_NEXT, null, restoreScroll);
	}
	
	/** 
	 * Go to the prev questionnaire without save data in the current 
	 *  
	 */
	@JavascriptInterface
	public void prev() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_PREV, null);
	}

	/**
	 * Goto to the form idForm
	 *
	 * @param idForm
	 * @param gotoNavigationStack
	 * @param saveCurrent
	 */
	@JavascriptInterface
	public void goToForm(int idForm, boolean gotoNavigationStack, boolean saveCurrent) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_GO_TO_FORM, null, idForm, gotoNavigationStack, saveCurrent);
	}

	/**
	 * Hide a waiting dialog box
	 */
	@JavascriptInterface
	public void hideWaitingDialog() {
		// Calls ProgressDialog directly instead of firing an event, so it runs on the calling
		// bridge thread.
		ProgressDialog.dismissWaitingDialog();
	}
	
	/**
	 * Show a dialog waiting box
	 */
	@JavascriptInterface
	public void showWaitingDialog(boolean showMessage) {
		if (showMessage)
			ProgressDialog.showWaitingDialogMessage(getFrmMdcApp());
		else	
			ProgressDialog.showWaitingDialog(getFrmMdcApp());
	}
	
	/**
	 * Show a waiting dialog box
	 */
	@JavascriptInterface
	public void showWaitingDialog(boolean showMessage, String message) {
		if (showMessage)
			ProgressDialog.showWaitingDialogMessage(getFrmMdcApp(), message);
		else	
			ProgressDialog.showWaitingDialog(getFrmMdcApp());
	}
	
	/**
	 * Update the badge counter for the current user
	 * 
	 * @param count
	 */
	@JavascriptInterface
	public void updateBadgeCounter(int count) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_UPDATE_BADGE_COUNTER, null, count);
	}

	/**
	 * Open the camera barcode capture with default parameter
	 * - Back camera
	 *
	 */
	@JavascriptInterface
	public void captureCameraBarcode() {
		captureCameraBarcode( false, false, "");
	}
	
	/**
	 * Open the camera barcode capture with default parameter
	 * 
	 * @param frontCamera
	 * @param uniqueMode
	 */
	@JavascriptInterface
	public void captureCameraBarcode(	boolean frontCamera , boolean uniqueMode) {
		captureCameraBarcode( frontCamera, uniqueMode, "");
	}
	
	/**
	 * Open the camera barcode capture with default parameter
	 * 
	 * @param frontCamera
	 * @param uniqueMode
	 * @param jsonArraySkipCodes
	 */
	@JavascriptInterface
	public void captureCameraBarcode(	 boolean frontCamera
										,boolean uniqueMode
										,String  jsonArraySkipCodes) {
			// These overloads fill in defaults step by step: empty skip list, sound on, vibration
			// off, result shown, decoder delay 2000, and no overlays.
			captureCameraBarcode(frontCamera, uniqueMode, jsonArraySkipCodes, true, false);
	}
	
	/**
	 * Open the camera barcode capture with default parameter
	 * 
	 * @param frontCamera
	 * @param uniqueMode
	 * @param jsonArraySkipCodes
	 * @param emitSound
	 * @param emitVibration
	 */
	@JavascriptInterface
	public void captureCameraBarcode(	 boolean frontCamera
										,boolean uniqueMode
										,String  jsonArraySkipCodes
										,boolean emitSound
										,boolean emitVibration) {
			captureCameraBarcode(	frontCamera
									,uniqueMode
									, jsonArraySkipCodes
									, emitSound
									, emitVibration
									, true
									, 2000
								);
	}

	/**
	 * Open the camera barcode capture
	 * 
	 * @param frontCamera
	 * @param uniqueMode
	 * @param jsonArraySkipCodes
	 * @param emitSound
	 * @param emitVibration
	 * @param showResult
	 * @param delayDecoderMode
	 */
	@JavascriptInterface
	public void captureCameraBarcode(	 boolean 	frontCamera
										,boolean 	uniqueMode
										,String  	jsonArraySkipCodes
										,boolean 	emitSound
										,boolean 	emitVibration
										,boolean 	showResult
										,int 		delayDecoderMode) {
		captureCameraBarcode(	 frontCamera
								,uniqueMode
								, jsonArraySkipCodes
								, emitSound
								, emitVibration
								, showResult
								, delayDecoderMode
								, null
								, null
							);
	}
	
	/**
	 * Example: jsonArtMultiOverlay
	 * jsonArtMultiOverlayArray = [
									{
										"codevalue": "467034",
										"text1": "text valore 1",
										"text2": "text valore 2"
									},
									{
										"codevalue": "457207",
										"text1": "text valore 3",
										"text2": "text valore 4"
									}
								];
		
		Example: jsonArtOverlay
		jsonArtOverlay= {"text1" : "...Text1...", "text2" "Text2....."};
		
		
		
	 * @param frontCamera
	 * @param uniqueMode
	 * @param jsonArraySkipCodes
	 * @param emitSound
	 * @param emitVibration
	 * @param showResult
	 * @param delayDecoderMode
	 * @param jsonArtMultiOverlay
	 * @param jsonArtOverlay
	 */
	@JavascriptInterface
	public void captureCameraBarcode(	boolean 	frontCamera
										,boolean 	uniqueMode
										,String  	jsonArraySkipCodes
										,boolean 	emitSound
										,boolean 	emitVibration
										,boolean 	showResult
										,int 		delayDecoderMode
										,String     jsonArtMultiOverlay
										,String     jsonArtOverlay) {
		// Each of the three JSON inputs is parsed independently. A parse failure is reported to
		// the script and leaves that value at its default (an empty list or a null overlay), and
		// the capture still starts.
		ArrayList<String> arrSkipCodes = new ArrayList<String>();
		Gson gson = new Gson();
			
		try {
			// A null or empty string makes Gson return null here, replacing the empty list. The
			// default overloads pass "", so arrSkipCodes can reach the event as null. The untyped
			// ArrayList.class gives a list of whatever element types Gson picks.
			arrSkipCodes = gson.fromJson(jsonArraySkipCodes, ArrayList.class);
		} catch (Exception exc) {
			JSMUi.this.printJsException(JSMUi.this.getName(), "captureCameraBarcode(boolean frontCamera, boolean bulkMode, String jsonArraySkipCodes...)", exc);
		}
		
		ArrayList<JSBarcodeOverlay> arrBarcodeOverlay = new ArrayList<JSBarcodeOverlay>();			
		try {
			// Without a typed TypeToken, Gson would produce maps in place of JSBarcodeOverlay
			// objects. A null input (the default) yields null, not an empty list.
			arrBarcodeOverlay = gson.fromJson(jsonArtMultiOverlay, new TypeToken<ArrayList<JSBarcodeOverlay>>(){}.getType());
		} catch (Exception e) {
			JSMUi.this.printJsException(JSMUi.this.getName(), "captureCameraBarcode(boolean frontCamera, boolean bulkMode, String jsonArraySkipCodes...)", e);
		}
		
		JSBarcodeOverlay overlay = null;
		try {
			overlay = gson.fromJson(jsonArtOverlay, JSBarcodeOverlay.class);
		} catch (Exception e) {
			JSMUi.this.printJsException(JSMUi.this.getName(), "captureCameraBarcode(boolean frontCamera, boolean bulkMode, String jsonArraySkipCodes...)", e);
		}

		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_CAPTURE_CAMERA_BARCODE, null, frontCamera, uniqueMode, arrSkipCodes, emitSound, emitVibration, showResult, delayDecoderMode, arrBarcodeOverlay, overlay);
	}
	
	/**
	 * Show the overlay panel in the barcode view with the content described in the
	 * parameters passed 
	 * 
	 * 
	 * @param tagCode
	 * @param fieldValueHTMLContent
	 * @param backgroundColorValue
	 * @param fontColorValue
	 */
	@JavascriptInterface
	public void addBarcodeOverlay(String tagCode,String fieldValueHTMLContent,String backgroundColorValue,String fontColorValue) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_ADD_BARCODE_OVERLAY, null, tagCode, fieldValueHTMLContent, backgroundColorValue, fontColorValue);
	}
	
	/**
	 * Remove the overlay panel from the barcode view, identified by
	 * the tagCode parameter
	 * 
	 * @param tagCode
	 */
	@JavascriptInterface
	public void removeBarcodeOverlay(String tagCode) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_REMOVE_BARCODE_OVERLAY, null, tagCode);
	}
	
	/**
	 * Force close barcode view
	 */
	@JavascriptInterface
	public void closeCaptureCameraBarcode() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_CLOSE_CAPTURE_CAMERA_BARCODE, null);
	}
	
	/**
	 * It determines whether the scroll position of the current form will be restored
	 * after the form is refreshed
	 */
	@JavascriptInterface
	public void setCurrentFormRestoreScrollPosition(boolean restore) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_RESTORE_SCROLL_POSITION, null, restore);
	}
	
	/**
	 * Enable/Disable the KeepScreenOn of the current MdcApp
	 */
	@JavascriptInterface
	public void setKeepScreenOn(boolean enable) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_KEEP_SCREEN_ON, null, enable);
	}
	
	@JavascriptInterface
	public void setCurrentFormHeaderImageSVG(String svgXml, String fileNamePrefix) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_HEADER_IMAGE_SVG, null, svgXml, fileNamePrefix);
	}
	
	@JavascriptInterface
	public void setLeftCurrentFormHeaderImageSVG(String svgXml, String fileNamePrefix) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_LEFT_HEADER_IMAGE_SVG, null, svgXml, fileNamePrefix);
	}
	
	/**
	 * Logout from current MDC app.
	 */
	@JavascriptInterface
	public void logout() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_LOGOUT, null);
	}
	
	/**
	 * Show a form as a dialog
	 * @param idForm
	 * @param title
	 * @param subtitle
	 */	
	@JavascriptInterface
	public void showSingleFormAsDialog(int idForm, String title, String subtitle) {
		_showSingleFormAsDialog(idForm, title, subtitle, false, false);
		
	}
	
	@JavascriptInterface
	public void showSingleFormAsDialog(int idForm, String title, String subtitle, boolean cancelable) {
		_showSingleFormAsDialog(idForm, title, subtitle, cancelable, false);
	}
	
	@JavascriptInterface
	public void showSingleFormAsDialog(int idForm, boolean cancelable) {
		// The title-less variant shows only the footer; the other overloads always pass onlyfooter
		// false.
		_showSingleFormAsDialog(idForm, "", "", cancelable, true);
	}
	
	private void _showSingleFormAsDialog(int idForm, String title, String subtitle, boolean cancelable, boolean onlyfooter) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_FORM_AS_DIALOG, null, idForm, title, subtitle, cancelable, onlyfooter);
	}
	
	/**
	 * Close the current form dialog with the given result
	 */
	@JavascriptInterface
	public void closeCurrentFormDialog(int result) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_CLOSE_FORM_DIALOG, null, result);
	}

	
	/**
	 * Update the icon and the label associated to the action idAction.
	 */
	@JavascriptInterface
	public void updateCurrentFormAction(int idAction, boolean useDefaultActionImage, String labelBtn, String actionImageName) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_UPDATE_ACTION, null, idAction, useDefaultActionImage, labelBtn, actionImageName);
	}
	
	/**
	 * Restore the icons and labels of the current form actions.
	 */
	@JavascriptInterface
	public void restoreCurrentFormActions() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_RESTORE_ACTION, null);
	}
	
	@JavascriptInterface
	public void showLoginForm() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_LOGIN_FORM, null);
	}
	
	/**
	 * Open a picture capture event 
	 * 
	 * input source CAPTURE_CAMERA_PICTURE_BACK_CAMERA / CAPTURE_CAMERA_PICTURE_FRONT_CAMERA / CAPTURE_CAMERA_PICTURE_GALLERY
	 */
	@JavascriptInterface
	public void captureCameraPicture(int inputSource) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_CAPTURE_CAMERA_PICTURE, null, inputSource);
	}
	
	@JavascriptInterface
	public void setSignatureBackgroundText(String text) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_SIGNATURE_BACKGROUND_TEXT, null, text);
	}
	
	@JavascriptInterface
	public void clearSignatureBackgroundText() {
		// Clearing sends the same event as setSignatureBackgroundText, with an empty string.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_SIGNATURE_BACKGROUND_TEXT, null, "");
	}

	@JavascriptInterface
	public void set() {
		// Fires the same event as clearSignatureBackgroundText.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_SIGNATURE_BACKGROUND_TEXT, null, "");
	}

	/**
	 * Get the pick documment input intent
	 */
	@JavascriptInterface
	public void pickDocument(boolean onlyImage) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_DOCUMENT, null, onlyImage);
	}
	
	/**
	 * Get the native pick from gallery
	 */
	@JavascriptInterface
	public void pickGallery(boolean isIntermediate) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHOW_GALLERY, null, isIntermediate);
	}
	
	@JavascriptInterface
	public void setSecureScreenEnabled(boolean secureScreenEnabled) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SET_SECURE_SCREEN_ENABLED, null, secureScreenEnabled);
	}
	
	/**
	 * Name used to tag the errors this module reports back to scripts.
	 */
	public static final String getName() {
		return "JSMUi";
	}
	
	private class SyncUI implements JSMEventSynchronizeUICallback{
   
			private AtomicBoolean mWaitinigUI = new AtomicBoolean(false);
			private int           mIntValue   = 0;
	   		
			SyncUI() {
				mWaitinigUI.set(true);
		 	}
	   
			 /**
			   * Release the Object
			   */
			@Override
			public void release() {
				mWaitinigUI.set(false);
			}
			
			@Override
			public void setValue(int value) {
				// mIntValue is a plain field written by the UI side and read by the waiting
				// thread; the read is meant to come after release(), which goes through the
				// AtomicBoolean.
				mIntValue = value;
			}
			
			int getIntValue() {
				return mIntValue;
			}
	
			/**
			 * Polls every WAITING_UI_THREAD_MS (200 ms), so a released call can still take up to
			 * about 200 ms to return. Interrupts are swallowed and the loop keeps waiting.
			 */
			private void await() {
				while (mWaitinigUI.get()) {
					try {
						Thread.sleep(WAITING_UI_THREAD_MS);
					} catch (Exception e) {}
				}
			}
	}
}
