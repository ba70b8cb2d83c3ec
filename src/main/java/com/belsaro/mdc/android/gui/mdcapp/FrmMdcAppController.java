/*
 * Drives a data-collection interview one question at a time, linking the form (FrmMdcApp), the
 * collection model (AppDataCollection) and the JavaScript engine (AppDataCollectionScript).
 * Forward moves usually enter through nextUI, which takes the global AppStatus busy flag. next
 * then validates, stores the answer and runs the question's exit script, asks the model for the
 * next question, and maps the model's action code through getNextAction. refresh then runs the
 * enter and entered scripts for the new question, and either releases the flag or chains another
 * next. Script callbacks share one return convention: below 1 stops, 1 continues normally, and
 * above 1 names a target question idd. The end of the interview goes through storeCollection,
 * which gets a location if needed, then storeCollectionHelper, exitApp and closeCollection.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.nfc.NfcData;
import com.belsaro.mdc.android.advancedfeatures.nfc.NfcDataRecord;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollection.NextAction.NextActionCode;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.callback.datacollection.AppDataCollectionScriptCallback;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.PrintDataCollectionSummaryDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.fragment.FrgDataCollectionChoice;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.panel.PanelQuestion;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.eventbus.OpenSchemeEvent;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import java.util.ArrayList;

/**
 * Every UI action goes through the single form passed to the constructor, and every script call
 * goes through the AppDataCollectionScript singleton.
 */
class FrmMdcAppController implements AppConfig.ParamsKeys {

	/**
	 * Used only as the log tag when reading the questionnaire's sync type fails in
	 * closeCollection.
	 */
	private static final String TAG = "FRM_MDCAPP_CONTROLLER";

	private FrmMdcApp mFrmMdcApp;
	
	/**
	 * Set to true by refresh the first time the first question is shown, and never reset in this
	 * class; until then onResume does not notify the script.
	 */
	private boolean mAppEntered = false;
	/**
	 * Read once from the "guicustomenableappbar" setting; closeCollection uses it to choose
	 * between handing the close to the choice fragment and finishing the activity.
	 */
	private boolean mAppBarEnable = false;
	
	/**
	 * Idd of the question most recently loaded by refresh, starting at 0. Because the field is
	 * static, its value carries over to any later controller instance, so a new interview that
	 * starts on the same idd counts as a reload of that question.
	 */
	private static int mLastRefreshedIdd;

	
	/**
	 * Tells next whether to trust the model's own last-question test (NONE) or to treat the
	 * current question as the last one (FROM_ACTION). FROM_ACTION also skips the save-confirmation
	 * dialog on the last question.
	 */
	enum NextForceIsLast {
		NONE,
		FROM_ACTION 
	}
	
	/**
	 * Result of getNextAction. With NEXT, the caller refreshes onto the new question, and with
	 * STOP it releases the busy flag. LAST comes only from END_QUESTIONNAIRE_OK, where
	 * getNextAction has already started the save, so next and back do nothing more.
	 */
	enum NextAction {
		STOP,
		NEXT,
		LAST
	}
	
	
	/**
	 * Source of a camera scan. onCameraBarcodeData maps each source to the channel name it passes
	 * to the script, and for CAMERA_BULK_SINGLE it only notifies the script.
	 */
	enum BarcodeType {
		CAMERA,
		CAMERA_BULK_SINGLE,
		CAMERA_BULK_FINISH,
		CAMERA_CLOSE;
	}
	
	
	FrmMdcAppController(FrmMdcApp frmMdcApp) {
		mFrmMdcApp = frmMdcApp;
		
		// AppBar layout
		mAppBarEnable = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");
	}
	
	/**
	 * Chiamato quando l'app torna in primo piano
	 */
	void onResume() {
		
		// Before the first question has been entered, there is no running interview to tell about
		// the foreground event.
		if (mAppEntered) {
			AppDataCollectionScript.getInstance().onForegroundApp(new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					// A return above 1 jumps to that idd without validation and without the exit
					// script. Because this goes through nextUI, the jump is dropped if another
					// move holds the busy flag.
					if (nNextIdd > 1) {
						nextUI(NextForceIsLast.NONE, true, nNextIdd, true);
					}						
				}
				@Override
				public void onError(String msg) {
					FrmMdcAppController.this.showJSErrorDialog(msg);
				}
			});				
		}
	}
		
	// ---------- Helpers ---------- //

	private String getString(int resId) {
		return mFrmMdcApp.getString(resId);
	}

	private AppDataCollection getCurrentDataCollection() {
		return mFrmMdcApp.getCurrentDataCollection();
	}	
	private FrgDataCollectionChoice getDataCollectionChoiceFragment() {
		return mFrmMdcApp.getDataCollectionChoiceFragment();
	}
	
	private void showJSErrorDialog(String msg) {
		JSUtils.catchJsError(mFrmMdcApp, msg);
	}
	private void showJSPanel(int idd, boolean skipUpdateBottomButtonsBar, boolean addToBackStack) {
		mFrmMdcApp.showJSPanel(idd, skipUpdateBottomButtonsBar, addToBackStack);
	}
	private void hideJSPanel(boolean removeFromBackStack) {
		mFrmMdcApp.hideJSPanel(removeFromBackStack);
	}
	private void showWaitingDialog() {
		ProgressDialog.showWaitingDialog(mFrmMdcApp);
	}
	private void hideWaitingDialog() {
		ProgressDialog.dismissWaitingDialog();
	}
	private void showDetail(TabGenDef tabGenDef, TabGen tabGen) {
		mFrmMdcApp.showDetail(tabGenDef, tabGen);
	}
	
	
	// ---------- BackUI and BackUI Async ---------- //

	void asyncBackUI() {
		// The public entry point always saves the panel's current value before stepping back.
		asyncBackUI(true); 
	}
	private void asyncBackUI(final boolean storeValue) {
		// On the first question, no message is queued and the busy flag is never taken, so there
		// is nothing to release.
		if (getCurrentDataCollection().isFirstQuestion()) {
			return; // se sono alla prima domanda non finacio il comportamento...
		}
		// sendEmptyMessage returns at once, so backUI runs on a later pass of the handler's queue
		// rather than inside the caller's event.
		new MHandler() {
			public void handleMessage(Message msg) {
				backUI(storeValue);
			};
		}.sendEmptyMessage(0);
	}
	
	// (SYNCHRONOUS) Torna alla domanda precedente
	private void backUI(boolean storeValue) {
		
		// A second back request that arrives while a move holds the flag is dropped rather than
		// queued. Once the flag is taken here, back and its script callback must release it on
		// every stopping path.
		if (!AppStatus.ifFreeSetBusy("FrmMdcAppController.backUI")) {
			return; // skip the request...
		}
		back(storeValue);
	}
	
	// ---------- Back and Back Async ---------- //

	// (ASYNCHRONOUS)
	void asyncBack() {
		asyncBack(true);
	}
	/**
	 * Same as asyncBackUI, except that it calls back directly and does not take the AppStatus busy
	 * flag.
	 */
	private void asyncBack(final boolean storeValue) {
		if (getCurrentDataCollection().isFirstQuestion()) {
			return; // se sono alla prima domanda non finacio il comportamento...
		}
		new MHandler() {
			public void handleMessage(Message msg) {
				back(storeValue);
			};
		}.sendEmptyMessage(0);
	}
	
	// (SYNCHRONOUS)
	// Torna alla domanda precedente (quella inferiore rispetto alla corrente)
	private void back(boolean storeValue) {
		
		final AppDataCollection dataCollection = getCurrentDataCollection();
		final PanelQuestion currentPanelQuestion = mFrmMdcApp.getCurrentPanelQuestion(); 

		// Se sono alla prima domanda questo non dovrebbe succedere!
		if (dataCollection.isFirstQuestion()) {
			// The check is repeated because the queued message can run after the position has
			// changed since asyncBack tested it.
			return;
		}

		// Recupero la domanda corrente
		final Question currentQuestion = dataCollection.getCurrentQuestion();
		
		// Storico il valore se richiesto
		if (storeValue) {
			// The value is stored without a summary row (false), so the answer survives the move
			// back.
			storeCurrentQuestionAnswerValue(false);
		}
		
		if (currentPanelQuestion != null) {
			// Lancia evento "onbeforeback"
			currentPanelQuestion.beforeBack();			
		}
		
		if (currentPanelQuestion != null) {
			// beforeBack runs before onExit, so the panel's before-back hook still sees the
			// question active. The second argument is false here, while next passes its
			// skipJSExitQuestion flag.
			currentPanelQuestion.onExit(true, false);
		}
		
		// The true argument marks this exit as backward, while next passes false. What the script
		// returns decides the move: below 1 stays put, 1 steps back, and above 1 jumps to that
		// idd.
		AppDataCollectionScript.getInstance().exitQuestion(currentQuestion.getIdd(), true, new JSReturnCallBack() {
			@Override
			public void onError(String msg) {
				AppStatus.release("FrmMdcAppController.backUI.exitQuestion.onFailure");
				showJSErrorDialog(msg);
			}
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				
				if (nNextIdd >= 1) {
					if (!dataCollection.isFirstQuestion()) {
						if (nNextIdd > 1) {
							// For example, a return of 7 moves the model to question 7. If the
							// action is NEXT, refresh(false) loads it, and because movenext is
							// false, refresh treats the arrival as coming back unless 7 was also
							// the last idd refreshed.
							final AppDataCollection.NextAction nextAction = dataCollection.nextQuestion(nNextIdd);
							NextAction oAppCtlNextAction = getNextAction(nextAction.getNextActionCode());
							if (oAppCtlNextAction == NextAction.NEXT) {
								refresh(false);
							} else if (oAppCtlNextAction == NextAction.STOP) {
								AppStatus.release("FrmMdcAppController.backUI.exitQuestion.onReturn(" + nNextIdd + ")");
							}						
						} else { // nNextIdd == 1
							// prevQuestion followed by refresh(false) makes refresh see fromBack
							// as true. The enter script is therefore told that this is a return,
							// and the entered script receives the skip flag.
							dataCollection.prevQuestion();
							refresh(false);
						}		
					}			
				} else {
					AppStatus.release("FrmMdcAppController.backUI.exitQuestion.onReturn(" + nNextIdd + ")");
				}
			}
		});

	}
	
	
	private void storeCollection() { 
		
		final AppDataCollection currentDataCollection = getCurrentDataCollection();

		// Turns the location outcome into one of three codes. Code 1 (required location missing)
		// shows an error and releases the busy flag without saving. Code 2 saves with no location,
		// and code 3 saves with the LocationData carried in msg.obj. Each code first hides the
		// waiting dialog.
		final MHandler lastLocationHandler = new MHandler() {
			@Override
			public void handleMessage(Message msg) {
				hideWaitingDialog();

				switch (msg.what) {
					case 1: // ERRORE DI RILEVAMENTO POSIZIONE GPS
						mFrmMdcApp.showDialog(getString(R.string.msgFrmQuestionEndQNoOkGps), getString(R.string.ok));
						AppStatus.release("FrmMdcAppController.storeCollection.lastLocationHandler(1)");
						break;
					case 2: // NESSUNA LOCALIZZAZIONE RILEVATA, SI PUO' PROSEGUIRE LO STESSO
						storeCollectionHelper(null);
						break;
					case 3: // TUTTO OK
						final LocationData oLocationData = (LocationData) msg.obj;		
						storeCollectionHelper(oLocationData);
						break;
				}
			}
		};
		
		// Get the questionnaire ext
		final QuestionnaireExt questionnaireExt = currentDataCollection.getCurrentQuestionnaire().getQuestionnaireExt();
		
		// Location is looked up only when the questionnaire extension exists and sets at least one
		// of the four GPS or coarse flags; otherwise saving starts at once with a null location.
		if (questionnaireExt != null &&
				(	questionnaireExt.isGPSLocationRequired() || 
					questionnaireExt.isGPSLocationOptional() ||
					questionnaireExt.isCoarseLocationRequired() ||
					questionnaireExt.isCoarseLocationOptional())) {
			// Fine-location permission is requested even when only coarse location is configured.
			mFrmMdcApp.getPermission(Manifest.permission.ACCESS_FINE_LOCATION, new FrmModelRequestPermissionCallback() {
				@Override
				public void onPermissionGranted(int requestCode) {
					AppLocation appLocation = AppLocation.getInstance();
					
					// Controllo se le localizzazioni sono abilitate al device
					boolean localizationEnabled = appLocation.isDeviceLocationEnabled("");

					// With device location switched off, an optional location lets the user carry
					// on: the negative button saves without location through code 2. A required
					// location offers no way forward, and both buttons just hide the dialog and
					// release the flag.
					if (!localizationEnabled) {
						// Se la localizzazione dell'app è opzionale
						// allora posso avvisare l'utente che potrebbe proseguire senza localizzazione...
						if (questionnaireExt.isCoarseLocationOptional() || questionnaireExt.isGPSLocationOptional()) {
							appLocation.showMessageDeviceLocationSettings(mFrmMdcApp, new MessageDialog.CompleteDialogCallback() {
								@Override
								public void onPositiveButton(String answer) {
									hideWaitingDialog();
									AppStatus.release("FrmMdcAppController.storeCollection.showMessageDeviceLocationSettings.onPositiveButton");
								}
								
								@Override
								public void onNegativeButton() {
									lastLocationHandler.sendEmptyMessage(2);
								}
								@Override
								public void onNeutralButton() {
								}
							});						
						} else {
							appLocation.showMessageDeviceLocationSettings(mFrmMdcApp, new MessageDialog.CompleteDialogCallback() {
								@Override
								public void onPositiveButton(String answer) {								
									hideWaitingDialog();
									AppStatus.release("FrmMdcAppController.storeCollection.showMessageDeviceLocationSettings.onPositiveButton");
								}
								
								@Override
								public void onNegativeButton() {
									hideWaitingDialog();
									AppStatus.release("FrmMdcAppController.storeCollection.showMessageDeviceLocationSettings.onNegativeButton");
								}
								
								@Override
								public void onNeutralButton() {
								}
							});
						}
					} else {
						ProgressDialog.showWaitingDialogGetLocation(mFrmMdcApp);
						// The timeout comes from the questionnaire extension and is passed
						// unchanged to getCurrentLocation.
						int timeout = questionnaireExt.getLocationTimeoutSec();
						int locationType = 1;				
						// Type 1 is used when either GPS flag is set, and type 2 (coarse) only
						// when neither is. For example, GPS optional together with coarse required
						// still asks for type 1.
						if (!questionnaireExt.isGPSLocationRequired() && !questionnaireExt.isGPSLocationOptional()) {
							locationType = 2; // Coarse!
						}					
						
						appLocation.getCurrentLocation(mFrmMdcApp, locationType, timeout, new AppLocation.LastLocationCallBack() {
							@Override
							public void onLocationNotAvailable(boolean isDeviceLocationEnabled) {
								// Required beats optional: if GPS is optional but coarse is
								// required, a missing fix is an error (code 1), not a save without
								// location.
								if (questionnaireExt.isGPSLocationRequired() || questionnaireExt.isCoarseLocationRequired()) {
									lastLocationHandler.sendEmptyMessage(1); // Errore
								} else if (questionnaireExt.isGPSLocationOptional() || questionnaireExt.isCoarseLocationOptional()) {
									lastLocationHandler.sendEmptyMessage(2); // Procedo comunque!
								}
							}
							@Override
							public void onLocationAvailable(LocationData locationData) {
								// The fix travels as msg.obj on a code-3 message, so the save runs
								// in lastLocationHandler and not inside the location callback.
								Message lastLocationMsg = lastLocationHandler.obtainMessage();
								lastLocationMsg.what = 3;
								lastLocationMsg.obj  = locationData;
								lastLocationHandler.sendMessage(lastLocationMsg);								
							}
						});						
					}
				} 
				@Override
				public void onPermissionDenied(int requestCode) {
					// A denied permission follows the same rule as a missing fix: required gives
					// error code 1, and optional carries on with code 2.
					if (questionnaireExt.isGPSLocationRequired() || questionnaireExt.isCoarseLocationRequired()) {
						lastLocationHandler.sendEmptyMessage(1);
					} else if (questionnaireExt.isGPSLocationOptional() || questionnaireExt.isCoarseLocationOptional()) {
						lastLocationHandler.sendEmptyMessage(2); // Procedo comunque!
					}
				}
			});
			
		} else {
			// Se non è richiesta la localizzazione vado direttamente al blocco successivo
			storeCollectionHelper(null); 		
		}

	}
	
	
	
	private void storeCollectionHelper(final LocationData locationData) {
		final AppDataCollection currentDataCollection = getCurrentDataCollection();
		
		
		// Notifico il "close" al callback JS prima di salvare
		exitApp(currentDataCollection.getCurrentQuestionnaire().getIdq(), new FinishCallback() {
			@Override
			public void onFinish(boolean ok) {
				// Recupero informazioni sull'app per decidere se stampare la risposta
				boolean isPrintAnswers = false;
				QuestionnaireExt questionnaireExt = currentDataCollection.getCurrentQuestionnaire().getQuestionnaireExt();
				// Printing needs the questionnaire extension to exist and to ask for a summary
				// after saving.
				if ((questionnaireExt != null) && currentDataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isPrintSummaryAfterSaveDataColection()) {
					isPrintAnswers = true;
				}
				
				// Notifico all'engine di concludere il questionario
				AppConfig.getInstance().setValue("lastquestionnaire", currentDataCollection.getCurrentQuestionnaire().getIdq());
				
				// The third argument is false exactly when the summary dialog will be shown. On
				// that path, clearPersistence is called explicitly after the dialog closes, and
				// only then is the collection closed.
				currentDataCollection.storeDataCollection(DateTimeUtil.getCurrentTimeStamp(), locationData, !isPrintAnswers);
				AppDataCollectionScript.getInstance().storeDataCollection();
				if (isPrintAnswers) {
					// Show summary
					PrintDataCollectionSummaryDialog mDialog = new PrintDataCollectionSummaryDialog(mFrmMdcApp);
					// The interview closes only when the summary dialog reports back, not when it
					// is shown.
					mDialog.setPrintDataCollectionSummaryDialogListener(() -> {
						// Azzero i dati temporanei dopo la chiusura del riepilogo
						currentDataCollection.clearPersistence("FrmMdcAppController.storeCollectionHelper");
						closeCollection(true);
					});
					mDialog.show();
				} else {
					
					// If the setting is missing or reading it throws, suppressMessageDialog stays
					// false and the saved message is shown.
					boolean suppressMessageDialog = false;
					try {
						suppressMessageDialog = !AppConfig.getInstance().getBooleanValue("guicustomshowcollectionsavedmessage");
					} catch (Exception e) {
						// ignore
					}
					if (!suppressMessageDialog) { 
						// Only the positive button goes on to closeCollection; the other buttons
						// have empty handlers.
						mFrmMdcApp.showDialog(getString(R.string.msgFrmQuestionEndOk), getString(R.string.ok), new MessageDialog.CompleteDialogCallback() {
							@Override
							public void onPositiveButton(String answer) {
								closeCollection(true);
							}
							@Override
							public void onNegativeButton() {
							}
							@Override
							public void onNeutralButton() {
							}
						});	
					} else {
						closeCollection(true);
					}
				}
			}
			
		});			
	}


	// ---------- Relaod UI ---------- //

	
	/** 
	 * Chiamato da showFormAsModalDialog
	 * Preparo il ciclo di riceclo della domanda (refresh)
	 * @param singleFormIdd
	 * @param exitCode
	 */
	void exitFromShowSingleFormAsDialog(final int singleFormIdd, final int exitCode) {
		// The collection comes from AppDataCollection.getInstance(), not from the form's
		// getCurrentDataCollection.
		final AppDataCollection oAppCtlDataCollection = AppDataCollection.getInstance();
		Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		if (currentQuestion != null) {
			// Passes the current question's idd, the single form's idd and the form's exit code to
			// the script.
			AppDataCollectionScript.getInstance().singleFormCallback(currentQuestion.getIdd(), singleFormIdd, exitCode, new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					
					Question rebuildAnswerValueQuestion = oAppCtlDataCollection.getQuestion(singleFormIdd);
					if (rebuildAnswerValueQuestion != null) {
						// The single form's answer for the current group is cleared on both
						// success and error. A return above 1 also queues a jump to that idd,
						// without validation and without the exit script.
						rebuildAnswerValueQuestion.clearAnswerValue(oAppCtlDataCollection.getCurrentIdgr(), true);
					}				
					if (nNextIdd > 1) {
						asyncNextUI(NextForceIsLast.NONE, true, nNextIdd, true);					
					}					
				}
				@Override
				public void onError(String msg) {
					Question rebuildAnswerValueQuestion = oAppCtlDataCollection.getQuestion(singleFormIdd);
					if (rebuildAnswerValueQuestion != null) {
						rebuildAnswerValueQuestion.clearAnswerValue(oAppCtlDataCollection.getCurrentIdgr(), true);
					}				
					
				}
			});				
		}
	}

	
	// ---------- Refresh UI ---------- //
	
	private void asyncRefreshUI(final boolean movenext) {
		
		// The waiting dialog is dismissed as soon as the synchronous part of refresh returns.
		new MHandler() {
			public void handleMessage(Message msg) {
				refresh(movenext);
				ProgressDialog.dismissWaitingDialog();
			};
		}.sendEmptyMessage(0);		
	}	
	

	// (SYNCHRONOUS) Ricarica l'interfaccia con la prossima domanda
	private void refresh(final boolean movenext) {
		
		final AppDataCollection currentDataCollection = getCurrentDataCollection();		
		// q is used without a null check, so a current question must exist when refresh runs.
		final Question q = currentDataCollection.getCurrentQuestion();
		
		final boolean isFirst = currentDataCollection.isFirstQuestion();
		final boolean isJustStart = currentDataCollection.isJustStart();

		
		// Imposto la callback della gesture "next" e "prev" con swipe del Form (il content view) solo qui quando ho la collezione 
		// dei dati attiva e non al create dell'activity che non è pronta...
		mFrmMdcApp.enableNextAndPrevGesture();

		try {
			if (isFirst) {
				// Only the UI side of the JS panel is hidden (false). Setting mAppEntered here is
				// what lets onResume start forwarding foreground events.
				hideJSPanel(false); // Nascondo (ma solo lato UI) il JS Panel (se esiste)
				mAppEntered = true; // per la gestione della ripresa
			}

			// Imposto la toolbar in base alla domanda
			mFrmMdcApp.setToolBarMenuItem(q);
			
			// Azzero il referenceValue forzato della domanda
			q.setForcedReferenceValue("");
			
			// fromBack indica se si arriva alla domanda tornando indietro
			// (non appena avviata, non in avanti e non ricaricando la stessa domanda)
			
			Logger.d("FrmMdcAppController.refresh currentIdd: " + q.getIdd() + " lastRefreshIdd: " + mLastRefreshedIdd);			
			// The comparison must happen before mLastRefreshedIdd is overwritten just below;
			// otherwise every refresh would look like a reload.
			final boolean isSameIddOfLastRefresh = (q.getIdd() == mLastRefreshedIdd);
			
			mLastRefreshedIdd = q.getIdd();
			Logger.d("FrmMdcAppController.refresh currentIdd: " + q.getIdd() + " lastRefreshIdd: " + mLastRefreshedIdd);			

			boolean fromBack = false;
			
			// fromBack is true only when the collection is not just starting, the move is not
			// forward, and the idd differs from the last one refreshed. For example, with
			// refresh(false) after stepping from 12 back to 10: last 12, current 10, so fromBack
			// is true. Reloading 10 with refresh(false) gives false.
			if (!isJustStart && !movenext && !isSameIddOfLastRefresh) {
				fromBack = true;
			}
			Logger.d("FrmMdcAppController.refresh fromBack: " + fromBack + " isSameIddOfLastRefresh: " + isSameIddOfLastRefresh);
			
			// The same flag tells the entered script to skip its callback when the question is
			// reached by going back.
			final boolean isSkipEnteredCallback = fromBack; 
			
			// Lancia evento "onenter" della domanda, prima di caricare la domanda/risposta
			AppDataCollectionScript.getInstance().enterQuestion(q.getIdd(), fromBack, new JSReturnCallBack() {
				@Override
				public void onError(String msg) {
					AppStatus.release("FrmMdcAppController.refresh.enterQuestion.onFailure");
					showJSErrorDialog(msg);
				}
				@Override
				public void onReturn(int nextIdd, boolean isTimerAlreadySet) {
					// ok proseguire...
					mFrmMdcApp.setFormText(Html.fromHtml(q.getDesc()), TextView.BufferType.SPANNABLE);
									
					// The last argument is false for the first question and for a reload of the
					// same idd, and true otherwise.
					mFrmMdcApp.setQuestion(q, movenext, !isFirst && !isSameIddOfLastRefresh);
					
					mFrmMdcApp.setSummary();
										
					if (nextIdd > 1) {
						// next is called rather than nextUI because the busy flag is not released
						// on this path; nextUI would find it taken and drop the jump.
						next(NextForceIsLast.NONE, true, nextIdd, true);
					} else {
						// Lancia evento "onentered" della domanda, dopo aver caricato la domanda/risposta
						AppDataCollectionScript.getInstance().enteredQuestion(q.getIdd(), isSkipEnteredCallback, new JSReturnCallBack() {
							@Override
							public void onError(String msg) {
								showJSErrorDialog(msg);
								AppStatus.release("FrmMdcAppController.refresh.enteredQuestion.onFailure");
							}
							@Override
							public void onReturn(int nextIdd, boolean isTimerAlreadySet) {
								// ok proseguire...
								if (nextIdd > 1) {
									next(NextForceIsLast.NONE, true, nextIdd, true);
								} else {
									// This is where a normal move forward or back finishes and
									// frees the busy flag for the next user action.
									AppStatus.release("FrmMdcAppController.refresh.enteredQuestion.onReturn(" + nextIdd + ")");
								}
							}
						});						
					}							
				}
			});
		} catch (Exception e) {
			// An exception in the synchronous setup is only logged.
			Logger.e(e);
		}		
	}


	// ---------- NextUI ---------- //
	
	/**
	 * Verifica l'azione associata al "next" dell'interview		
	 * @param actionCode
	 * @return AppCtlNextAction enum
	 */
	private NextAction getNextAction(NextActionCode actionCode) {
	
		// Besides choosing the result, this method carries out the action itself: it shows message
		// boxes, aborts, or starts the save. Callers therefore only refresh on NEXT or release on
		// STOP. Any code not matched below counts as NEXT.
		NextAction retVal = NextAction.STOP;
		
		final AppDataCollection currentDataCollection = getCurrentDataCollection();

		// Verifica l'azione da eseguire, quindi l'esecuzione
		if (actionCode == NextActionCode.MSG_INFO) {
			retVal = NextAction.NEXT;
			
			// Si passa direttamente alla domanda successiva, quindi rieseguo il refresh
			mFrmMdcApp.showDialog(currentDataCollection.getMessageBoxText(), getString(R.string.ok), new MessageDialog.DialogCallback() {
				@Override
				public void onPositiveButton(String answer) {
					asyncRefreshUI(true);
				}
			});				
		} else if (actionCode == NextActionCode.MSG_BLOCK) {
			
			// The interview stays on the current question; returning STOP makes next or back
			// release the busy flag.
			mFrmMdcApp.showDialog(currentDataCollection.getMessageBoxText(), getString(R.string.ok));
			
			retVal = NextAction.STOP;
		}  else if (actionCode == NextActionCode.END_QUESTIONNAIRE_NO_OK) {
			
			// The same setting that controls the saved message decides whether the user sees the
			// not-OK message before the abort.
			boolean showSavedMessage = AppConfig.getInstance().getBooleanValue("guicustomshowcollectionsavedmessage");


			if (showSavedMessage) { 
				mFrmMdcApp.showDialog(getString(R.string.msgFrmQuestionEndQNoOk), getString(R.string.ok), new MessageDialog.DialogCallback() {
					@Override
					public void onPositiveButton(String answer) {
						boolean abortWithoutConfirm = true;
						// The abort skips the abort confirmation, whether or not the message was
						// shown first.
						abortCollection(abortWithoutConfirm);					
					}
				});	
			} else {
				boolean abortWithoutConfirm = true; // non chiedo conferma
				abortCollection(abortWithoutConfirm);
			}
			retVal = NextAction.STOP;
		} else if (actionCode == NextActionCode.END_QUESTIONNAIRE_OK) {
			// LAST makes the callers do nothing more, so the save path below owns the rest of the
			// flow, including releasing the flag.
			retVal = NextAction.LAST;
			
			// Any value of 0 or below saves at once; values above 0 ask first. The confirmed save
			// goes through asyncStoreCollection and its waiting dialog.
			if (AppConfig.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
				
				mFrmMdcApp.showDialog(getString(R.string.msqFrmQuestionConfirmDataCollection), getString(R.string.yes), getString(R.string.no), new MessageDialog.DialogCallback() {
					@Override
					public void onPositiveButton(String answer) {
						asyncStoreCollection();
					}
				});
			} else {
				storeCollection();
			}
			
		} else if (actionCode == NextActionCode.ANSWER_ALREADY_EXIST) {
			retVal = NextAction.STOP;
		
			mFrmMdcApp.showDialog(getString(R.string.msqFrmQuestionAnswerAlreadyExist), getString(R.string.ok));
		} else {
			retVal = NextAction.NEXT;
		}
		return retVal;
	}
	

	private void asyncStoreCollection() {
		// The save starts 100 ms after the waiting dialog is shown.
		showWaitingDialog();
		
		new MHandler() {
			public void handleMessage(Message msg) {
				storeCollection();			
			};
		}.sendEmptyMessageDelayed(0, 100L);
	}
	
	
	/**
	 * Copies the panel's answer into the model's current question. Nothing happens unless a panel
	 * exists and it shows the same idd as the model's current question, so a panel left over from
	 * another question cannot overwrite it. next calls this with true, and back and actionScript
	 * with false.
	 */
	void storeCurrentQuestionAnswerValue(boolean storeSummary) {
		final AppDataCollection currentDataCollection = getCurrentDataCollection();
		PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		
		if (panelQuestion != null) {
			Question currentQuestion = currentDataCollection.getCurrentQuestion();
			if (currentQuestion != null) {
				if (panelQuestion.getQuestion().getIdd() == currentQuestion.getIdd()) {
					String value = panelQuestion.getCurrentAnswerValue();
					// The extended answer values are derived from the same value string that goes
					// into the Answer.
					ArrayList<AnswerExt> listOfAnswersExt = panelQuestion.getCurrentAnswerExtValue(value);
					// Answer info
					Answer answer = new Answer(currentQuestion.getIdq(), 0, currentQuestion.getIdd(), value, String.valueOf(DateTimeUtil.getCurrentTimeStamp()));
					currentQuestion.setAnswer(answer);
					currentQuestion.setListOfAnswersExt(listOfAnswersExt);
					
					// Reference value
					currentQuestion.setLastRefereceValueUsed(currentDataCollection.getReferenceValueOfLookup(currentQuestion));
					
					// Summary row
					if (storeSummary) {
						// When storeSummary is false the summary row is cleared, not kept, so a
						// question left by going back loses its summary row.
						currentQuestion.setSummaryRow(panelQuestion.getCurrentAnswerSummaryValue());
					} else {
						currentQuestion.setSummaryRow(null);
					}
				}
			}
		}			
	}
	
	
	// Procede alla domanda successiva
	void asyncNextUI() {
		// Defaults: model's own last-question test, validation on, no target idd (-1), and the
		// exit script runs.
		asyncNextUI(NextForceIsLast.NONE, false, -1, false);
	}
	
	void asyncNextUI(final boolean skipJSExitQuestion) {
		asyncNextUI(NextForceIsLast.NONE, false, -1, skipJSExitQuestion);
	}
	
	void asyncNextUI(final NextForceIsLast isLast, final boolean skipValidate, final boolean skipJSExitQuestion) {
		asyncNextUI(isLast, skipValidate, -1, skipJSExitQuestion);
	}
	
	/**
	 * 
	 * @param isLast
	 * @param skipValidate
	 * @param nNextIdd Serve per eseguire un "moveTo" della domanda
	 * @param skipJSExitQuestion Ignora il comportamento di uscita dal codice JS della domanda
	 */
	void asyncNextUI(final NextForceIsLast isLast, 	final boolean skipValidate, final int nNextIdd, final boolean skipJSExitQuestion) {
		// Like the other queued entry points here, it waits 100 ms before running nextUI.
		new MHandler() {
			public void handleMessage(Message msg) {
				nextUI(isLast, skipValidate, nNextIdd, skipJSExitQuestion);	
			};
		}.sendEmptyMessageDelayed(0, 100L);
	}
	
	
	// (SYNCHRONOUS) Procede alla prossima domanda
	void nextUI(final NextForceIsLast isLast, final boolean skipValidate, final int nNextIdd, final boolean skipJSExitQuestion) {
		
		// This is the guard against double taps: while any move holds the flag, nextUI returns
		// without doing anything, and the moves it starts release the flag wherever they stop.
		boolean doNext = AppStatus.ifFreeSetBusy("FrmMdcAppController.nextUI");
		
		if (!doNext) {
			return;
		}
		next(isLast, skipValidate, nNextIdd, skipJSExitQuestion);
	}


	void asyncNext(final boolean skipJSExitQuestion) {
		// asyncNext goes straight to next without taking the busy flag, unlike asyncNextUI.
		asyncNext(NextForceIsLast.NONE, false, -1, skipJSExitQuestion);
	}
	
	void asyncNext(final NextForceIsLast isLast, final boolean skipValidate, final int nNextIdd, final boolean skipJSExitQuestion) {
		new MHandler() {
			public void handleMessage(Message msg) {
				next(isLast, skipValidate, nNextIdd, skipJSExitQuestion);
			};
		}.sendEmptyMessageDelayed(0, 100L);
	}
	
	
	// (SYNCHRONOUS) Procede alla prossima domanda
	void next(final NextForceIsLast isLast, final boolean skipValidate, final int nNextIdd, final boolean skipJSExitQuestion) {
		
		// Expects the busy flag to be held already. Each way out either releases it or hands it on
		// to refresh, storeCollection or a dialog.
		final AppDataCollection currentDataCollection = getCurrentDataCollection();
		final PanelQuestion currentPanelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		final Question currentQuestion = currentDataCollection.getCurrentQuestion();
		
		if (currentPanelQuestion != null) {
			// Verifica eventuale funzione "beforeNext"
			currentPanelQuestion.beforeNext();
		}
		
		// Se è richiesta la validazione della domanda allora controllo la validità del campo
		if (!skipValidate && (currentPanelQuestion != null) && !currentPanelQuestion.validate()) {
			// A failed validation keeps the user on the question and frees the flag, so a
			// corrected answer can be submitted again.
			AppStatus.release("FrmMdcAppController.nextUI.fieldValidate(ERROR)");
			return;
		}
		
		
		// Se sono all'ultima domanda già la prima volta vado qui!
		boolean isLastValue = currentDataCollection.isLastQuestion();
		if (isLast == NextForceIsLast.FROM_ACTION) { 
			isLastValue = true;
		}
		
		// Memorizzo il vlore della domanda, a volte se ci sono acioni servono dei parametri che ho solo nella domanda
		storeCurrentQuestionAnswerValue(true);
		
		if (currentPanelQuestion != null) {
			currentPanelQuestion.onExit(true, skipJSExitQuestion);			
		}
		
		
		// Without an exit script, nNextIdd goes straight to nextQuestion. At -1 the model picks
		// the following question itself; otherwise it moves to that idd.
		if (skipJSExitQuestion) {
			// Caso senza script di uscita dalla domanda
			
			// ...anche se sono all'ultima domanda, non otengo automaticamente la collezione, 
			// prima controllo se c'è un'azione sullultima domanda
			
			final boolean isLastQuestion = isLastValue;
			// Verifico dove passare alla successiva domanda
			final AppDataCollection.NextAction nextAction = currentDataCollection.nextQuestion(nNextIdd);
			NextAction oAppCtlNextAction = getNextAction(nextAction.getNextActionCode());
			
			// Even on the last question the model's action is checked first. A blocking message or
			// a not-OK end therefore wins over saving.
			if (isLastQuestion) {
				if (oAppCtlNextAction == NextAction.NEXT) {
					if (isLast == NextForceIsLast.NONE) {
						// domanda di default
						if (AppConfig.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
							// Only the NONE case can ask for confirmation. Declining releases the
							// flag and leaves the user on the last question.
							mFrmMdcApp.showDialog(getString(R.string.msqFrmQuestionConfirmDataCollection), getString(R.string.yes), getString(R.string.no), new MessageDialog.CompleteDialogCallback() {
								@Override
								public void onPositiveButton(String answer) {
									asyncStoreCollection();
								}
								@Override
								public void onNegativeButton() {
									AppStatus.release("FrmMdcAppController.nextUI.confirmDialog.onNegativeButton(LAST,NEXT_ACTION_NEXT)");
								}
								@Override
								public void onNeutralButton() {}
								
							});	
						} else {
							// Se ho un "nNextIdd" valido allora passo a quella domanda
							if (nNextIdd < 0) {
								storeCollection();
							} else {
								refresh(true); // Aggancio la domanda...
							}
						}
					} else if (isLast == NextForceIsLast.FROM_ACTION) {
						// Ultima domanda ma ricevo il comando tramite azione
						if (nNextIdd < 0) {
							storeCollection();
						} else {
							refresh(true); // Aggancio la domanda...
						}
					}
				} else if (oAppCtlNextAction == NextAction.STOP) {
					AppStatus.release("FrmMdcAppController.nextUI(LAST,NEXT_ACTION_STOP)");
				} 			
			} else {		
				if (oAppCtlNextAction == NextAction.NEXT) {
					refresh(true);
				} else if (oAppCtlNextAction == NextAction.STOP) {
					AppStatus.release("FrmMdcAppController.nextUI(NEXT_ACTION_STOP)");
				}				
			}
		} else {			
			// Caso con script di uscita dalla domanda
			
			// Lancia evento "onexit" della domanda, prima di avanzare alla domanda successiva
			final boolean isLastQuestion = isLastValue; 
			// The false argument marks this as a forward exit. A return below 1 keeps the user on
			// the question and releases the flag.
			AppDataCollectionScript.getInstance().exitQuestion(currentQuestion.getIdd(), false, new JSReturnCallBack() {
				@Override
				public void onError(String msg) {
					AppStatus.release("FrmMdcAppController.nextUI.exitQuestion.onFailure");
					showJSErrorDialog(msg);
				}
				@Override
				public void onReturn(int nReturnIdd, boolean isTimerAlreadySet) {
					if (nReturnIdd >= 1) {
						
						// Aggiorno sempre il valore della domanda perchè 
						// può essere stato modificato durante l'exit script
						storeCurrentQuestionAnswerValue(true);
						// Example: a return of 9 sets nextIdd to 9 and clears the last flag, so
						// the jump happens even from the last question. A return of 1 falls back
						// to the caller's nNextIdd, which is -1 for a plain next or the target
						// chosen by moveToQuestion.
						int nextIdd = nReturnIdd;
						boolean isCurrentQuestionAtLastQuestion = isLastQuestion;
						if (nReturnIdd > 1) {
							isCurrentQuestionAtLastQuestion = false;
						} else if (nReturnIdd == 1) {
							nextIdd = nNextIdd;
						}
						
						final AppDataCollection.NextAction nextAction = currentDataCollection.nextQuestion(nextIdd);
						// Verifico un'eventuale azione associata alla domanda successiva
						NextAction oAppCtlNextAction = getNextAction(nextAction.getNextActionCode());
						
						if (isCurrentQuestionAtLastQuestion) {
							
							if (oAppCtlNextAction == NextAction.NEXT) {
								
								if (isLast == NextForceIsLast.NONE) {
									// domanda di default
									if (AppConfig.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
										mFrmMdcApp.showDialog(getString(R.string.msqFrmQuestionConfirmDataCollection), getString(R.string.yes), getString(R.string.no), new MessageDialog.CompleteDialogCallback() {
											@Override
											public void onPositiveButton(String answer) {
												asyncStoreCollection();
											}
											@Override
											public void onNegativeButton() {
												AppStatus.release("FrmMdcAppController.nextUI.exitQuestion.onReturn.confirmDialog.onNegativeButton");
											}
											@Override
											public void onNeutralButton() {}
											
										});	
									} else {
										// Se ho un "nNextIdd" valido allora passo a quella domanda
										
										if (nNextIdd < 0) {
											storeCollection();
										} else {
											refresh(true); // Aggancio la domanda...
										}
									}
								} else if (isLast == NextForceIsLast.FROM_ACTION) {
									// Ultima domanda ma ricevo il comando tramite azione
									if (nNextIdd < 0) {
										storeCollection();
									} else {
										refresh(true); // Aggancio la domanda...
									}
								}
							} else if (oAppCtlNextAction == NextAction.STOP) {
								AppStatus.release("FrmMdcAppController.nextUI.exitQuestion.onReturn(LAST,NEXT_ACTION_STOP)");
							} 			
						} else {		
							if (oAppCtlNextAction == NextAction.NEXT) {	
								refresh(true);
							} else if (oAppCtlNextAction == NextAction.STOP) {
								AppStatus.release("FrmMdcAppController.nextUI.exitQuestion.onReturn(NEXT_ACTION_STOP)");
							}
						}				
					} else {
						AppStatus.release("FrmMdcAppController.nextUI.exitQuestion.onReturn(" + nReturnIdd + ")");
					}
				}
			});	
		}
	}
	
	/**
	 * Reads the questionnaire's app JS library list, which is stored as JSON, into an
	 * IncludedLibFile array. The result is an empty array when there is no extension or when
	 * reading or parsing throws.
	 */
	private IncludedLibFile[] getAppIncludeLibFiles() {
		IncludedLibFile[] libFiles = new IncludedLibFile[]{};
		try {
			String json = "";
			
			final AppDataCollection currentDataCollection = getCurrentDataCollection();
			final QuestionnaireExt questionnaireExt = currentDataCollection.getCurrentQuestionnaire().getQuestionnaireExt();
			
			if (questionnaireExt != null) {
				Gson gson = new Gson();
				json = questionnaireExt.getAppJSLibs();
				libFiles = gson.fromJson(json, IncludedLibFile[].class);
			}
			// Logs the raw JSON; with no questionnaire extension, json is still the empty string
			// it started as.
			Logger.d("PanelHTML libFiles: " + json);
		} catch (Exception e) {
			Logger.e(e);
		}
		return libFiles;
	}

	// ---------- OK ---------- //
	
	/**
	 * Inizializza lo script.
	 * Se richiesto chiama la funzione JS enterApp, quindi prosegue nel flusso (refresh)
	 * @param forceCallEnterApp
	 */
	void initScript(final boolean forceCallEnterApp) {
		
		final AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance(); 
		// Runs once the script engine reports that it is ready, so enterApp and the first refresh
		// never run against an uninitialised script.
		AppDataCollectionScriptCallback callback = () -> {
			if (forceCallEnterApp) {
				appDataCollectionScript.enterApp(new JSReturnCallBack() {
					@Override
					public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
						// A return of 1 or more shows the current question with movenext false.
						// Below 1, the interview is aborted without confirmation.
						if (nNextIdd >= 1) {
							asyncRefreshUI(false);
						} else {
							abortCollection(true);
						}
					}
					@Override
					public void onError(String msg) {
						AppStatus.release("FrmMdcAppController.initScript.onFailure");
						showJSErrorDialog(msg);
					}
				});
			} else {
				asyncRefreshUI(false);
			}
		};

		// The listener gets the app-level JS context, so script events raised here are handled for
		// the whole app and not for a single panel.
		MdcAppJSMEventListenerImpl mdcAppJSMEventListener = new MdcAppJSMEventListenerImpl(mFrmMdcApp, MdcAppJSMEventListenerImpl.JSContext.JS_CONTEXT_APP);
		
		IncludedLibFile[] libFiles = getAppIncludeLibFiles();
		// Library files are passed in at init time, so getAppIncludeLibFiles must have read the
		// questionnaire before the engine starts.
		appDataCollectionScript.initScript(mFrmMdcApp, libFiles, callback, mdcAppJSMEventListener);
	}	
	
	/*
	 * Chiamata da "mFrmMdcApp" quando legge dei dati dal lettore KDC
	 * (Gestisce i dati inviati dal lettore e passa l'esecuzione al PanelQuestion)
	 */
	void onKdcBarcodeData(final String barCode) {

		// Gives the script the first say on a scan from the KDC reader, using channel "KDC". The
		// value reaches the form and the panel only if the script returns above 0.
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();

		// The panel is captured before the script call, so an accepted value goes to the panel
		// that was on screen when the scan arrived.
		final PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		final Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		if (currentQuestion != null) {
			AppDataCollectionScript.getInstance().barcodeData(currentQuestion.getIdd(), "KDC", barCode, new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					// Se non ho lo script legato alla domanda o se lo script mi ha dato l'ok...
					if (nNextIdd > 0 && (panelQuestion != null)) {
						mFrmMdcApp.setBarcodeValue(barCode);
						panelQuestion.onBarcodeData(barCode);					
					}
				}
				@Override
				public void onError(String msg) {
					showJSErrorDialog(msg);
				}
			});	
		}
	}
	
	
	/**
	 * Chiamata da "mFrmMdcApp"
	 * Gestisce il ready del KdcSwDecoder (che può essere posizionato in più panel)
	 */
	void onKdcSwDecoderReady() {

		// Nothing happens when no panel is shown.
		final PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();

		if (panelQuestion != null) {
			
			// Se il decoder è già stato mostrato per il panel allora non faccio nulla...
			if (panelQuestion.isKdcSwDecoderShownFirstTime()) {
				return;
			}
		
			if (panelQuestion.isKdcSwDecoderAutoStartRequired()) {
				panelQuestion.onKdcSwDecoderReady();		
			}
		}
	}
	

	/*
	 * Chiamata da "mFrmMdcApp" quando legge dei dati da IntegratedIp
	 */
	void onIntegratedBarcodeData(final String barCode) {
		AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		final PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();

		final Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();

		// Unlike the KDC path, the "INTEGRATED_IP" channel passes an accepted value only to the
		// panel, not to the form's barcode field.
		AppDataCollectionScript.getInstance().barcodeData(currentQuestion.getIdd(), "INTEGRATED_IP", barCode, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				// Se non ho lo script legato alla domanda o se lo script mi ha dato l'ok...
				if (nNextIdd > 0) {
					if (panelQuestion != null) {
						panelQuestion.onBarcodeData(barCode);
					}
				}
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
			}
		});	
	}
	
	
	void onCameraClosed() {
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		// Only tells the script about the closed camera; any idd it returns is ignored.
		AppDataCollectionScript.getInstance().cameraClosed(currentQuestion.getIdd(), new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				// Non faccio nulla
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
			}
		});					
	}
	

	
	
	void onCameraBarcodeData(final BarcodeType barcodeType, final String barCode, final int requestCode, final int resultCode, final Intent data, final FinishCallback finishCallback) {
		
		
		// CAMERA_BULK_SINGLE uses the channel "CAMERA_BULK", CAMERA_CLOSE uses "CAMERA_CLOSE", and
		// both CAMERA and CAMERA_BULK_FINISH report as plain "CAMERA".
		String cameraTypeStr = "CAMERA";
		switch (barcodeType) {
		case CAMERA_BULK_SINGLE:
			cameraTypeStr = "CAMERA_BULK";
			break;
		case CAMERA_CLOSE:
			cameraTypeStr = "CAMERA_CLOSE";
			break;
		case CAMERA_BULK_FINISH:
		case CAMERA:
			cameraTypeStr = "CAMERA";
			break;
		default:
			cameraTypeStr = "";
			break;
		}

		
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();

		final PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		final Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		AppDataCollectionScript.getInstance().barcodeData(currentQuestion.getIdd(), cameraTypeStr, barCode, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				if (nNextIdd > 0) {
					boolean setAnswerFromBarcode = false;
					// A single scan in bulk mode is only reported to the script; it is neither
					// written into the panel nor used to move forward.
					if (barcodeType != BarcodeType.CAMERA_BULK_SINGLE) {	
					
						// esegue comunque il setBarvodeValue (che peraltro ritorna un boolean che indica se 
						// ha potuto accedere alla textView, allora in questo modo ho sia il codice a barre 
						// che il risultato dal panel)
						setAnswerFromBarcode = mFrmMdcApp.setBarcodeValue(barCode); 
						
						boolean autoNext = false;
						if (panelQuestion != null) {
							autoNext = panelQuestion.setDataFromActivityResult(requestCode, resultCode, data);	
						}
						
						// Autonext!!
						if ((resultCode == Activity.RESULT_OK) && (autoNext && currentQuestion.isAutoNext() || setAnswerFromBarcode)) {
							asyncNextUI();
						}
					}
				}
				// The finish callback is told true whenever the script returns, even when it
				// refused the scan with a value of 0 or below; only a script error reports false.
				if (finishCallback != null) {
					finishCallback.onFinish(true);
				}
			}
			@Override
			public void onError(String msg) {
				if (finishCallback != null) {
					finishCallback.onFinish(false);
				}
				showJSErrorDialog(msg);
			}
		});	
	}

	
	/**
	 * Passes a payment result to the script for the current question and relays its answer to
	 * mCallback. On an error, the dialog is shown here and the error is also forwarded to
	 * mCallback.
	 */
	void onPaymentCallback(String txCode, String txType, int txAmount, String txExtra, final JSReturnCallBack mCallback) {
		
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		AppDataCollectionScript.getInstance().paymentCallback(currentQuestion.getIdd(), txCode, txType, txAmount, txExtra, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				if (mCallback != null) {
					mCallback.onReturn(nNextIdd, isTimerAlreadySet);
				}
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
				if (mCallback != null) {
					mCallback.onError(msg);
				}
			}
		});				
	
	
	}
	
	
	void onNfcData(final String jsonData, final int requestCode, final int resultCode, final Intent data) {
		
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		final PanelQuestion panelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		final Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		AppDataCollectionScript.getInstance().nfcData(currentQuestion.getIdd(), jsonData, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				// The payload is used only when the script accepts (above 0) and the data came
				// from an activity result with a positive requestCode.
				if (nNextIdd > 0) {
					if (requestCode > 0) {
						
						NfcData nfcData = null;
						try {
							Gson gson = new Gson();
							// If parsing fails, nfcData stays null: the form's NFC field is left
							// untouched, but the panel still receives the activity result below.
							nfcData = gson.fromJson(jsonData, NfcData.class);
						} catch (Exception e) {
							Logger.e(e);
						}
						
						if (nfcData != null) {
							StringBuilder sData = new StringBuilder();
							try {
								// Gestione dati multipli
								for(NfcDataRecord nfcDataRecord : nfcData.getDatalist()) {
									String data = StringUtils.trim(nfcDataRecord.getData()); 
									if (!data.isEmpty()) {
										if (!(sData.length() == 0)) {
											data = " " + data;
										}
										sData.append(data);
									}
								}
								
						} catch (Exception e) {
							// Ignore
						}								
							mFrmMdcApp.setNfcValue(sData.toString());
						}								
						
						boolean autoNext = false;
						if (panelQuestion != null) {
							autoNext = panelQuestion.setDataFromActivityResult(requestCode, resultCode, data);
						}
						
						// Moving forward after NFC needs all four conditions: RESULT_OK, the panel
						// asking for it, an auto-next question, and a question that is not a
						// single form.
						if ((resultCode == Activity.RESULT_OK) && autoNext && currentQuestion.isAutoNext() && !currentQuestion.isASingleForm()) {
							asyncNextUI();
						}								
					}
				}
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
			}
		});					
	}
	
	
	void onLookupRecordClick(final TabGenDef tgDef, final TabGen tg, int idd, int nTapX, int nTapY, final FinishCallback finishCallback) {
		
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		
		// A script return of 1 opens the record's detail, above 1 jumps to that idd without
		// validation or the exit script, and below 1 does nothing. In each case the finish
		// callback reports true.
		AppDataCollectionScript.getInstance().recordClick(currentQuestion.getIdd(), tg, idd, nTapX, nTapY, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				
				if (nNextIdd == 1) {
					showDetail(tgDef, tg);
				} else if (nNextIdd > 1) {
						nextUI(NextForceIsLast.NONE, true, nNextIdd, true);	
				}
				if (finishCallback != null) {
					finishCallback.onFinish(true);
				}
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
				if (finishCallback != null) {
					finishCallback.onFinish(false);
				}
			}
		});	
	}

	
	void onBeaconDiscovered(ArrayList<MdcBeacon> mdcBeaconList) {
		
		// isBusy only checks the flag and does not take it. Beacon updates are dropped while any
		// move is running or before the script has been initialised.
		boolean isBusy = AppStatus.isBusy("FrmMdcAppController.onBeaconDiscovered");
		if (isBusy) {
			return;
		}
		if (AppDataCollectionScript.getInstance().isScriptInitialized()) {
			
			final ArrayList<MdcBeacon> listOfBeacon = mdcBeaconList;
			// The script call is handed to MUiThread.runOnMainThread, so the list must not change
			// after this point; the captured reference is passed on as-is.
			MUiThread.runOnMainThread(() -> {
				AppDataCollectionScript.getInstance().beaconsOnChangeApp(listOfBeacon, new JSReturnCallBack(){
					@Override
					public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
						if (nNextIdd > 1) {
							nextUI(NextForceIsLast.NONE, true, nNextIdd, true);
						}
					}
					@Override
					public void onError(String msg) {
						showJSErrorDialog(msg);
					}				
				});		
			});
		}
	}

	
	public void onOpenSchemeEvent(OpenSchemeEvent mOpenSchemeEvent) {
		// Same gating as beacons: a peek at the busy flag, then a check that the script is ready,
		// before the event is passed on.
		boolean isBusy = AppStatus.isBusy("FrmMdcAppController.onOpenSchemeEvent");
		if (isBusy) {
			return;
		}
		if (AppDataCollectionScript.getInstance().isScriptInitialized()) {
			final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
			Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
			final int currentIdd = currentQuestion.getIdd();
			
			final AppDataCollectionScript appDataCollectionScript = AppDataCollectionScript.getInstance();
			Gson gson = new Gson();
			// The params go to the script as JSON produced by Gson, together with the scheme and
			// path.
			String paramsJson = gson.toJson(mOpenSchemeEvent.getParams());
			
			appDataCollectionScript.openSchemeEvent(currentIdd, mOpenSchemeEvent.getScheme(), mOpenSchemeEvent.getPath(), paramsJson, new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					if (nNextIdd > 1) {
						nextUI(NextForceIsLast.NONE, true, nNextIdd, true);
					}
				}
				@Override
				public void onError(String msg) {
					showJSErrorDialog(msg);
				}
			});		
		}
	}
	
	
	// ---------- Action Scrip ---------- //

	void actionScript(Question q, QuestionAction action) {
		// Forzo lo storico del valore della domanda corrente (senza Summary) per rendere usabile un eventuale valore derivato dalla domanda
		storeCurrentQuestionAnswerValue(false);
		
		// Only a return above 1 moves the interview on. The action's own flags decide whether that
		// move skips validation and the exit script.
		AppDataCollectionScript.getInstance().actionQuestion(q.getIdd(), action.getIda(), new JSReturnCallBack() {
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
			}
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				
				if (nNextIdd > 1) {

					boolean skipValidation = action.isSkipValidation();
					boolean skipExitScript = action.isSkipExitScript(); 
					
					asyncNextUI(NextForceIsLast.NONE, skipValidation, nNextIdd, skipExitScript);
				}
			}
		});		
	}
	
	/**
	 * Jumps forward to idd through nextUI, so the current question's exit script runs and the busy
	 * flag guards the move.
	 */
	void moveToQuestion(int idd, boolean isSkipFieldValidation) {
		
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		
		Question currentQuestion = oAppCtlDataCollection.getCurrentQuestion();
		// getRawQuestion is used only to check that the target exists.
		Question nextQuestion = oAppCtlDataCollection.getRawQuestion(idd);
		
		
		// Nothing happens when either question is missing or the target is already the current
		// question.
		if (currentQuestion != null && nextQuestion != null && currentQuestion.getIdd() != nextQuestion.getIdd()) {
			
			// Dalla domanda corrente a quella di destinazione
			nextUI(NextForceIsLast.NONE, isSkipFieldValidation, idd, false);
		}				
	}
	
	

	/**
	 * Runs the script's exit-app handler for questionnaire idq. finishCallback is only ever called
	 * with true, on a return of 1 or more; a refusal or an error releases the busy flag and the
	 * callback never runs.
	 */
	private void exitApp(int idq, final FinishCallback finishCallback) {
		AppDataCollectionScript.getInstance().exitApp(idq, new JSReturnCallBack() {
			@Override
			public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
				if (nNextIdd >= 1) {
					finishCallback.onFinish(true);
				} else {
					AppStatus.release("FrmMdcAppController.exitApp result=" + nNextIdd);
				}
			}
			@Override
			public void onError(String msg) {
				showJSErrorDialog(msg);
				AppStatus.release("FrmMdcAppController.onFailure");
			}
		});	
	}

	/**
	 * Runs the current question's timer script and reports success or failure to finishCallback.
	 * Nothing is called, not even the callback, when there is no current question.
	 */
	void onJSTimer(final FinishCallback finishCallback) {
		Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
		if (currentQuestion != null) {
			AppDataCollectionScript.getInstance().timerCallback(currentQuestion.getIdd(), new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					if (finishCallback != null) {
						finishCallback.onFinish(true);
					}
				}
				@Override
				public void onError(String msg) {
					if (finishCallback != null) {
						finishCallback.onFinish(false);
					}					
					showJSErrorDialog(msg);
				}
			});
		}
	}
	

	void scriptPanelCallback(String value) {
		Question currentQuestion = getCurrentDataCollection().getCurrentQuestion();
		if (currentQuestion != null) {

			// Passes a panel value to the current question's script; the returned idd is ignored.
			AppDataCollectionScript.getInstance().scriptPanelCallback(currentQuestion.getIdd(), value, new JSReturnCallBack() {
				@Override
				public void onReturn(int nNextIdd, boolean isTimerAlreadySet) {
					// Non faccio nulla
				}
				@Override
				public void onError(String msg) {
					showJSErrorDialog(msg);
				}
			});
		}
	}
	
	
	/**
	 * Interrompe l'intervista
	 * @param skipConfirm
	 */
	void abortCollection(boolean skipConfirm) {
		
		// All three paths end the same way: the exit-app script, then abortDataCollection, then
		// closeCollection(false). They differ only in whether the user is asked first.
		final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
		final int idq = oAppCtlDataCollection.getCurrentQuestionnaire().getIdq();
		
		AppConfig instance = AppConfig.getInstance();
		
		if (!skipConfirm) {
			
			// If reading the flag throws, for example because there is no questionnaire extension,
			// it stays true and the interview is aborted without a dialog.
			boolean isRemoveExitMessage = true;
			try {
				isRemoveExitMessage = oAppCtlDataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isRemoveExitMessage();
			} catch (Exception e2) {
				// ignore
			}
			
			if (isRemoveExitMessage) {		
				exitApp(idq, new FinishCallback() {
					@Override
					public void onFinish(boolean ok) {
				    	if (ok) {
				    		oAppCtlDataCollection.abortDataCollection();
							closeCollection(false);											
				    	}
					}
				});
			} else {
				
				// The "guicustomabortappmessage" setting is used as a format string with the
				// questionnaire's normalized description. If formatting gives an empty string, the
				// built-in resource message is used instead.
				String msg = String.format(instance.getStringValue("guicustomabortappmessage"), oAppCtlDataCollection.getCurrentQuestionnaire().getNormalizedDesc());
				if (msg.isEmpty()) {
					msg = String.format(getString(R.string.msgAbortDataCollection), oAppCtlDataCollection.getCurrentQuestionnaire().getNormalizedDesc());
				}
				
				// Only the positive button aborts; declining keeps the interview open.
				mFrmMdcApp.showDialog(msg, getString(R.string.yes), getString(R.string.no), new MessageDialog.DialogCallback() {
					@Override
					public void onPositiveButton(String answer) {
						exitApp(idq, new FinishCallback() {
							@Override
							public void onFinish(boolean ok) {
						    	if (ok) {
						    		oAppCtlDataCollection.abortDataCollection();
									closeCollection(false);
						    	}
							}
						});		    
					}
				});				
			}
		} else {
			exitApp(idq, new FinishCallback() {
				@Override
				public void onFinish(boolean ok) {
			    	if (ok) {
			    		oAppCtlDataCollection.abortDataCollection();
						closeCollection(false);											
			    	}
				}
			});
		}
	}
	
	
	// ---------- Close Collection ---------- //
	
	private void closeCollection(boolean isCollected) {
		// The starting values come from the global "synctype" setting, and the questionnaire's
		// sync type may override them. END_APP and END_APP_BACKGROUND force mode 1, with the
		// latter also setting background sync. DISABLED forces mode 2 with exit code false.
		// DEFAULT keeps the global value.
		int nSyncMode = AppConfig.getInstance().getIntValue("synctype");
		
		boolean nExitCode = true; 
		boolean isSyncInBackground = false;
		
		
		// Leggo sul questionario informazioni sul tipo di sincronizzazione
		
		try {
			
			final AppDataCollection oAppCtlDataCollection = getCurrentDataCollection();
			// after an abort the collection has no questionnaire any more: the global sync type applies
			int nMode = oAppCtlDataCollection.getCurrentQuestionnaire() == null ? QuestionnaireExt.SYN_TYPE_DEFAULT
					: oAppCtlDataCollection.getCurrentQuestionnaire().getQuestionnaireExt().getSyncType();
			switch (nMode) {
			case QuestionnaireExt.SYN_TYPE_END_APP:
				nSyncMode = 1;
				nExitCode = true; 			
				break;
			case QuestionnaireExt.SYN_TYPE_END_APP_BACKGROUND: // Sync in background
				nSyncMode = 1;
				nExitCode = true;
				isSyncInBackground = true;
				break;
			case QuestionnaireExt.SYN_TYPE_DISABLED:
				nSyncMode = 2;
				nExitCode = false;
				break;
			case QuestionnaireExt.SYN_TYPE_DEFAULT: // Recupera dall'impostazione base
			default:
				// ...il resto è già impostato
				break;
			}
		} catch (Exception e) {
			// If reading the sync type throws, the global values set above are kept.
			Logger.e(TAG, "closeCollection", e);
		}
		
		// Applico le impostazioni appena calcolate
		boolean bSynconResume = (nSyncMode == 1);
		
		if (mAppBarEnable) {
			
			// Se la raccolta dati è stata conclusa allora determino io modalità e valore di uscita
			if (isCollected && nSyncMode == 1) {
				bSynconResume = nExitCode;
			}
			// The app-bar branch leaves closing to the choice fragment: it neither finishes the
			// activity nor releases the busy flag here.
			getDataCollectionChoiceFragment().closeCollection(bSynconResume, isSyncInBackground);
		} else {
		
			// Se la raccolta dati è stata conclusa allora determino io modalità e valore di uscita
			if (isCollected && nSyncMode == 1) {
				// The sync-on-resume settings are written only for a collected interview in mode
				// 1. Aborts and drafts (isCollected false) leave them as they were.
				bSynconResume = nExitCode; 
				
				AppConfig instance = AppConfig.getInstance();		
				instance.setValue("synconresume", 			bSynconResume);
				instance.setValue("synconresumebackground", isSyncInBackground);		
			}
			mFrmMdcApp.finish();
			// The busy flag is released only after finish has been requested, so no other move can
			// start on a closing form.
			AppStatus.release("FrmMdcAppController.closeCollection");
		}
	}
	
	
	/**
	 * Saves the interview as a draft with the caller's client data, then closes without setting
	 * sync-on-resume.
	 */
	void saveCollectionAsDraft(String clientDraftData) {
		final AppDataCollection currentDataCollection = getCurrentDataCollection();

		// Leggo i dati della domanda
		PanelQuestion currentPanelQuestion = mFrmMdcApp.getCurrentPanelQuestion();
		Question currentQuestion = currentDataCollection.getCurrentQuestion();

		// Unlike storeCurrentQuestionAnswerValue, this neither checks for a panel nor compares
		// idds, so a panel must be on screen when it is called.
		String value = currentPanelQuestion.getCurrentAnswerValue();
		ArrayList<AnswerExt> listOfAnswersExt = currentPanelQuestion.getCurrentAnswerExtValue(value);
		// Answer info
		Answer answer = new Answer(currentQuestion.getIdq(), 0, currentQuestion.getIdd(), value, String.valueOf(DateTimeUtil.getCurrentTimeStamp()));
		currentQuestion.setAnswer(answer);
		currentQuestion.setListOfAnswersExt(listOfAnswersExt);
		
		// Reference value
		currentQuestion.setLastRefereceValueUsed(currentDataCollection.getReferenceValueOfLookup(currentQuestion));
		// The summary row is cleared, as when going back, before the draft is stored.
		currentQuestion.setSummaryRow(null);		

		// Esegue lo storico
		currentDataCollection.storeDraftDataCollection(clientDraftData);
		// Concludo la raccolta dati
		closeCollection(false);
	}	
	
	
}
