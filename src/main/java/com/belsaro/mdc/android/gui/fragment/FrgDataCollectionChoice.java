/*
 * Drives the data-collection screen's app bar: it builds one button per enabled questionnaire,
 * tracks which questionnaire id is current, and switches the host activity between questionnaires,
 * either resuming a saved draft or starting a new collection. Startup runs from onCreateView,
 * which settles activation or login and then goes through refreshAll, loadQuestionnaires and
 * showApp. Button clicks, drawer items and push events later reach the same showApp path through
 * asyncShowAppUI. Syncs run through startSync, whose callbacks notify the questionnaire script and
 * then refresh the bar, ask for an app restart, or release the global AppStatus busy state.
 * Callers mark the app busy before switching or syncing, and the failure branches release that
 * state and dismiss the waiting dialog so a later action can acquire it.
 */
package com.belsaro.mdc.android.gui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.badge.BadgeView;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.FrmConfig;
import com.belsaro.mdc.android.gui.FrmIntro;
import com.belsaro.mdc.android.gui.FrmLogin;
import com.belsaro.mdc.android.gui.FrmNotificationHistory;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.AboutDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.SyncReportDialog;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.eventbus.PushNotificationEvent;
import com.belsaro.mdc.android.model.persistence.QuestionnairePersistence;
import com.belsaro.mdc.android.notification.MdcNotificationManager;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.store.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.util.callback.SuccessErrorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FrgDataCollectionChoice extends Fragment implements AppConfig.ParamsKeys {

	/**
	 * Values of the guicustomappbarposition setting. Any stored value below POSITION_UNDEFINED is
	 * read as POSITION_TOP.
	 */
	public static final int POSITION_UNDEFINED = -1;
	public static final int POSITION_TOP = 0;
	public static final int POSITION_BOTTOM = 1;
	/**
	 * Alpha out of 255 for the default unselected label color; createAppButtonIcons uses the same
	 * 128 to fade unselected icons.
	 */
	public static final int APPBAR_ALPHA = 128;
	
	/**
	 * Milliseconds that refreshQuestion, restartAppRequired and refreshAll wait before posting
	 * their work to the main thread.
	 */
	private final static int DELAY_REFRESH_UI = 10;
	/**
	 * Milliseconds asyncShowAppUI waits, after showing the loading dialog, before it calls
	 * showAppUI.
	 */
	private static final int DELAY_SHOW_APP_UI = 10;

	/**
	 * Set when the view is created and cleared at the end of the first showApp; while it is set,
	 * showAppLoadApp does not store the current data collection as a draft.
	 */
	private boolean mFirstLoadApp = false;
	
	private View mMainView = null;
	private LayoutInflater mInflater = null;
	
	private LinearLayout mLLAppBarContainer = null;
	private LinearLayout mLLAppBarContent = null;
	/**
	 * Questionnaire id currently shown. Zero or negative means none is chosen, and
	 * loadQuestionnaires then picks the first sorted entry; checkIdq also yields -1 when no valid
	 * questionnaire is found.
	 */
	private int mCurrentIdq = 0;
	/**
	 * Per-idq views of the current bar. clearQuestionnaires empties all six maps together and
	 * loadQuestionnaires refills them, so their keys always come from the last built bar.
	 */
	private final HashMap<Integer, ImageButton> mHsIdqButton = new HashMap<>();
	private final HashMap<Integer, TextView> mHsIdqButtonText = new HashMap<>();
	private final HashMap<Integer, BadgeView> mHsIdqBadge = new HashMap<>();
	/**
	 * Plain, selected and unselected variants of each questionnaire icon, built by
	 * createAppButtonIcons; updateAppButtons hands copies of them to the views.
	 */
	private final HashMap<Integer, Bitmap> mHsQuestionnaireImg = new HashMap<>();
	private final HashMap<Integer, Bitmap> mHsQuestionnaireImgSelected = new HashMap<>();
	private final HashMap<Integer, Bitmap> mHsQuestionnaireImgUnselected = new HashMap<>();
	/**
	 * Drawer entries and launcher shortcuts gathered while loadQuestionnaires walks the sorted
	 * list; both are cleared at the start of each rebuild.
	 */
	private final ArrayList<NavigationViewApp> mListOfNavigationViewApp = new ArrayList<>();
	private final ArrayList<ShortcutInfo> mListOfShortcutInfo = new ArrayList<>();
	/**
	 * Host activity, cast from getActivity in onCreateView. Nearly every method uses it for
	 * dialogs, forms, the drawer and questionnaire init.
	 */
	private FrmMdcApp mFrmMdcApp = null;
	
	/**
	 * Read once from guicustomenableappbar. When false, the view stays hidden and the startup
	 * checks, the onResume work and EventBus registration are all skipped.
	 */
	private boolean mAppBarEnable = false;

	private ActivationDialog mActivationDialog = null;

	/**
	 * Counts from the last successful UI sync, shown later by SyncReportDialog.
	 */
	private int mLastSyncSentIdgrCount = 0;
	private int mLastSyncSentFileCount = 0;
	/**
	 * mReloadApp is set from a sync's syncAllData flag, and mForceReloadApp is set by login and
	 * closeCollection. Either one makes the next refreshAll skip drafts, and refreshAll clears
	 * both once showApp has run.
	 */
	private boolean mReloadApp = false;
	private boolean mForceReloadApp = false;
	
	private SyncReportDialog mSyncReportDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When restored from saved state, no view is returned, so a recreated fragment shows
		// nothing and runs no startup checks.
		if(savedInstanceState != null) {
			return null;
		}
		
		mInflater = inflater;
		mFrmMdcApp = (FrmMdcApp) getActivity();
		
		// First load app flag
		mFirstLoadApp = true;
		
		AppConfig config = AppConfig.getInstance();
		
		mAppBarEnable = config.getBooleanValue("guicustomenableappbar");
		
		// The root starts hidden and becomes visible only when the app bar is enabled; refreshAll
		// sets it visible again after loading questionnaires.
		mMainView = inflater.inflate(R.layout.frg_colection_choice, container, false);
		mMainView.setVisibility(View.GONE);

		mLLAppBarContainer = (LinearLayout) mMainView.findViewById(R.id.llAppBarContainer);
		mLLAppBarContent = (LinearLayout) mMainView.findViewById(R.id.llAppBarContent);
		
		if(mAppBarEnable) {
			mMainView.setVisibility(View.VISIBLE);
			
			// Example: -3 becomes POSITION_TOP, while -1 stays POSITION_UNDEFINED and matches
			// neither branch below, which leaves padding and divider lines as inflated.
			int appBarPosition = AppConfig.getInstance().getIntValue("guicustomappbarposition");
			if(appBarPosition < POSITION_UNDEFINED) {
				appBarPosition = POSITION_TOP; 
			}
	
			mLLAppBarContent.setBackgroundColor(AppGuiCustomization.getInstance().getAppBarBackgroundColor());
			
			LinearLayout llAppBarContentMain = (LinearLayout) mMainView.findViewById(R.id.llAppBarContentMain);
			LinearLayout llLineTop = (LinearLayout) mMainView.findViewById(R.id.llLineTop);
			LinearLayout llLineBottom = (LinearLayout) mMainView.findViewById(R.id.llLineBottom);
			
			// A bottom bar shows only the top divider line; a top bar hides both lines.
			if(appBarPosition == POSITION_BOTTOM) {
				llAppBarContentMain.setPadding(0,0,0,0);
				llLineTop.setVisibility(View.VISIBLE);
				llLineBottom.setVisibility(View.GONE);
			}
			else if(appBarPosition == POSITION_TOP) {
				llAppBarContentMain.setPadding(0,0,0,0);
				llLineTop.setVisibility(View.GONE);
				llLineBottom.setVisibility(View.GONE);
			}
			
			// Login or activation is settled first. When neither is required, refreshAllUI takes
			// the busy state and loads the bar; checkShowIntro may then start the intro activity
			// on top.
			checkActivateOrLogin();
			checkShowIntro();
		}
		
		return mMainView;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		if(mAppBarEnable) {
			AppConfig config = AppConfig.getInstance();
	
			boolean syncOnResume = config.getBooleanValue("synconresume");
			
			// EventBus throws when the same subscriber is registered twice, hence the check.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			
			// Se sync on resume attivo nella configurazione lo effettua...
			if(syncOnResume) {
				// The sync waits until AppStatus is free and then marks it busy. If startSync does
				// not start, the busy state is released right here; otherwise the sync callbacks
				// release it or pass it on to the refresh.
				AppStatus.runOnMainThreadWhenFreeAndSetBusy(new Runnable() {
	
					@Override
					public void run() {
						// Starting sync UI and set values for onResume ops...
						if(!startSync("onResume(syncRequired) ", SyncClient.SyncType.SYNC_DATA, true))
							AppStatus.release("FrgDataCollectionChoice.onResume");
						// One-shot flag: it is cleared whether or not the sync started.
						config.setValue("synconresume", false);
					}
				}, "FrgDataCollectionChoice.onResume");
			}
			// Controllo se ci sono questionari
			else if(!existQuestionnaires()) {
				// existQuestionnaires() returns true only for an empty bar, so this branch runs
				// when the bar already holds buttons. A pending external idq is then shown once
				// and reset.
				App app = App.getInstance();
				int externalIdq = app.getExternalIdq();
				// Se ricevo un idq esterno
				if(externalIdq > 0) {
					// Effettuo un soft reset dell'idq esterno (cosi In futuro start App carica il questionario di default)
					app.resetExternalIdq();
					// Mostro l'idq esterno
					asyncShowAppUI(externalIdq);
				}
			}
			// check Session to V4
			checkSession();
		}
	}
	
	@Override
	public void onPause() {
		// Unregisters only when onResume registered; both are gated by mAppBarEnable.
		if(mAppBarEnable) {
			EventBus.getDefault().unregister(this);
		}
		super.onPause();
	}
	
	/**
	 *	Subscribe onPushNotification Event
	 */
	@Subscribe
	public void onPushNotificationEvent(PushNotificationEvent event) {

		// These defaults mean a null event or message changes nothing.
		int appBarIdq = -1;
		boolean updateSync = false;
		boolean reloadQuestionnaires = false;

	    if(event != null && event.getMessage() != null) {
	    	appBarIdq = event.getMessage().getAppbarIdq();
	    	updateSync = event.getMessage().isSync();
	    	reloadQuestionnaires = event.getMessage().isRefreshUi();
	    }

		// The requested idq is only stored here. refreshAll reads it later, selects that
		// questionnaire, enters it without a draft and resets the key to 0.
		if(appBarIdq > 0) {
			AppConfig config = AppConfig.getInstance();
			config.setValue("notificationappbaridqrequired", appBarIdq);
		}

		// Sync takes precedence over a plain refresh; after a sync, the refresh happens through
		// the sync callbacks.
		if(updateSync) {
			AppStatus.runOnMainThreadWhenFreeAndSetBusy(new Runnable() {

				@Override
				public void run() {
					// Starting sync UI and set values for push-notification ops...
					if(!startSync("onPushNotificationEvent", SyncClient.SyncType.SYNC_DATA, true))
						AppStatus.release("FrgDataCollectionChoice.onPushNotificationEvent");
				}
			}, "FrgDataCollectionChoice.onPushNotificationEvent");
		}
		else if(reloadQuestionnaires) {
			// refreshAllUI gives up and only dismisses the waiting dialog if the app is already
			// busy.
			refreshAllUI(false);
		}
	}

	/**
	 * Refresho UI e Javascript
	 */
	private void refreshQuestion(final boolean reload) {

		// Avvio l'operazione di refresh con un delay
		long ts = System.currentTimeMillis();
		// Posted with DELAY_REFRESH_UI. The reload flag goes to the host's init, and any exception
		// is only logged.
		MUiThread.runOnMainThread(() -> {
            try {
                mFrmMdcApp.init(reload);
                Logger.d("FrgDataCollectionChoice.refreshQuestion timespent: " + (System.currentTimeMillis() - ts));

            } catch (Exception e) {
                Logger.e(e);
            }
        }, DELAY_REFRESH_UI);
	}

	/**
	 * Closes the host activity on the main thread; used when activation is cancelled or login is
	 * refused.
	 */
	private void finish() {
		// Eseguo il finish nell'UiThread
		MUiThread.runOnMainThread(() -> mFrmMdcApp.finish());
	}

	/**
	 * Mostro il report della sincro se necessario
	 */
	private void showSyncReportIfNecessary(final boolean syncSuccess) {
		// Only the guicustomshowsyncreport setting enables this. An open report dialog is
		// dismissed first; success shows the counts stored by the last sync, and failure shows a
		// plain message.
		AppConfig config = AppConfig.getInstance();
		final boolean showSyncReport = config.getBooleanValue("guicustomshowsyncreport");
		if(showSyncReport) {
				// Eseguo nell'UiThread alla fine della coda
				MUiThread.runOnMainThread(() -> {
                    // Release previous open report
                    if(mSyncReportDialog != null)
                        mSyncReportDialog.dismiss();
                    // Open new dialog
                    if(syncSuccess) {
                        mSyncReportDialog = new SyncReportDialog(mFrmMdcApp, mLastSyncSentIdgrCount, mLastSyncSentFileCount);
                        mSyncReportDialog.show();
                    }
                    else {
                        mFrmMdcApp.showDialog(getString(R.string.msgSyncEndNoOk), getString(R.string.ok));
                    }
                });
		}
	}

	private void restartAppRequired() {
		// Eseguo nell'UiThread
		MUiThread.runOnMainThread(() -> {
            // A non-cancelable dialog whose only button closes every activity, so the user cannot
            // dismiss it and keep working.
            CustomDialogBuilder builder = new CustomDialogBuilder(mFrmMdcApp);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            builder.setTitle(getString(R.string.appName));
            builder.setContent(getString(R.string.msgConfRestart));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> mFrmMdcApp.closeAllActivities());
            builder.show();
        }, DELAY_REFRESH_UI);
	}
	
	private void checkActivateOrLogin() {
		
		// Each of the three results leads to a different start: NONE loads the bar directly, LOGIN
		// opens the login form, and ACTIVATION shows the activation dialog.
		AppLogin.ActivationOrLoginRequired result = AppLogin.getInstance().checkActivationOrLoginRequired();
		
		switch(result) {
			case NONE: {
				refreshAllUI(true);
				break;
			}
			case LOGIN: {
				login();
				break;
			}
			case ACTIVATION: {
				activation();
				break;
			}
		}
	}

	private void checkShowIntro() {
		
		boolean hideintro = false;
		String introspecs = "";
		
		// A failure reading the setting or the string keeps the defaults, so an empty introspecs
		// means no intro is shown. A failure starting FrmIntro is ignored.
		try {
			AppConfig config = AppConfig.getInstance();
			hideintro = config.getBooleanValue("hideintro");
			introspecs = StringUtils.trim(getString(R.string.introspecs));
		} catch(Exception e){}
		
		// Se intro non è da nascondere e c'è la spec
		if(!hideintro && !introspecs.isEmpty()) {
			try {
				Intent intent = new Intent(mFrmMdcApp, FrmIntro.class);
				startActivity(intent);
			}catch(Exception e){}
		}
	}

	/**
	 * Returns false only after forcing a logout. When logged in without a session token, a stored
	 * password other than empty or "-" is used to fetch one. A successful fetch writes "-" in its
	 * place, so a missing token with that marker leads to logout.
	 */
	private boolean checkSession() {
		
		AppSyncProcess appSync = AppSyncProcess.getInstance();
		AppLogin appLogin = AppLogin.getInstance();
		AppLogin.UserParams userParams = appLogin.getUserParams();

		// If is logged Ok
		if(appLogin.isLogged()) {
				
			// No session and not valid password (for the moment) -> get session token
			if(!appSync.sessionTokenExists() && !userParams.getServerPwd().equals("") && !userParams.getServerPwd().equals("-")) {
				getSessionTokenForClientFromV4();
			}
			// No session -> force logout and show login view
			else if(!appSync.sessionTokenExists()) {
				logout();
				return false;
			}
		}

		return true;
	}

	private void getSessionTokenForClientFromV4() {
		// The waiting dialog stays up until the login callback answers.
		ProgressDialog.showWaitingDialog(mFrmMdcApp);

		AppSyncProcess appSync = AppSyncProcess.getInstance();
		AppLogin appLogin = AppLogin.getInstance();
		AppLogin.UserParams userParams = appLogin.getUserParams();

		appSync.login(userParams.getServerUser(), userParams.getServerPwd(), appLogin.getLoginMethod(), appLogin.isRememberMe(), new LoginCallback() {
			@Override
			public void onFailure(String reason, String message, LoginExtraData loginExtraData) {
				// On failure the user is told, and pressing OK closes every activity and logs out.
				ProgressDialog.dismissWaitingDialog();
				// Show Message and logout (If no Ok)
				mFrmMdcApp.showDialog(getString(R.string.msgSessionProblemAfterUpdateFromV4), getString(R.string.ok), new MessageDialog.DialogCallback() {
					@Override
					public void onPositiveButton(String text) {
						mFrmMdcApp.closeAllActivities();
						logout();
					}
				});
			}

			@Override
			public void onSuccess(Login loginResult) {
				// The password is replaced by "-", so checkSession will not log in with it again.
				appLogin.setUserParams(userParams.getServerUser(), "-");
				ProgressDialog.dismissWaitingDialog();
			}
		});
	}

	private void activation() {
		
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs. A successful activation does nothing here, and cancel closes the host.
		if(mActivationDialog == null || !mActivationDialog.isShowing()) {
			// Create Activation Dialog
			mActivationDialog = new ActivationDialog(mFrmMdcApp);
			mActivationDialog.setActivationDialogListener(new ActivationDialogCallback() {
				
				@Override
				public void onActivated() {}
				
				@Override
				public void onCancel() {
					finish();
				}
			});
			// Show Activation Dialog
			mActivationDialog.show();
		}
	}

	public void login() {
		// Start login
		mFrmMdcApp.showForm(FrmLogin.class, 0, null, true, false, (requestCode, resultCode, data) -> {
            // Login OK
            if (resultCode == Activity.RESULT_OK) {
                final Bundle bundle = data.getExtras();
                boolean returnLoggedIn = bundle.getBoolean("keyreturnloggedin");
                boolean returnSyncAllData = bundle.getBoolean("keyreturnsyncalldata");

                // Is logged ???
                if (returnLoggedIn) {
                    // Forzo il reload della prima app
                    if (returnSyncAllData) {
                        // -1 clears the selection so loadQuestionnaires picks again, and
                        // mForceReloadApp makes refreshAll start without drafts.
                        mCurrentIdq = -1;
                        mForceReloadApp = true;
                    }
                    refreshAllUI(true);
                }
                // Login Fail
                else {
                    finish();
                }
            }
        });
	}

	public void logout() {
		logout(true);
	}

	/**
	 * Logs out in AppLogin and empties the bar and host app state; reLogin then reopens the login
	 * form.
	 */
	public void logout(boolean reLogin) {
		AppLogin.getInstance().logout();
		clearQuestionnaires();
		// Reload Login Screen
		if (reLogin) login();
	}

	private void confirmLogout() {
		// Check if there is data (not synced)
		AppDb appDb = AppDb.getInstance();
		// Answer groups still stored on the device. When some exist, logout happens only after a
		// successful data sync, and a failed sync keeps the user logged in.
		final boolean existAnswer = appDb.getDAOFactory().getDAOAnswersGroups().getRecordCount() > 0;

		// Exist data...
		if(existAnswer) {
			// Show message to confirm sync for data and media...
			String msgLogout = getString(R.string.msgLogoutExistDataConfirm);
			mFrmMdcApp.showDialog(msgLogout, getString(R.string.yes), getString(R.string.no), new MessageDialog.DialogCallback() {

				@Override
				public void onPositiveButton(String text) {

					// Start data sync and then logout (If Ok)
					startSyncUI("FrgDataCollectionChoice.confirmLogout", SyncClient.SyncType.SYNC_DATA, new SuccessErrorCallback() {

						@Override
						public void onSuccess() {
							logout();
						}

						@Override
						public void onError(String error) {}
					});
				}
			});
		}
		// No data...
		else {
			String msgLogout = getString(R.string.msgLogoutConfirm);
			mFrmMdcApp.showDialog(msgLogout, getString(R.string.yes), getString(R.string.no), new MessageDialog.DialogCallback() {

				@Override
				public void onPositiveButton(String text) {
					logout();
				}
			});
		}
	}

	/**
	 * Returns the app-bar draft record for idq only if its file can be opened from app storage. A
	 * record whose file is missing counts as no draft, so the caller starts a new collection.
	 */
	private QuestionnaireDraft getSwitchAppDraft(int idq) throws Exception {

		final AppDb appDb = AppDb.getInstance();
		QuestionnaireDraft draft = appDb.getDAOFactory().getDAOQuestionnairesDrafts().getRecord(AppDataCollection.IDDR_DRAFT_FOR_APP_BAR, idq);
		
		if(draft != null) {
			String draftFileName = draft.getDraftFileName();

			boolean existDraft = true;
			try {
				App app = App.getInstance();
				app.openFileInput(draftFileName).close();
			}
			catch(Exception e){
				existDraft = false;
				Logger.d("WARNING!! - FrgDataCollectionChoice.getSwitchAppDraft(), draft not exist: " + idq + " file name: " + draftFileName);
			}
			
			if(!existDraft) {
				draft = null;
			}
			
		}
		
		return draft;
	}

	/**
	 * Called while the busy state is held. true, used for media-only syncs, releases it and closes
	 * the waiting dialog after 500 ms; false rebuilds the bar and leaves the busy state to that
	 * rebuild.
	 */
	public void refreshAfterSync(boolean syncSendDataOnly) {
		if(syncSendDataOnly) {
			AppStatus.release("FrgDataCollectionChoice.refreshAfterSync syncSendDataOnly=true, syncSuccess=false");
			ProgressDialog.dismissWaitingDialog(500);
		}
		else {
			refreshAll(false);
		}
	}

	/**
	 * Entry point for refreshes that do not hold the busy state yet; refreshAll itself assumes the
	 * caller holds it.
	 */
	private void refreshAllUI(final boolean enterApp) {
		// Try to set AppStatus to Busy...
		if(!AppStatus.ifFreeSetBusy("FrgDataCollectionChoice.refreshAllUI")) {
			ProgressDialog.dismissWaitingDialog();
			return;
		}
		// Refresh All
		refreshAll(enterApp);
	}

	private void refreshAll(final boolean enterApp) {

		// Show waiting dialog (When app is ready waiting will be closed!)
		ProgressDialog.showWaitingDialogMessage(mFrmMdcApp);
		
		// Avvio l'operazione di refresh con un delay
		MUiThread.runOnMainThread(() -> {
            // The body runs on the main thread after DELAY_REFRESH_UI; loadQuestionnaires rebuilds
            // the bar and settles mCurrentIdq before it is shown.
            boolean enterCurrentApp = enterApp;
            loadQuestionnaires();

            // Force reload app (E.g. Sync All Data, Login, Sync)
            boolean useDraft = !(mReloadApp || mForceReloadApp);

            // Load from config value ---------------------------------------
            AppConfig config = AppConfig.getInstance();
            int appbarIdqRequired = config.getIntValue("notificationappbaridqrequired", 0);
            if (appbarIdqRequired > 0) {
                // Reset logged app
                config.setValue("notificationappbaridqrequired", 0);
                // Show questionnaire in the appbar
                mCurrentIdq = appbarIdqRequired;

                // Force...
                enterCurrentApp = true;
                useDraft = false;
            }
            // --------------------------------------------------------------

            mMainView.setVisibility(View.VISIBLE);
            // exitCurrentApp is false, so the shown questionnaire is replaced without running the
            // script's exit step.
            showApp(mCurrentIdq, useDraft, enterCurrentApp, false);

            // Operazioni sullo show App completate, resetto i valori
            mReloadApp = false;
            mForceReloadApp = false;
        }, DELAY_REFRESH_UI);
	}

	public void asyncShowAppUI(int idq) {
		asyncShowAppUI(idq, false);
	}

	/**
	 * Shows the loading dialog at once and defers showAppUI by DELAY_SHOW_APP_UI. The call always
	 * uses the draft, enters the app, and asks the current app to exit first.
	 */
	public void asyncShowAppUI(final int idq, final boolean waitingFree) {

		// Show waiting dialog (When app is ready waiting will be closed!)
		ProgressDialog.showWaitingDialogLoadingApp(mFrmMdcApp);
		
		// Show the app after a short delay
        new MHandler() {
            @Override
            public void handleMessage(Message msg) {
            	showAppUI(idq, true, true, true, waitingFree);
            }
        }.sendEmptyMessageDelayed(0, DELAY_SHOW_APP_UI);
	}

	private void showAppUI(final int idq, final boolean useDraft, final boolean enterApp, final boolean exitCurrenApp, boolean waitingFree) {

		// waitingFree queues the switch until AppStatus is free; without it, a busy app drops the
		// request and closes the loading dialog.
		if(waitingFree) {
			// Try to run when app is free (When is ready show the questionnaire)
			AppStatus.runOnMainThreadWhenFreeAndSetBusy(() -> {
                showApp(idq, useDraft, enterApp, exitCurrenApp);
            }, "FrgDataCollectionChoice.showAppUI");
		}
		else {
			// Try to set AppStatus to Busy...
			if(!AppStatus.ifFreeSetBusy("FrgDataCollectionChoice.showAppUI")) {
				ProgressDialog.dismissWaitingDialog();
				return;
			}
			// Resume (When is ready show the questionnaire)
			showApp(idq, useDraft, enterApp, exitCurrenApp);
		}
	}

	/**
	 * Resolves the idq to show: the given one if it is enabled; otherwise guicustomforcefirstidq
	 * if that is enabled; otherwise a fallback from the enabled list. Returns -1 when every step
	 * fails, including an empty list.
	 */
	private int checkIdq(int idq)
	{
		final AppConfig config = AppConfig.getInstance();
		final int forceFirstIdq = config.getIntValue("guicustomforcefirstidq");

		AExtDAOQuestionnaires daoQuestionnaires = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
		AExtQuestionnaire questionnaire;
		boolean exist = true;
		int idqResult = idq;

		try {
			//Check idq
			questionnaire = daoQuestionnaires.getRecord(idq);
			if (questionnaire == null || !questionnaire.isEnabled())
			{
				exist = false;
				idqResult = -1;
			}
		} catch (Exception e) {
			Logger.d("FrgDataCollectionChoice.checkIdq idq " + idq + " not found");
			exist = false;
			idqResult = -1;
		}

		//If idq is not valid fall back to the forced first idq (if enabled)
		if (!exist && forceFirstIdq > 0) {
			try {
				questionnaire = daoQuestionnaires.getRecord(forceFirstIdq);
				if (questionnaire != null && questionnaire.isEnabled()) {
					exist = true;
					idqResult = forceFirstIdq;
				}
			} catch (Exception e) {
				Logger.d("FrgDataCollectionChoice.checkIdq using force " + idq + " not found");
			}
		}

		//Fall back to the last enabled questionnaire shown in app bar or navigation view
		if (!exist)
		{
			try {
				List<AExtQuestionnaire> listOfQuestionnaires = daoQuestionnaires.getEnabledQuestionnaire(false);
				int minYabOrder = -1;
				int minLeftOrder = -1;

				// Each questionnaire whose tab order lies strictly between 0 and Integer.MAX_VALUE
				// overwrites minYabOrder with its idq, and the left-menu order does the same for
				// minLeftOrder. Each variable therefore ends with the idq of the last match in
				// list order. Example: idq 7 and 9 with tab orders 2 and 1 give 9.
				for (AExtQuestionnaire qAppLef : listOfQuestionnaires) {
					QuestionnaireExt questionnaireExt = qAppLef.getQuestionnaireExt();
					if (questionnaireExt == null)
						continue;
					int yabOrder = questionnaireExt.getAppTabOrder();
					int leftOrder = questionnaireExt.getAppLeftMenuOrder();

					int yabIdq = -1;
					int leftIdq = -1;

					if (yabOrder > 0 && yabOrder < Integer.MAX_VALUE)
						yabIdq = questionnaireExt.getIdq();

					if (leftOrder > 0 && leftOrder < Integer.MAX_VALUE)
						leftIdq = questionnaireExt.getIdq();

					if ((yabIdq) > -1)
						minYabOrder = yabIdq;

					if ((leftIdq) > -1)
						minLeftOrder = leftIdq;
				}

				//Use app bar idq with fallback to navigation view idq
				idqResult = minYabOrder > -1 ? minYabOrder : minLeftOrder;
				Logger.d("FrgDataCollectionChoice.checkIdq using alternative idq " + idq);

			} catch (Exception e) {
				Logger.e(e);
			}
		}

		return idqResult;
	}

	private void showApp(int idq, final boolean useDraft, final boolean enterApp, final boolean exitCurrentApp) {
		
		long ts = System.currentTimeMillis();
		
		AppDataCollection dataCollection = AppDataCollection.getInstance();

		// checkedIdq may be -1, which showAppLoadApp treats as no questionnaire.
		final int checkedIdq = checkIdq(idq);

		// Check restart app
		boolean restartApp = false;
		// Any failure reading the current questionnaire's double-click setting counts as false.
		try {
			restartApp = dataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isAppBarButtonDoubleClickRestartApp();
		}catch (Exception e) {
			
		}

		if(exitCurrentApp){
			// No user click on the same button
			if(checkedIdq != mCurrentIdq || (checkedIdq == mCurrentIdq && restartApp)) {
				// Clear apps
				boolean forceReload = restartApp;
				// The current app's script runs its exit step first. A result below 1 keeps the
				// current questionnaire and only releases the busy state.
				AppDataCollectionScript.getInstance().exitApp(idq, new JSReturnCallBack() {

					@Override
					public void onReturn(int result, boolean afterSystem) {
						if (result >= 1) {
							try {
								// A restart ignores the draft and always enters. Example: useDraft
								// true and enterApp false with restartApp give false and true.
								showAppLoadApp(checkedIdq, (forceReload ? false : useDraft), (forceReload ? true : enterApp));
								Logger.d("FrgDataCollectionChoice.showApp timespent: " + (System.currentTimeMillis() - ts));
								
							} catch (Exception e) {
								Logger.e(e);
								ProgressDialog.dismissWaitingDialog();
								AppStatus.release("FrgDataCollectionChoice.showApp.exitApp.onReturn.Exception");
							}
						}
						else {
							AppStatus.release("FrgDataCollectionChoice.showApp.exitApp.onReturn result = 0");
						}
					}
					@Override
					public void onError(String message) {
						JSUtils.catchJsError(mFrmMdcApp, message);
						ProgressDialog.dismissWaitingDialog();
						// Release the App Status (E.g. called for release the lock)
						AppStatus.release("FrgDataCollectionChoice.showApp.exitApp.onFailure");
					}
				});
			}
			else if(restartApp){
				try {
					showAppLoadApp(checkedIdq, false, true);
				} catch (Exception e) {
					Logger.e(e);
					ProgressDialog.dismissWaitingDialog();
					AppStatus.release("FrgDataCollectionChoice.showApp.Exception");
				}
			}
			else{
				// Same questionnaire without restart: nothing changes, so the loading dialog
				// closes and the busy state is released.
				ProgressDialog.dismissWaitingDialog();
				AppStatus.release("FrgDataCollectionChoice.showApp notShow");
			}
		}
		else {
			try {
				showAppLoadApp(checkedIdq, useDraft, enterApp);
				Logger.d("FrgDataCollectionChoice.showApp timespent: " + (System.currentTimeMillis() - ts));

			} catch (Exception e) {
				Logger.e(e);
				ProgressDialog.dismissWaitingDialog();
				AppStatus.release("FrgDataCollectionChoice.showApp.Exception");
			}
		}

		// Flag first show app completed
		mFirstLoadApp = false;
	}
	
	/**
	 * Makes idq current, restyles the bar, saves or drops the outgoing collection, then starts the
	 * new one from a draft or fresh and re-initialises the host UI.
	 */
	private void showAppLoadApp(int idq, boolean useDraft, boolean enterApp) throws Exception {

		// Update current idq
		mCurrentIdq = idq;
		
		// -1 from checkIdq: no draft is used and the app is not entered.
		if(mCurrentIdq < 0) {
			useDraft = false;
			enterApp = false;
		}

		// Buttons, badges and the drawer highlight follow mCurrentIdq before the questionnaire is
		// swapped.
		updateAppButtons();
		
		mFrmMdcApp.setNavigationViewMenuItemColor(mCurrentIdq);
		
		AppDataCollection dataCollection = AppDataCollection.getInstance();
		
		// Questionnaire Persistence
		AExtQuestionnaire persistenceQuestionnaire = dataCollection.getCurrentQuestionnaire();
		// Captures the outgoing questionnaire before a new collection replaces it.
		QuestionnairePersistence questionnairePersistence = persistenceQuestionnaire != null ? new QuestionnairePersistence(persistenceQuestionnaire) : null;
		// First salvo su db la data collection corrente
		// (Non lo faccio se devo saltare il salvataggio della bozza)
		
		boolean dontSaveDraft = false;
		try {
			// Controllo se devo saltare il salvataggio della bozza
			dontSaveDraft = dataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isAppBarDontSaveDraft();
		}catch (Exception e) {
			// Se in errore lo considero valido e salvo il draft
		}

		// The outgoing collection is stored as a draft unless this is the first load or its
		// questionnaire opts out. When it opts out, its persistence is cleared instead.
		if(!mFirstLoadApp && !dontSaveDraft) {
			dataCollection.storeDraftDataCollection();
		}
		
		// Se devo saltare salvataggio bozza
		if(dontSaveDraft && questionnairePersistence != null) {
			// Clear riferimento al vecchio questionario
			questionnairePersistence.clearPersistence("FrgDataCollectionChoice.showAppLoadApp");
		}
		
		// Reinizializzo la grafica e js
		QuestionnaireDraft draft = null;
		
		// Force re-open questionnaire if required
		if(App.getInstance().isForceReopenQuestionnaireIdq(mCurrentIdq)) {
			useDraft = false;
			enterApp = true;
			App.getInstance().removeForceReopenQuestionnaireIdq(mCurrentIdq);
		}
		
		// Without a draft, all drafts of this idq are deleted, so a later switch back cannot
		// resume them.
		if(useDraft) {
			draft = getSwitchAppDraft(mCurrentIdq);
		}
		else {
			// Delete Draft
			AppDataCollection.getInstance().deleteAllDraft(mCurrentIdq);
		}

		// Set Starting Data Collection
		if(draft != null) {
			// Starting (Resume) old Data Collection
			dataCollection.startDraftDataCollection(draft);
		}
		else {
			// Starting new Data Collection
			AppDataCollection.getInstance().startNewDataCollection(mCurrentIdq);
			// A new collection is started in both the data layer and the script layer; resuming a
			// draft restarts only the data layer.
			AppDataCollectionScript.getInstance().startNewDataCollection();
		}
		
		// Memorizzo l'id questionario selezionato
		AppConfig.getInstance().setValue("latestappbaridqselected", mCurrentIdq);
		// Refresho UI e JS
		refreshQuestion(enterApp);
	}
	
	private boolean existQuestionnaires() {
		// Returns true only when the bar layout has no child views.
		return mLLAppBarContent.getChildCount() == 0;
	}
	
	private void clearQuestionnaires() {
		// Empties the bar and every per-idq map, then asks the host to clear its app state; used
		// by logout and at the start of each rebuild.
		mLLAppBarContent.removeAllViews();
		mHsIdqButton.clear();
		mHsIdqButtonText.clear();
		mHsIdqBadge.clear();
		mHsQuestionnaireImg.clear();
		mHsQuestionnaireImgSelected.clear();
		mHsQuestionnaireImgUnselected.clear();
		mFrmMdcApp.clearApp();
	}
	
	private void updateAppButtons() {
		
		// Restyles every button from the cached icon variants so that only mCurrentIdq looks
		// selected, recounts the badges and pushes the drawer items again.
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		
		int appBarSelectedButtonColor = appGuiCustomization.getAppBarSelectedButtonColor();
		// 0 means no custom color: selected text falls back to the accent color, unselected text
		// to black at APPBAR_ALPHA.
		if (appBarSelectedButtonColor == 0) {
			appBarSelectedButtonColor = getResources().getColor(R.color.colorAccent);
		}

		int appBarUnselectedButtonColor = appGuiCustomization.getAppBarUnselectedButtonColor();
		if (appBarUnselectedButtonColor == 0) {
			appBarUnselectedButtonColor = Color.argb(APPBAR_ALPHA, 0, 0, 0);
		}
		
		
		// Creo l' highlight sul bottone selezionato
		for(int idq: mHsIdqButton.keySet()) {
			
			ImageButton imageButton = mHsIdqButton.get(idq);
			if(imageButton == null)
				continue;
			
			if(idq == mCurrentIdq) {
				
				Bitmap appImg = mHsQuestionnaireImgSelected.get(idq);
				// Questionnaires without a decoded icon are skipped and keep whatever image their
				// button already had.
				if(appImg == null)
					continue;
	
				// A fresh copy is set so the cached bitmap is not handed to the view.
				imageButton.setImageBitmap(appImg.copy(appImg.getConfig(), true));
			}
			else {
				
				Bitmap appImg = mHsQuestionnaireImgUnselected.get(idq);
				if(appImg == null)
					continue;
				
				imageButton.setImageBitmap(appImg.copy(appImg.getConfig(), true));
			}
		}
		
		// Creo l' highlight sul bottone selezionato (Testo)
		for(int idq: mHsIdqButtonText.keySet()) {
			
			TextView textButton = mHsIdqButtonText.get(idq);
			if(textButton == null)
				continue;
			
			if(idq == mCurrentIdq) {
				textButton.setTextColor(appBarSelectedButtonColor);
			}
			else {
				textButton.setTextColor(appBarUnselectedButtonColor);
			}
		}
		
		// Aggiorno anche il badge counter
		for(int idq: mHsIdqBadge.keySet()) {
			
			BadgeView badgeView = mHsIdqBadge.get(idq);
			if(badgeView == null)
				continue;
			
			// The count comes from the questionnaire DAO and is queried again for each idq on
			// every call.
			int counter = getCounterFromTabGen(idq);
			
			// Zero hides the badge; otherwise the selected and unselected styles differ.
			if(counter > 0) {
				badgeView.setText(String.valueOf(counter));
				
				// Selezionato
				if(idq == mCurrentIdq) {
					badgeView.setBackgroundResource(R.drawable.badge_circle_shape_selected);
					badgeView.setTextColor(getResources().getColor(R.color.badge_text_color_selected));
				}
				// Non selezionato
				else {
					badgeView.setBackgroundResource(R.drawable.badge_circle_shape_unselected);
					badgeView.setTextColor(getResources().getColor(R.color.badge_text_color_unselected));
				}

				badgeView.show();
			}
			else {
				badgeView.hide();
			}
		}
		
		
		// Update appBar nav view menu item
		for(NavigationViewApp navApp: mListOfNavigationViewApp) {
			int idq = navApp.getIdq();
			
			Bitmap appImg = mHsQuestionnaireImg.get(idq);
			if(appImg == null)
				continue;
			
			// Drawer entries get fresh copies of the plain icon.
			navApp.setAppImg(appImg.copy(appImg.getConfig(), true));
		}
		// Set navigation app view actives items part
		mFrmMdcApp.setNavigationViewMenuItemsApp(mListOfNavigationViewApp);
		// Set the  particular color of navigation app view items.
		mFrmMdcApp.setNavigationViewMenuItemColor(mCurrentIdq);
	}

	private void createAppButtonIcons(int idq, Bitmap appImg) {
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		// Builds three variants, each from its own copy: plain; selected, tinted with the custom
		// selected color or left as is when that color is 0; unselected, tinted with the custom
		// color or, when it is 0, greyed and set to alpha 128.
		mHsQuestionnaireImg.put(idq, appImg.copy(appImg.getConfig(), true));
		
		// If a color is specified -> apply it
		if(appGuiCustomization.getAppBarSelectedButtonColor() == 0) {
			mHsQuestionnaireImgSelected.put(idq, appImg.copy(appImg.getConfig(), true));
		}
		else {
			mHsQuestionnaireImgSelected.put(idq, UiUtils.getColorizedBitmap(appImg.copy(appImg.getConfig(), true), appGuiCustomization.getAppBarSelectedButtonColor()));
		}
		
		// If a color is specified -> apply it
		if(appGuiCustomization.getAppBarUnselectedButtonColor() == 0) {
			mHsQuestionnaireImgUnselected.put(idq, UiUtils.getAlphaBitmap(UiUtils.getGreyScaleBitmap(appImg.copy(appImg.getConfig(), true)), 128));
		}
		else {
			mHsQuestionnaireImgUnselected.put(idq, UiUtils.getColorizedBitmap(appImg.copy(appImg.getConfig(), true), appGuiCustomization.getAppBarUnselectedButtonColor()));
		}
	}
	
	private void loadQuestionnaires() {

		// Check if is open yet
		final boolean isOpen = mAppBarEnable && existQuestionnaires();
		// Clear previous questionnaires
		clearQuestionnaires();
		
		try {
			App app = App.getInstance();
			AppConfig config = AppConfig.getInstance();
			
			int latestIdqSelected = config.getIntValue("latestappbaridqselected", 0);
			final int forceFirstIdq = config.getIntValue("guicustomforcefirstidq", 0);
			final int externalIdq = app.getExternalIdq();

			AExtDAOQuestionnaires daoAppLeft = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
			List<AExtQuestionnaire> listOfQuestionnaires = daoAppLeft.getEnabledQuestionnaire(true);

			ArrayList<VisibleAExtQuestionnaire> listOfVisibleQuestionnaire = new ArrayList<>();
			for (AExtQuestionnaire visibleQuestionnaire : listOfQuestionnaires) {
				if (visibleQuestionnaire.getQuestionnaireExt() == null)
					continue;

				// yab is the app-bar tab order and nav the drawer order; a non-positive value
				// means not shown there. Example: yab 2 and nav 0 give APP_BAR, yab 0 and nav 3
				// give NAV_VIEW, and both positive give BOTH.
				int yab = visibleQuestionnaire.getQuestionnaireExt().getAppTabOrder();
				int nav = visibleQuestionnaire.getQuestionnaireExt().getAppLeftMenuOrder();

				if (yab <= 0 && nav <= 0)
					continue;

				VisibleAExtQuestionnaire.ShowType showType = null;

				if (nav > 0 && yab == 0)
					showType = VisibleAExtQuestionnaire.ShowType.NAV_VIEW;
				else if (nav == 0 && yab > 0)
					showType = VisibleAExtQuestionnaire.ShowType.APP_BAR;
				else if (nav > 0 && yab > 0)
					showType = VisibleAExtQuestionnaire.ShowType.BOTH;

				listOfVisibleQuestionnaire.add(new VisibleAExtQuestionnaire(visibleQuestionnaire, yab, nav, showType));
			}

			// Sorts by tab order; the constructor has already moved drawer-only entries to the
			// end.
			Collections.sort(listOfVisibleQuestionnaire);

			mListOfNavigationViewApp.clear();
			mListOfShortcutInfo.clear();

			// Counts entries that appear in the app bar; the count decides whether the bar
			// container is shown.
			int counterOrder = 0;
			for (VisibleAExtQuestionnaire qAppLef : listOfVisibleQuestionnaire) {
				
				int idq = qAppLef.getQuestionnaire().getIdq();

				// Create views
				LinearLayout layoutBtn = (LinearLayout) mInflater.inflate(R.layout.frg_colection_choice_app_button, null);
				LinearLayout llClick = (LinearLayout) layoutBtn.findViewById(R.id.llBtnAppClick);
				ImageButton btnApp = (ImageButton) layoutBtn.findViewById(R.id.btnApp);
				TextView txtApp = (TextView) layoutBtn.findViewById(R.id.txtApp);
				LinearLayout llBadge = (LinearLayout) layoutBtn.findViewById(R.id.llBadge);

				// Aggiungo per ogni idq il riferimento al bottone che lo rappresenta
				mHsIdqButton.put(idq, btnApp);
				// Aggiungo per ogni idq il riferimento al text view che lo rappresenta
				mHsIdqButtonText.put(idq, txtApp);

				// Set Btn GONE fix logo
				txtApp.setVisibility(View.GONE);

				// Navigation view only -> hide from app bar, otherwise count it
				if (qAppLef.getShowType() == VisibleAExtQuestionnaire.ShowType.NAV_VIEW) {
					// Drawer-only questionnaires still get a hidden button and a badge, so the
					// per-idq maps cover them too.
					layoutBtn.setVisibility(View.GONE);
				}
				else {
					counterOrder++;
				}
				
				// Force first questionnaire selected
				if(mCurrentIdq <= 0) {
					// Selection rules, each later one overriding: keep a current idq, otherwise
					// take the first sorted entry; when isOpen, take the forced first idq or else
					// the latest selected one; finally, an external idq wins and is reset so it
					// applies only once.
					mCurrentIdq = idq;
				}
				
				//Recupero l'idq precedentemente inserito dall'user..
				if(isOpen) {
					// Forced -> first questionnaire
					if(forceFirstIdq > 0) {
						if(idq == forceFirstIdq) {
							mCurrentIdq = idq;
						}
					}
					// Not forced -> latest idq selected
					else if(idq == latestIdqSelected) {
						mCurrentIdq = idq;
					}
				}
				
				// Utilizzo l'idq ricevuto dall'esterno
				if(externalIdq > 0) {
					if(idq == externalIdq) {
						mCurrentIdq = idq;
						// Effettuo un soft reset dell'idq esterno (cosi In futuro start App carica il questionario di default)
						app.resetExternalIdq();
					}
				}

				txtApp.setText(qAppLef.getQuestionnaire().getNormalizedDesc());
				
				// Estraggo l'icona del questionario se presente
				Bitmap appImg = null;
				try {

					// By first check current questionnaire custom img a fallback int questionnaireExt default img
					String base64Img = qAppLef.getQuestionnaire().getCustomImg();
					// The custom image wins; an empty one falls back to the questionnaire's
					// default image.
					if (base64Img.isEmpty()) {
						base64Img = qAppLef.getQuestionnaire().getQuestionnaireExt().getImg();
					}

					// Set image from base64
					byte[] decodedString = Base64.decode(base64Img, Base64.DEFAULT);
					// decodeByteArray returns null for undecodable data; that questionnaire then
					// gets no icon variants and keeps the inflated button image.
					appImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					// Create icon colored resource and set as bitmap resource (Selected, UnSelected, NavViewApp)
					if(appImg != null) {
						createAppButtonIcons(idq, appImg);
						// Set img for current btn
						btnApp.setImageBitmap(appImg);
						// Refresh UI bar app
						updateAppButtons();
					}

					// Set click listener
					llClick.setOnClickListener(v -> {
						// A click anywhere on the button area switches through the delayed path,
						// which drops the click if the app is busy. A failure earlier in this try
						// skips this listener and the drawer entry.
						asyncShowAppUI(idq);
					});

					// Store if required navigation view of the application.
					if (qAppLef.getShowType() == VisibleAExtQuestionnaire.ShowType.NAV_VIEW || qAppLef.getShowType() == VisibleAExtQuestionnaire.ShowType.BOTH) {
						NavigationViewApp navigationViewApp = new NavigationViewApp(qAppLef.getQuestionnaire().getNormalizedDesc(), appImg, idq, qAppLef.getNavViewOrder());
						mListOfNavigationViewApp.add(navigationViewApp);
					}

				}catch(Exception e) {
					Logger.e(e);
				}

				// Create Badge Counter
				int counter = getCounterFromTabGen(idq);
				BadgeView badge = new BadgeView(mFrmMdcApp, llBadge);
				badge.setBadgeMargin(5);
				badge.setBackgroundResource(R.drawable.badge_circle_shape_unselected);
				badge.setTextColor(getResources().getColor(R.color.badge_text_color_unselected));
				badge.setBadgePosition(2);
				badge.setText(String.valueOf(counter));

				if(counter > 0)
					badge.show();
				
				mHsIdqBadge.put(idq, badge);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				// Add to app layout
				mLLAppBarContent.addView(layoutBtn, lp);

				// Build ShortcutInfo list
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
					// If required app bar or all app bar and navigation view add short
					if (qAppLef.getShowType() == VisibleAExtQuestionnaire.ShowType.APP_BAR || qAppLef.getShowType() == VisibleAExtQuestionnaire.ShowType.BOTH) {
						ShortcutInfo shortcutInfo = createShortcut(idq, qAppLef.getQuestionnaire().getNormalizedDesc(), appImg);
						if (shortcutInfo != null)
							mListOfShortcutInfo.add(shortcutInfo);
					}
				}
			}

			// Add shortcuts only if supported
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
				addShortcuts(mListOfShortcutInfo);

			// Sort list of navigation view app by order
			Collections.sort(mListOfNavigationViewApp);

			// Set questionnaires to nav view
			mFrmMdcApp.setNavigationViewMenuItemsApp(mListOfNavigationViewApp);
						
			// Gestisco la visibilità del container dei bottoni
			if(counterOrder <= 1) {
				// One or no app-bar entry hides the bar container entirely.
				mLLAppBarContainer.setVisibility(View.GONE);
			}
			else {
				mLLAppBarContainer.setVisibility(View.VISIBLE);
			}

			// Catch grave error
		} catch (Exception e) {
			// Any failure stops the rebuild part-way and is only logged.
			Logger.e(e);
		}
	}
	
	/**
	 * Replaces the cached icon variants for idq; an empty base64 string loads the stored custom or
	 * default image instead. applyAppBarColors then puts copies of the new variants on the
	 * buttons.
	 */
	public void setAppIcon(int idq, String base64Img) {
		try {
			
			if(base64Img.isEmpty()) {
				AExtDAOQuestionnaires appDaoLeft = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
				AExtQuestionnaire questionnaire = appDaoLeft.getRecord(idq);
				if(questionnaire != null && questionnaire.getQuestionnaireExt() != null) {
					// By first check current questionnaire custom img a fallback int questionnaireExt default img
					base64Img = questionnaire.getCustomImg();
					if (base64Img.isEmpty()) {
						base64Img = questionnaire.getQuestionnaireExt().getImg();
					}
				}
			}

			byte[] decodedString = Base64.decode(base64Img, Base64.DEFAULT);
			Bitmap appImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			
			createAppButtonIcons(idq, appImg);
			applyAppBarColors();
		}catch(Exception e) {
			Logger.e(e);
		}
	}

	public void applyAppBarColors() {
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		// Background from AppGuiCustomization, then button images, text colors and badges through
		// updateAppButtons.
		mLLAppBarContent.setBackgroundColor(appGuiCustomization.getAppBarBackgroundColor());
		updateAppButtons();
	}
	
	/**
	 * Stores the color and reapplies it at once; the reset methods pass an empty string.
	 */
	public void setAppBarBackgroundColor(String color) {
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		appGuiCustomization.setAppBarBackgroundColor(color);
		applyAppBarColors();
	}
	
	public void resetAppBarBackgroundColor() {
		setAppBarBackgroundColor("");
	}
	
	/**
	 * Button text colors change at once, but cached icon variants keep their old tint until
	 * createAppButtonIcons runs again for that idq.
	 */
	public void setAppBarSelectedButtonColor(String color) {
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		appGuiCustomization.setAppBarSelectedButtonColor(color);
		applyAppBarColors();
	}
	
	public void resetAppBarSelectedButtonColor() {
		setAppBarSelectedButtonColor("");
	}
	
	/**
	 * Same as the selected color: text updates at once, cached icon tints only on the next
	 * createAppButtonIcons.
	 */
	public void setAppBarUnselectedButtonColor(String color) {
		AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
		appGuiCustomization.setAppBarUnselectedButtonColor(color);
		applyAppBarColors();
	}
	
	public void resetAppBarUnselectedButtonColor() {
		setAppBarUnselectedButtonColor("");
	}

	/**
	 * Builds a launcher shortcut with id "idq:" plus the idq. Its intent opens FrmStartSplash with
	 * the idq as the string extra mdcintentidq, and the icon is resized to the launcher's maximum.
	 * Any failure gives null.
	 */
	private ShortcutInfo createShortcut(int idq, String appLabel, Bitmap appIcon) {
		try {
			ShortcutManager shortcutManager = mFrmMdcApp.getSystemService(ShortcutManager.class);
			Bitmap shortcutIcon = BitmapUtils.resizeBitmap(appIcon, shortcutManager.getIconMaxWidth(), shortcutManager.getIconMaxHeight());
			// Create intent to open the questionnaire pass idq in the idq install args
			Intent intent = new Intent(mFrmMdcApp, FrmStartSplash.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("mdcintentidq", String.valueOf(idq));
			// Creo shortcut info
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mFrmMdcApp, "idq:" + idq)
					.setShortLabel(appLabel)
					.setIcon(Icon.createWithBitmap(shortcutIcon))
					.setIntent(intent)
					.build();
			return shortcutInfo;
		}catch(Exception e) {
			Logger.e(e);
		}
		return null;
	}

	/**
	 * Replaces all dynamic shortcuts with the given list, in its order. The counter rises before
	 * the limit check, so at most maxShortcut minus 1 are added: a limit of 4 with 6 entries keeps
	 * 3.
	 */
	private void addShortcuts(ArrayList<ShortcutInfo> shortcutInfos) {
		Logger.d("FrgDataCollectionChoice.addShortcuts");
		try {
			int addedInfo = 0;
			ArrayList<ShortcutInfo> shToAdd = new ArrayList<>();
			ShortcutManager shortcutManager = mFrmMdcApp.getSystemService(ShortcutManager.class);
			// Max shortcuts add
			int maxShortcut = shortcutManager.getMaxShortcutCountPerActivity();
			Logger.d("FrgDataCollectionChoice.addShortcuts maxShortcut: " + maxShortcut);
			// Fill to add list with sorted order...
			for (ShortcutInfo shortcutInfo : shortcutInfos) {
				addedInfo++;
				// Max limit -> break!
				if (addedInfo >= maxShortcut)
					break;
				// Items to add
				shToAdd.add(shortcutInfo);
			}
			Logger.d("FrgDataCollectionChoice.addShortcuts adding " + shToAdd.size() + " shortcut");
			// Refresh shortcuts
			shortcutManager.removeAllDynamicShortcuts();
			shortcutManager.setDynamicShortcuts(shToAdd);

		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Counter for idq from the questionnaire DAO; shown on its badge.
	 */
	private int getCounterFromTabGen(int idq) {
		
		AppDb appDb = AppDb.getInstance();
		
		AExtDAOQuestionnaires daoAppLeft = appDb.getDAOFactory().getDAOQuestionnaires();
		
		return daoAppLeft.getRecordCounter(idq);
	}
	
	/**
	 * Avvio in asincrono la sync dei media
	 */
	public boolean startSyncMediaBackground() {

		boolean networkAvail = App.getInstance().isNetworkAvailable();
		if(!networkAvail) {
			return false;
		}
		
		final MdcNotificationManager mdcNotification = MdcNotificationManager.getInstance();
		final int mediaNotificationId = 95738;
		
		SyncDataCallback syncCallback = new SyncDataCallback() {

			@Override
			public void onFailure() {
				mdcNotification.cancelNotification(mFrmMdcApp, mediaNotificationId);
			}

			@Override
			public void onSuccess(boolean syncAllData, boolean restartAppRequired, int idgrSyncedCount, int mediaSyncedCount, SyncDataCallback.DataChanged dataChanged) {
				mdcNotification.cancelNotification(mFrmMdcApp, mediaNotificationId);
			}
		};

		boolean startSync = AppSyncProcess.getInstance().syncDataSendMediaOnly(mFrmMdcApp, syncCallback);
		
		if (startSync) {

			MdcNotificationManager.MdcNotificationBuilder mb = MdcNotificationManager.MdcNotificationBuilder.create(mFrmMdcApp, mediaNotificationId, MdcNotificationManager.NotificationType.LOCAL);
			mb.setSmallIcon(R.drawable.notification_icon_mdc)
					.setContentTitle("Invio media in corso...")
					.setBringAppToFront(true);

			mdcNotification.showNotification(mb.build());
		}
		
		return startSync;
		
	}
	
	/**
	 * Sync asincrona con UI
	 */
	public boolean startSyncUI(final String reason, final SyncClient.SyncType syncType, final SuccessErrorCallback callback) {
		return startSyncUI(reason, syncType, true, callback);
	}
	
	/**
	 * Sync asincrona con UI
	 */
	public boolean startSyncUI(final String reason, final SyncClient.SyncType syncType, boolean showSyncForm, final SuccessErrorCallback callback) {

		// Try to set AppStatus to Busy...
		if(!AppStatus.ifFreeSetBusy("FrgDataCollectionChoice.startSystartSyncncUI")) {
			return false;
		}

		boolean startSync = startSync(reason, syncType, showSyncForm, callback);

		// Release AppStatus
		if(!startSync)
			AppStatus.release("FrgDataCollectionChoice.startSyncUI");

        return startSync;
	}

	private boolean startSync(final String reason, final SyncClient.SyncType syncType, final boolean showSyncForm) {
		return startSync(reason, syncType, showSyncForm, null);
	}

	/**
	 * Callers must already hold the busy state. The current question's idd and single-form flag
	 * are captured before the sync, so the success path reports to the question that was active at
	 * the start.
	 */
	private boolean startSync(final String reason, final SyncClient.SyncType syncType, final boolean showSyncForm, final SuccessErrorCallback callback) {

		// Get current question
		AppDataCollection appDataCollection = AppDataCollection.getInstance();
		Question currentQuestion = appDataCollection.getCurrentQuestion();
		
		final int currentIdd = currentQuestion != null ? currentQuestion.getIdd() : -1;
		final boolean currentQuestionIsASingleForm = currentQuestion != null ? currentQuestion.isASingleForm() : false;

		boolean startSync = false;
		// Set by either callback. If the sync finishes before the sync call returns, no dialog or
		// touch block is set afterwards.
		final AtomicBoolean finish = new AtomicBoolean(false);
		
		SyncDataCallback syncCallback = new SyncDataCallback() {

			@Override
			public void onFailure() {

				finish.set(true);

				// Se ho un questionario in corso
				if(appDataCollection != null && appDataCollection.getCurrentQuestion() != null) {
					// Catch onSyncEnd a questionario corrente in base all'esito della sync
					AppDataCollectionScript.getInstance().endSyncCallback(appDataCollection.getCurrentQuestion().getIdd(), false, syncType.getValue(), new JSReturnCallBack() {

						@Override
						public void onReturn(int result, boolean afterSystem) {
							// A result of at least 1 outside a single form shows the failure, the
							// optional report and a refresh. refreshAfterSync(false) keeps the
							// busy state for the reload, while the other branch releases it.
							if(result >= 1 && !currentQuestionIsASingleForm) {
								mFrmMdcApp.showToast(getResources().getString(R.string.msgSyncEndNoOk));
								// Mostro una dialog se impostato nella configurazione
								showSyncReportIfNecessary(false);
								// Refresh UI
								refreshAfterSync(false);
							}
							else {
								// Release the App Status (E.g. called for release the lock)
								AppStatus.release("FrgDataCollectionChoice.startSync.onFailure.syncCallback.onReturn");
							}
							
							mFrmMdcApp.hideSwipeRefresh();
							// Callback
							if(callback != null) {
								callback.onError("");
							}
						}
						@Override
						public void onError(String message) {
							JSUtils.catchJsError(mFrmMdcApp, message);
							ProgressDialog.dismissWaitingDialog();
							// Release the App Status (E.g. called for release the lock)
							AppStatus.release("FrgDataCollectionChoice.startSync.onFailure.syncCallback.onError");
							mFrmMdcApp.hideSwipeRefresh();
							// Callback
							if(callback != null) {
								callback.onError(message);
							}
						}
					});
				}
				else {
					// Nascondo il waiting
					ProgressDialog.dismissWaitingDialog();
					// Release the App Status (E.g. called for release the lock)
					AppStatus.release("FrgDataCollectionChoice.startSync.onFailure: Data collection is null");
					mFrmMdcApp.hideSwipeRefresh();
				}
				
				// Re-enables touch input that was blocked when the sync started without the sync
				// dialog.
				mFrmMdcApp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}

			@Override
			public void onSuccess(final boolean syncAllData, final boolean restartAppRequired, int idgrSyncedCount, int mediaSyncedCount, SyncDataCallback.DataChanged dataChanged) {
				finish.set(true);

				// Kept for the sync report dialog.
				mLastSyncSentIdgrCount = idgrSyncedCount;
				mLastSyncSentFileCount = mediaSyncedCount;
				
				// Catch onSyncEnd a questionario corrente in base all'esito della sync
				AppDataCollectionScript.getInstance().endSyncCallback(currentIdd, true, syncType.getValue(), new JSReturnCallBack() {

					@Override
					public void onReturn(int result, boolean afterSystem) {
						// Esegue solo se YEP o ho una definizione o definizione e dati (e non single form)
						if ((result >= 1 || dataChanged == SyncDataCallback.DataChanged.DEFINITION || dataChanged == SyncDataCallback.DataChanged.BOTH) && !currentQuestionIsASingleForm) {
							// Non faccio refresh se sto solo sincronizzando i media
							if (syncType != SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY) {
								// Se necessario provvedo al restart dell'app
								if (restartAppRequired) {
									restartAppRequired();
								}
								// Altrimenti refresh app
								else {
									// Refresh delle app dopo la sync
									refreshAfterSync(false);
									// Se impostato nella sync reload all data
									mReloadApp = syncAllData;
									// Mostro una dialog se impostato nella configurazione
									showSyncReportIfNecessary(true);
								}
							} else {
								refreshAfterSync(true);
							}
							mFrmMdcApp.showToast(getResources().getString(R.string.msgSyncEndOk));
						} else {
							// Release the App Status
							AppStatus.release("FrgDataCollectionChoice.startSync.onSuccess.syncCallback.onReturn");
						}
						
						mFrmMdcApp.hideSwipeRefresh();
						// Callback
						if(!restartAppRequired && callback != null) {
							callback.onSuccess();
						}
					}
					@Override
					public void onError(String message) {
						JSUtils.catchJsError(mFrmMdcApp, message);
						ProgressDialog.dismissWaitingDialog();
						// Release the App Status (E.g. called for release the lock)
						AppStatus.release("FrgDataCollectionChoice.startSync.onSuccess.syncCallback.onError");
						mFrmMdcApp.hideSwipeRefresh();
						// Callback
						if(callback != null) {
							// A script error still reports success to the caller, because the sync
							// itself completed.
							callback.onSuccess();
						}
					}
				});
				
				mFrmMdcApp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		};

		AppSyncProcess appSync = AppSyncProcess.getInstance();
		
		// Any other sync type leaves startSync false.
		switch(syncType) {
			case SYNC_DATA:
				startSync =  appSync.syncData(mFrmMdcApp, syncCallback);
			break;
			case SYNC_DATA_ALL:
				startSync =  appSync.syncDataAll(mFrmMdcApp, syncCallback);
			break;
			case SYNC_DATA_SEND_DATA_ONLY:
				startSync =  appSync.syncDataSendDataOnly(mFrmMdcApp, syncCallback);
			break;
			case SYNC_DATA_SEND_MEDIA_ONLY:
				startSync =  appSync.syncDataSendMediaOnly(mFrmMdcApp, syncCallback);
			break;
		}

		// Terminata la sync non mostro l'overlay
		if(startSync) {
			if(!finish.get()) {
				// Se indicato di mostrare una form illustrativa
				if (showSyncForm) {
					Logger.d("Show Sync Form ######");
					mFrmMdcApp.showSyncDialog();
				} else {
					// Block touches during sync...
					mFrmMdcApp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}
		}

		return startSync;
	}
	
	/**
	 * Avvio in asincrono la sync
	 */
	private boolean startSyncBackground() {

		boolean networkAvail = App.getInstance().isNetworkAvailable();
		if(!networkAvail) {
			return false;
		}
		
		SyncDataCallback syncCallback = new SyncDataCallback() {

			@Override
			public void onFailure() {}

			@Override
			public void onSuccess(boolean syncAllData, boolean restartAppRequired, int idgrSyncedCount, int mediaSyncedCount, SyncDataCallback.DataChanged dataChanged) {

				// Get current question
				AppDataCollection appDataCollection = AppDataCollection.getInstance();
				Question currentQuestion = appDataCollection.getCurrentQuestion();
				
				int currentIdd = currentQuestion != null ? currentQuestion.getIdd() : -1;

				// Catch onSyncEnd a questionario corrente in base all'esito della sync
				AppDataCollectionScript.getInstance().endSyncCallback(currentIdd, true, SyncClient.SyncType.SYNC_DATA.getValue(), new JSReturnCallBack() {

					@Override
					public void onError(String message) {}

					@Override
					public void onReturn(int result, boolean afterSystem) {}
				});
			}
		};

		return AppSyncProcess.getInstance().syncData(mFrmMdcApp, syncCallback);
	}
	
	/**
	 * A positive idq updates that one badge, while zero or negative updates all of them. Unknown
	 * idqs are ignored, and failures are only logged.
	 */
	public void updateBadgeCounter(int idq) {
		
		try {
			// Aggiorno solo un badge
			if(idq > 0) {
				BadgeView badgeView = mHsIdqBadge.get(idq);
				if(badgeView != null) {
					final int counter = getCounterFromTabGen(idq);
					badgeView.setText(String.valueOf(counter));
					
					if(counter > 0)
						badgeView.show();
					else
						badgeView.hide();
				}
			}
			// Aggiorno tutti i badge
			else {
				for(int id: mHsIdqBadge.keySet()) {
					
					BadgeView badgeView = mHsIdqBadge.get(id);
					if (badgeView == null)
						continue;
					
					final int counter = getCounterFromTabGen(id);
					badgeView.setText(String.valueOf(counter));
					
					if(counter > 0)
						badgeView.show();
					else
						badgeView.hide();
				}
			}
		}catch(Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Ignored while the app is busy. Items in the app group carry a questionnaire idq as their
	 * item id. Returns false in every case.
	 */
	public boolean navigationItemSelected(MenuItem item) {

        // Chiudo eventualmente la tastiera a scomparsa
        mFrmMdcApp.closeFabDrawerKeyboard();

		// Verifico se l'app è busy
		if(AppStatus.isBusy("FrgDataCollectionChoice.navigationItemSelected")) {
			return false;
		}

        // Prendo l'id del menu cliccato
        final int itemId = item.getItemId();
        final int groupId = item.getGroupId();

		if(groupId == R.id.navMenuGroupApp) {
			asyncShowAppUI(itemId);
		}
		else if(itemId == R.id.navMenuSync) {
			startSync("navigationItemSelected", SyncClient.SyncType.SYNC_DATA, true);
		}
		else if(itemId == R.id.navMenuNotificationHistory) {
			mFrmMdcApp.showForm(FrmNotificationHistory.class);
		}
		else if(itemId == R.id.navMenuConfig) {
			mFrmMdcApp.showForm(FrmConfig.class);
		}
		else if(itemId == R.id.navMenuAbout) {
			AboutDialog dialog = new AboutDialog(mFrmMdcApp);
			dialog.setReActivationLinkVisible(true);
			dialog.show();
		}
		else if(itemId == R.id.navMenuUserLogout) {
			confirmLogout();
		}
		else if(itemId == R.id.navMenuUserLogin) {
			login();
		}
		return false;
	}
	
	/**
	 * Reloads the current questionnaire without a draft and without entering it. In background
	 * mode the sync runs silently alongside the reload. In UI mode the reload waits for the sync
	 * callbacks, where mForceReloadApp keeps refreshAll from using a draft, and runs directly if
	 * the sync cannot start.
	 */
	public void closeCollection(final boolean sync, final boolean inBackground) {
		
		// Effettuo il sync?
		if(sync) {
			// In Background?
			if(inBackground) {
				startSyncBackground();
				mForceReloadApp = true;
				showApp(mCurrentIdq, false, false, false);
			}
			// Altrimenti sync con UI
			else {
				mForceReloadApp = true;
				if(!startSync("FrgDataCollectionChoice.closeCollection", SyncClient.SyncType.SYNC_DATA, true))
					showApp(mCurrentIdq, false, false, false);
			}
		}
		// Altrimenti ricarico l'app
		else {
			showApp(mCurrentIdq, false, false, false);
		}
	}
	
	/**
	 * With storeDraft true, the current collection is saved unless its questionnaire opts out.
	 * With false, the remembered selection is cleared and the current questionnaire's drafts are
	 * deleted. Either way the host activity finishes.
	 */
	private void abortCollectionAndClose(boolean storeDraft) {
		
		AppDataCollection dataCollection = AppDataCollection.getInstance();
		
		// salvo la bozza (non se devo saltare il salvataggio)
		if(storeDraft) {
			boolean dontSaveDraft = false;
			try {
				// Controllo se devo saltare il salvataggio della bozza
				dontSaveDraft = dataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isAppBarDontSaveDraft();
			}catch (Exception e) {
				// Se in errore lo considero valido e salvo il draft
			}
			// Se non devo saltare salvo la bozza
			if(!dontSaveDraft) {
				dataCollection.storeDraftDataCollection();
			}
		}
		// Altrimenti eseguo il delete (Solo l'idq corrente)
		else {
			// Reset latest app
			AppConfig.getInstance().setValue("latestappbaridqselected", 0);

			try {
				AppDataCollection.getInstance().deleteAllDraft(dataCollection.getCurrentQuestionnaire().getIdq());
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		mFrmMdcApp.finish();
	}

	public void confirmAbortCollectionAndClose(final boolean storeDraft) {
		
		AppConfig config = AppConfig.getInstance();
		
		// guicustomshowexitmessage decides whether to ask first. A non-empty guicustomexitmessage
		// replaces the default text, and only Yes proceeds.
		boolean showExitMessage = config.getBooleanValue("guicustomshowexitmessage");
		if(showExitMessage) {
			String defaultExitDialog = getString(R.string.exitDialog);
			String customExitDialog = config.getStringValue("guicustomexitmessage");
			String exitDialog = customExitDialog.length() > 0 ? customExitDialog : defaultExitDialog;
			mFrmMdcApp.showDialog(exitDialog, getString(R.string.yes), getString(R.string.no), new MessageDialog.CompleteDialogCallback() {

				// Abort and close
				@Override
				public void onPositiveButton(String text) {
					abortCollectionAndClose(storeDraft);
				}

				// Not abort nothing to do
				@Override
				public void onNegativeButton() {}

				// Back
				@Override
				public void onNeutralButton() {}
			});
		}
		else {
			// Abort and close
			abortCollectionAndClose(storeDraft);
		}
	}

	/**
	 * Drawer entry for one questionnaire, sorted by its drawer order; setAppImg lets
	 * updateAppButtons swap in a fresh icon copy.
	 */
	public class NavigationViewApp implements Comparable<NavigationViewApp> {
		private String appName;
		private Bitmap appImg;
		private int idq;
		private int order;

		public NavigationViewApp(String appName, Bitmap appImg, int idq, int order)
		{
			this.appName = appName;
			this.appImg = appImg;
			this.idq = idq;
			this.order = order;
		}

		public String getAppName(){
			return this.appName;
		}

		public Bitmap getAppImg() {
			return this.appImg;
		}

		public int getIdq() {
			return this.idq;
		}

		public int getOrder() {
			return this.order;
		}

		public void setAppName(String appName){
			this.appName = appName;
		}

		public void setAppImg(Bitmap appImg) {
			this.appImg = appImg;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		/**
		 * Orders by the drawer order only; equal orders compare as 0, and Collections.sort keeps
		 * their list order.
		 */
		@Override
		public int compareTo(NavigationViewApp app) {
			if (this.getOrder() > app.getOrder())
				return 1;
			else if (this.getOrder() < app.getOrder())
				return -1;
			else
				return 0;
		}
	}

	/**
	 * Pairs a questionnaire with its tab order, drawer order and placement; sorting uses only the
	 * tab order.
	 */
	private static class VisibleAExtQuestionnaire implements Comparable<VisibleAExtQuestionnaire> {

		public enum ShowType {
			APP_BAR,
			NAV_VIEW,
			BOTH
		}

		private AExtQuestionnaire mQuestionnaire;
		private int mOrder;
		private int mNavViewOrder;
		private ShowType mShowType;

		/**
		 * Example: tab order 0 and drawer order 3 are stored as MAX_VALUE and 3, so a drawer-only
		 * entry sorts after every bar entry.
		 */
		VisibleAExtQuestionnaire(AExtQuestionnaire questionnaireExt, int appTabOrder, int appLeftMenuOrder, ShowType showType) {

			int order = appTabOrder;
			int leftOrder = appLeftMenuOrder;
			//Not positive orders go to the end
			if (appTabOrder <= 0)
				order = Integer.MAX_VALUE;

			if (appLeftMenuOrder <= 0)
				leftOrder = Integer.MAX_VALUE;

			this.mQuestionnaire = questionnaireExt;
			this.mOrder = order;
			this.mNavViewOrder = leftOrder;
			this.mShowType = showType;
		}

		public AExtQuestionnaire getQuestionnaire() {
			return this.mQuestionnaire;
		}

		public int getOrder() {
			return this.mOrder;
		}

		public int getNavViewOrder() {
			return this.mNavViewOrder;
		}

		public ShowType getShowType() {
			return this.mShowType;
		}

		/**
		 * Explicit comparisons keep MAX_VALUE orders from overflowing, as a difference of the two
		 * orders could.
		 */
		@Override
		public int compareTo(VisibleAExtQuestionnaire q) {
			if (this.getOrder() > q.getOrder())
				return 1;
			else if (this.getOrder() < q.getOrder())
				return -1;
			else
				return 0;
		}
	}

}
