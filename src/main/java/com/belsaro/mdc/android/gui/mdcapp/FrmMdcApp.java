/*
 * Hosts one data collection on screen and routes everything that happens to FrmMdcAppController.
 * In onCreate the form either adds FrgDataCollectionChoice, which later calls init, or calls init
 * itself. init clears the form and asks the controller to start the script; the controller then
 * drives setToolBarMenuItem, setQuestion and setSummary for each question. Device input (camera,
 * KDC, IP and intent barcode readers, NFC tags, location, BLE) is stored against a target field or
 * passed to the controller. onResume and onPause open and close those readers, the JS timer, live
 * data and the EventBus registration as a pair, and getCurrentPanelQuestion prefers the open
 * single form over the main panel.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode.IntentBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode.IntentBarcodeParams;
import com.belsaro.mdc.android.advancedfeatures.barcode.ipbarcode.IpBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManagerListener;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06;
import com.belsaro.mdc.android.advancedfeatures.nfc.NfcData;
import com.belsaro.mdc.android.advancedfeatures.nfc.NfcDataRecord;
import com.belsaro.mdc.android.advancedfeatures.payment.Payment;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.AppSyncLiveData;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.datacollection.AppDataCollectionCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.FrmBarcode;
import com.belsaro.mdc.android.gui.FrmIndoorMap;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.LocalCopiesHistoryPickerDialog;
import com.belsaro.mdc.android.gui.dialog.LookupTabGenDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.callback.LookupTabGenDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.fragment.FrgDataCollectionChoice;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.panel.PanelQuestion;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerAcq;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerCalendar;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerClosed;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerDraw;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerFileUpload;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerHtml;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupAcq;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupClosedSearch;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupHtml;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPhoto;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerSignature;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerSummary;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerText;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.eventbus.BeaconDiscoveredEvent;
import com.belsaro.mdc.android.model.eventbus.ChangedDeviceLocationSettingsEvent;
import com.belsaro.mdc.android.model.eventbus.CloseAppEvent;
import com.belsaro.mdc.android.model.eventbus.OpenSchemeEvent;
import com.belsaro.mdc.android.model.specs.ActionButtonSpecs;
import com.belsaro.mdc.android.model.specs.QActionButton;
import com.belsaro.mdc.android.model.specs.QImageHeader;
import com.belsaro.mdc.android.model.specs.QNextSaveButton;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.model.JSBarcodeOverlay;
import com.belsaro.mdc.android.store.dao.DAOTabGen;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main data-collection form.
 * <p>
 * With the app bar enabled (config "guicustomenableappbar") it is the first real screen: it hosts
 * {@link FrgDataCollectionChoice} (questionnaire buttons, navigation drawer menu, login, sync) and shows the questions
 * of the questionnaire the fragment started. Without the app bar it is opened by FrmDataCollectionChoice for one
 * questionnaire (extra {@link #KEY_EXTRA_IDQ}) and closes when the collection is stored or aborted.
 * <p>
 * The question flow (next/prev/store/abort and the script hooks) lives in {@link FrmMdcAppController}; script events
 * reach this form through {@link MdcAppJSMEventListenerImpl}; single forms open in {@link DlgMdcApp}. This class holds
 * the views: toolbar, drawer, the question panel, bottom bar, swipe-refresh, JS panel, header images, and the device
 * inputs (barcode camera/KDC/IP/intent, NFC) that feed the current panel.
 */
public class FrmMdcApp extends FrmModel implements AppConfig.ParamsKeys {

    private static final String TAG = "FRM_MDCAPP";

    /** Extra (int) with the questionnaire to open when the app bar is disabled. */
    public static final String KEY_EXTRA_IDQ = "keyidq";

    // Extras of the camera barcode form (FrmBarcode); the form returns the codes read in KEY_RETURN_BARCODES.
    public static final String KEY_BARCODE_ENABLE_SUGGESTION = "keybarcodeenablesuggestion";
    /**
     * Each of these keys carries one setting of showBarcodeCaptureForm into the FrmBarcode bundle.
     */
    public static final String KEY_BARCODE_PLAY_SUCCESS_SOUND = "keybarcodeplaysuccesssound";
    public static final String KEY_BARCODE_SYMBOLOGIES = "keybarcodesymbologies";
    public static final String KEY_BARCODE_SHOW_TORCH = "keybarcodeshowtorch";
    public static final String KEY_BARCODE_VIBRATE = "keybarcodevibrate";
    public static final String KEY_BARCODE_LENGTH = "keybarcodelength";
    public static final String KEY_BARCODE_REAR_CAMERA = "keybarcoderearcamera";
    public static final String KEY_BARCODE_EXCEPTIONS = "keybarcodeexceptions";
    public static final String KEY_BARCODE_OVERLAY = "keybarcodeoverlay";
    public static final String KEY_BARCODE_BULK_MODE = "keybarcodebulkmode";
    public static final String KEY_BARCODE_BULK_ACCEPT_DUPLICATE = "keybarcodebulkacceptduplicate";
    public static final String KEY_BARCODE_FORCE_LANDSCAPE = "keybarcodeforcelandscape";
    public static final String KEY_BARCODE_FORCE_PORTRAIT = "keybarcodeforceportrait";
    public static final String KEY_RETURN_BARCODES = "keyreturnbarcodes";

    // Extras of the indoor map form (FrmIndoorMap)
    public static final String KEY_INDOOR_MAP_ID = "keyindoormapid";
    public static final String KEY_INDOOR_MAP_MARKERS = "keyindoormapmarkers";
    public static final String KEY_INDOOR_MAP_FLOOR = "keyindoormapfloor";
    public static final String KEY_INDOOR_MAP_MARKER_TEXT = "keyindoormapmarkertext";
    public static final String KEY_INDOOR_MAP_MARKER_X = "keyindoormapmarkerx";
    public static final String KEY_INDOOR_MAP_MARKER_Y = "keyindoormapmarkery";

    /** Request code of the camera barcode form. */
    public static final int REQUEST_CODE_BARCODE = 49374;
    /** Request code given to the panel with the data of an NFC tag. */
    public static final int REQUEST_CODE_NFC = 49375;

    private static final int MENU_ID_ABORT = 1;
    private static final int MENU_ID_SAVE_DRAFT = 2;
    private static final int MENU_ID_BACK = 3;
    private static final int MENU_ID_LOCAL_COPIES = 4;
    private static final int MENU_ID_LOOKUP_SORT = 5;
    /**
     * Toolbar action items use MENU_ID_ACTION_BASE plus the action's ida, e.g. ida 7 gives item id
     * 10007; onOptionsItemSelected subtracts the base again and keeps these ids apart from the
     * fixed ids 1 to 5 for non-negative ida values.
     */
    private static final int MENU_ID_ACTION_BASE = 10000;

    /**
     * Lower bound of the script timer period: startJSTimer(20, ...) runs every 100 ms.
     */
    private static final int MIN_JS_TIMER_MILLIS = 100;

    /**
     * Owns the question flow; this form only forwards user input, device input and lifecycle calls
     * to it.
     */
    private FrmMdcAppController mController;
    private LayoutInflater mInflater;
    /**
     * Read once in onCreate; it decides auto-sync, what back does on the first question, and which
     * toolbar items appear.
     */
    private boolean mAppBarEnable;

    // Views
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayout mLLQuestionArea;
    private LinearLayout mLLHeaderContainer;
    private LinearLayout mLLHeaderSvg;
    private LinearLayout mLLLeftHeaderSvg;
    private TextView mTxtQuestion;
    private LinearLayout mLLQuestionText;
    private LinearLayout mLLFixedContainer;
    private ScrollView mSvQuestion;
    private LinearLayout mLLScrollContainer;
    private LinearLayout mLLQuestionActions;
    private LinearLayout mLLJSPanel;
    private WebView mWebViewJSPanel;
    private LinearLayout mLLBottomBar;
    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    private TextView mTxtPositionInfo;

    // Fragment (app bar mode)
    private FrgDataCollectionChoice mFrgDataCollectionChoice;

    // Question state
    private PanelQuestion mCurrentPanelQuestion;
    /**
     * Set while a single form dialog shows a panel; getCurrentPanelQuestion returns it ahead of
     * mCurrentPanelQuestion, so activity results and device input go to the dialog's panel.
     */
    private PanelQuestion mCurrentSingleFormPanelQuestion;
    /**
     * Non-null while a single form dialog is open; back, swipe gestures and auto-next all check
     * it.
     */
    private DlgMdcApp mSingleFormDialog;
    /**
     * The question the toolbar menu was last built for; null after clearApp, which leaves the
     * options menu empty.
     */
    private Question mToolbarQuestion;
    /**
     * Actions of the toolbar question, loaded by setToolBarMenuItem; both the header menu items
     * and the action buttons are built from this list.
     */
    private List<QuestionAction> mCurrentActions = new ArrayList<>();
    /**
     * Script overrides keyed by ida; they last until restoreQuestionAction or clearApp.
     */
    private final HashMap<Integer, ActionOverride> mActionOverrides = new HashMap<>();
    /**
     * Scroll offset per question idd, saved when a question is left and read back only when
     * mAutoRestoreScrollPosition is on.
     */
    private final HashMap<Integer, Integer> mScrollPositions = new HashMap<>();
    private boolean mAutoRestoreScrollPosition = false;

    // Navigation buttons and gestures
    private boolean mNavButtonsLocked = false;
    /**
     * Swipes move between questions only when the script turned this on and
     * isNextAndPrevGestureUsable agrees.
     */
    private boolean mNextAndPrevGestureEnabled = false;
    /**
     * Holds the pending delayed unlock, so a later enable or disable call can cancel it.
     */
    private final MHandler mNavButtonsHandler = new MHandler();

    // JS panel
    private boolean mJSPanelInBackStack = false;

    // JS timer
    private final MHandler mJSTimerHandler = new MHandler();
    /**
     * Period after the floor is applied; scheduleJSTimer uses it for each following tick.
     */
    private int mJSTimerMillis = 0;
    /**
     * Whether the script wants the timer; it survives onPause, so onResume can schedule the timer
     * again.
     */
    private boolean mJSTimerRunning = false;
    /**
     * One Runnable instance, so removeCallbacks finds and cancels the pending tick.
     */
    private final Runnable mJSTimerTick = this::onJSTimerTick;

    // Live data
    private boolean mLiveDataRunning = false;

    // Pulse oximeter a script connected (disconnected when the questionnaire is cleared or the form ends)
    private Ble_ADF_B06 mHealthDevice;

    // Barcode / NFC targets
    private TextView mBarcodeTarget;
    /**
     * 0 means no length limit when a barcode is written into mBarcodeTarget.
     */
    private int mBarcodeTargetMaxChars = 0;
    /**
     * Field waiting for the next NFC tag; setNfcValue fills it once and then clears it.
     */
    private TextView mNfcTarget;
    /**
     * Whether the script asked for NFC; it lets onResume enable dispatch again and lets
     * onNfcIntent accept tags.
     */
    private boolean mNfcReaderRequested = false;
    /**
     * True only between onResume and onPause; timer scheduling and NFC dispatch need the form in
     * front.
     */
    private boolean mResumed = false;

    /**
     * Kept trimmed and never null, so panels can read it without checks.
     */
    private String mSignatureBackgroundText = "";

    /** Label/icon replacing the default ones of a question action (script updateCurrentFormAction). */
    private static class ActionOverride {
        /**
         * When true the override's image is ignored and the action keeps its default look.
         */
        final boolean useDefaultImage;
        /**
         * A blank label keeps the action's own description.
         */
        final String label;
        /**
         * File name resolved by loadActionImage: absolute, or relative to the download folder.
         */
        final String imageName;
        ActionOverride(boolean useDefaultImage, String label, String imageName) {
            this.useDefaultImage = useDefaultImage;
            this.label = label;
            this.imageName = imageName;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before anything here that reads config or builds views.
        super.onCreate(savedInstanceState);

        mInflater = getLayoutInflater();
        // App bar mode changes the whole behaviour of the form: hosting the fragment, auto-sync,
        // the back key and the menu items.
        mAppBarEnable = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");
        mController = new FrmMdcAppController(this);

        // The layout is set before bindViews, and each init* method below relies on the fields
        // bindViews fills.
        setContentView(R.layout.frm_mdc_app);
        bindViews();
        initNavigationView();
        initBottomBar();
        initSwipeRefresh();
        initJSPanel();

        // Interview timeout of the data collection: the collection is aborted without asking
        AppDataCollection.getInstance().setDataCollectionListener(new AppDataCollectionCallback() {
            @Override
            public void onDataCollectionTimeout() {
                // Sent to the main thread because aborting touches the views; true skips the
                // confirmation dialog, so the interview closes on its own.
                MUiThread.runOnMainThread(() -> abortCollection(true));
            }
        });

        if (mAppBarEnable) {
            // The fragment checks activation/login and then starts the questionnaire (it calls init())
            int containerId = AppConfig.getInstance().getIntValue("guicustomappbarposition") == FrgDataCollectionChoice.POSITION_BOTTOM
                    ? R.id.flAppBarBottom : R.id.flAppBarTop;
            // Uses the framework FragmentManager because FrgDataCollectionChoice is a framework
            // fragment.
            FragmentManager fm = getFragmentManager();
            // After a recreation the fragment manager has already restored the fragment, so the
            // existing one is reused instead of adding a second one.
            mFrgDataCollectionChoice = (FrgDataCollectionChoice) fm.findFragmentById(containerId);
            if (mFrgDataCollectionChoice == null) {
                mFrgDataCollectionChoice = new FrgDataCollectionChoice();
                fm.beginTransaction().replace(containerId, mFrgDataCollectionChoice).commit();
            }
        } else {
            // Started by FrmDataCollectionChoice after it opened the data collection of the chosen questionnaire
            hideDrawerIndicator(true);
            // Without the app bar there is no drawer menu, so the drawer cannot be swiped open.
            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            // Starts the questionnaire chosen by the caller, with true so the script's q_enter_app
            // runs first.
            MUiThread.runOnMainThread(() -> init(true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;

        // Guarded because onResume runs on every return to the form and EventBus does not allow a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Readers are opened on each resume and the IP and intent readers are closed again in
        // onPause, so only the form in front receives their codes.
        openBarcodeReaders();
        // NFC dispatch comes back only if the script started the reader; Android allows foreground
        // dispatch only while the activity is resumed.
        if (mNfcReaderRequested) {
            enableNfcForegroundDispatch();
        }
        // A running script timer restarts with a full period, not at once.
        if (mJSTimerRunning) {
            scheduleJSTimer(mJSTimerMillis);
        }
        if (mLiveDataRunning) {
            AppSyncLiveData.getInstance().resume();
        }

        // The controller is told after the readers, the timer and live data are back.
        mController.onResume();

        checkToShowAdminAccessForm();
    }

    @Override
    protected void onPause() {
        // Cleared first, so a timer tick finishing during the pause cannot schedule another one,
        // because scheduleJSTimer checks mResumed.
        mResumed = false;
        // Foreground dispatch must be turned off before onPause returns, as Android requires.
        disableNfcForegroundDispatch();
        closeBarcodeReaders();
        // Only the pending tick is removed; mJSTimerRunning stays true so onResume starts it
        // again.
        mJSTimerHandler.removeCallbacks(mJSTimerTick);
        if (mLiveDataRunning) {
            AppSyncLiveData.getInstance().pause();
        }
        // Sticky events, such as OpenSchemeEvent, posted while paused are delivered on the next
        // register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopJSTimer();
        stopLiveData();
        // A pulse oximeter connected by a script is disconnected here and in clearApp.
        if (mHealthDevice != null) mHealthDevice.disconnect();
        try {
            // The KDC listener and callbacks are detached only here, not in onPause; any Throwable
            // from the reader library is only logged.
            KdcBarcodeManager.INSTANCE.setKdcManagerListener(null);
            KdcBarcodeManager.INSTANCE.removeKdcComponentCallBacks();
        } catch (Throwable th) {
            Logger.e(th);
        }
        // Drops the timeout listener set in onCreate, so a later timeout does not call into this
        // destroyed form.
        AppDataCollection.getInstance().setDataCollectionListener(null);
        if (mCurrentPanelQuestion != null) {
            // The panel gets onRemoved before the form goes away, as it does in clearApp and
            // setQuestion.
            mCurrentPanelQuestion.onRemoved();
            mCurrentPanelQuestion = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags from foreground dispatch arrive here, because the PendingIntent targets this class
        // with SINGLE_TOP.
        if (intent != null && isNfcIntent(intent)) {
            onNfcIntent(intent);
        }
    }

    @Override
    protected boolean isAutoSyncForm() {
        // Auto-sync follows app bar mode.
        return mAppBarEnable;
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first match, in this order: drawer, single form dialog, JS panel
        // in the back stack, the panel itself, then the questionnaire.
        if (isDrawerOpen()) {
            closeDrawerMenu();
            return;
        }
        if (mSingleFormDialog != null) {
            // While a single form is open, the dialog decides what back does.
            mSingleFormDialog.activityBackPressed();
            return;
        }
        // Only a JS panel shown with addToBackStack is closed by back; other JS panels let back
        // pass through.
        if (mJSPanelInBackStack && mLLJSPanel.getVisibility() == View.VISIBLE) {
            hideJSPanel(true);
            return;
        }
        // onKeyBack returning false means the panel used the key itself, so nothing else happens.
        if (mCurrentPanelQuestion != null && !mCurrentPanelQuestion.onKeyBack()) {
            return;
        }
        AppDataCollection dataCollection = getCurrentDataCollection();
        // No questionnaire open: the whole app closes in app bar mode, and only this form closes
        // otherwise.
        if (dataCollection.getCurrentQuestion() == null) {
            // No questionnaire open
            if (mAppBarEnable) {
                closeAllActivities();
            } else {
                finish();
            }
            return;
        }
        if (!dataCollection.isFirstQuestion()) {
            // A question flagged stop-back swallows the key without moving.
            if (mToolbarQuestion == null || !mToolbarQuestion.isStopBack()) {
                mController.asyncBackUI();
            }
        } else if (mAppBarEnable) {
            // On the first question in app bar mode the fragment asks for confirmation before
            // aborting and closing.
            getDataCollectionChoiceFragment().confirmAbortCollectionAndClose(true);
        } else {
            // On the first question without the app bar, abortCollection(false) keeps its
            // confirmation.
            abortCollection(false);
        }
    }

    @Override
    protected void onToolbarHomeClick() {
        // Home-as-up (drawer indicator hidden): back on the questions, exit on the first one
        onBackPressed();
    }

    @Override
    protected void onSwipeRightToLeft() {
        // A swipe follows the same rules as the button: it needs the gesture to be usable and the
        // button to be enabled, so locks and stop flags apply to it too.
        if (isNextAndPrevGestureUsable() && mBtnNext.isEnabled()) {
            asyncNextUI();
        }
    }

    @Override
    protected void onSwipeLeftToRight() {
        if (isNextAndPrevGestureUsable() && mBtnPrev.isEnabled()) {
            asyncBack();
        }
    }

    @Override
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
        super.onActivityResultEvent(requestCode, resultCode, data);

        // The camera barcode result is handled here and never reaches the panel.
        if (requestCode == REQUEST_CODE_BARCODE) {
            onCameraBarcodeResult(requestCode, resultCode, data);
            return;
        }
        // A payment result with no data falls through to the panel branch below.
        if (requestCode == Payment.FRM_REQUEST_CODE_PAYMENT && data != null) {
            // JSMPayment.payWithStripe: the payment form's outcome goes to the question's script (q_paymentcallback_)
            mController.onPaymentCallback(data.getStringExtra(Payment.FRM_OUT_PAYMENT_TRANSACTION_ID),
                    data.getStringExtra(Payment.FRM_OUT_PAYMENT_GATEWAY),
                    data.getIntExtra(Payment.FRM_OUT_PAYMENT_RESULT_CODE, Payment.RES_CODE_UNKNOWN),
                    data.getStringExtra(Payment.FRM_OUT_PAYMENT_RESULT_DATA), null);
            return;
        }

        // Results of forms opened by the panels (signature, drawing, payment, ...)
        PanelQuestion panelQuestion = getCurrentPanelQuestion();
        if (panelQuestion != null) {
            try {
                // The panel returns whether the result should move on by itself. Moving on also
                // needs RESULT_OK, the question's auto-next flag, that the question is not a
                // single form, and no open single form dialog.
                boolean autoNext = panelQuestion.setDataFromActivityResult(requestCode, resultCode, data);
                Question q = getCurrentDataCollection().getCurrentQuestion();
                if (resultCode == Activity.RESULT_OK && autoNext && q != null && q.isAutoNext() && !q.isASingleForm()
                        && mSingleFormDialog == null) {
                    asyncNextUI();
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    @Override
    public void onAppResume() {
        super.onAppResume();
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    private void bindViews() {
        // mDrawerLayout and mNavigationView are checked for null wherever they are used, so the
        // layout may leave them out.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.navView);
        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mLLQuestionArea = findViewById(R.id.llQuestionArea);
        mLLHeaderContainer = findViewById(R.id.llHeaderQuestionContainer);
        mLLHeaderSvg = findViewById(R.id.llHeaderSvg);
        mLLLeftHeaderSvg = findViewById(R.id.llLeftHeaderSvg);
        mLLQuestionText = findViewById(R.id.llQuestionText);
        mTxtQuestion = findViewById(R.id.txtQuestion);
        mLLFixedContainer = findViewById(R.id.fixedLLQuestionContainer);
        mSvQuestion = findViewById(R.id.svQuestion);
        mLLScrollContainer = findViewById(R.id.scrollLLQuestionContainer);
        mLLQuestionActions = findViewById(R.id.llQuestionActions);
        mLLJSPanel = findViewById(R.id.llJSPanel);
        mWebViewJSPanel = findViewById(R.id.webViewJSPanel);
        mLLBottomBar = findViewById(R.id.llBottomBar);
        mBtnPrev = findViewById(R.id.btnPrev);
        mBtnNext = findViewById(R.id.btnNext);
        mTxtPositionInfo = findViewById(R.id.txtPositionInfo);
    }

    private void initNavigationView() {
        if (mNavigationView == null) {
            return;
        }
        // The menu file is inflated here; setNavigationViewMenuItemsApp adds the questionnaire
        // items later.
        mNavigationView.inflateMenu(R.menu.nav_menu_mdc_app);
        mNavigationView.setNavigationItemSelectedListener(item -> {
            // Items are handled only in app bar mode, where the fragment owns the menu; otherwise
            // false leaves the item unselected.
            if (mFrgDataCollectionChoice != null) {
                boolean result = mFrgDataCollectionChoice.navigationItemSelected(item);
                closeDrawerMenu();
                return result;
            }
            return false;
        });
        updateNavigationViewUserItems();
    }

    private void updateNavigationViewUserItems() {
        if (mNavigationView == null) {
            return;
        }
        Menu menu = mNavigationView.getMenu();
        // A failure while reading the login state counts as logged out, so Login shows and Logout
        // hides.
        boolean logged = false;
        try {
            logged = AppLogin.getInstance().isLogged();
        } catch (Exception e) {
            Logger.e(e);
        }
        MenuItem login = menu.findItem(R.id.navMenuUserLogin);
        MenuItem logout = menu.findItem(R.id.navMenuUserLogout);
        if (login != null) login.setVisible(!logged);
        if (logout != null) logout.setVisible(logged);
    }

    private void initBottomBar() {
        mBtnPrev.setOnClickListener(v -> {
            // Each button has its own double-click key, so a fast prev then next is not blocked by
            // a shared key.
            if (!PreventDblClick.canClick("FrmMdcApp.btnPrev")) return;
            // The keyboard closes before moving, so it does not stay open over the next question.
            closeKeyboard();
            asyncBack();
        });
        mBtnNext.setOnClickListener(v -> {
            if (!PreventDblClick.canClick("FrmMdcApp.btnNext")) return;
            closeKeyboard();
            asyncNextUI();
        });
        // Both buttons start disabled; updateNavButtons sets them once a question is shown.
        mBtnPrev.setEnabled(false);
        mBtnNext.setEnabled(false);
    }

    private void initSwipeRefresh() {
        // Pull-to-sync is off until setQuestion shows a question with the pull-to-sync flag.
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(this::onPullToSync);
    }

    private void initJSPanel() {
        // JavaScript is on for the script panel's own page.
        mWebViewJSPanel.getSettings().setJavaScriptEnabled(true);
        mWebViewJSPanel.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links of the script panel go back to the question script (q_scriptpanelcallback_<idd>)
                mController.scriptPanelCallback(url);
                // Returning true keeps the web view from navigating away, so the panel page stays
                // loaded.
                return true;
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Data collection (called by FrgDataCollectionChoice, the controller and the JS listener)
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the data collection just started (new or from a draft): loads the script and then the first question.
     *
     * @param enterApp true to call the script's q_enter_app first
     */
    public void init(boolean enterApp) {
        // The previous question, its timer, NFC, dialog and views are cleared before anything new
        // is shown.
        clearApp();
        updateNavigationViewUserItems();

        AppDataCollection dataCollection = getCurrentDataCollection();
        if (dataCollection.getCurrentQuestion() == null) {
            // No questionnaire to show (none enabled, or none chosen)
            Logger.d(TAG, "init: no current question");
            // With nothing to show, the waiting dialog and the busy flag are released here, since
            // no script start will follow.
            ProgressDialog.dismissWaitingDialog();
            AppStatus.release("FrmMdcApp.init(no question)");
            return;
        }
        // clearApp hid the bottom bar; it comes back only when there is a question.
        mLLBottomBar.setVisibility(View.VISIBLE);
        // The controller loads the script and then shows the first question through setQuestion.
        mController.initScript(enterApp);
    }

    /** Clears the question shown (on logout, questionnaire change, reload). */
    public void clearApp() {
        // The order matters: timer, NFC and device are stopped, the dialog is closed with NONE,
        // and the panel gets onRemoved before its views are removed.
        stopJSTimer();
        stopNfcReader();
        if (mHealthDevice != null) mHealthDevice.disconnect();
        // NONE also clears mSingleFormDialog inside dismissSingleFormDialog.
        dismissSingleFormDialog(DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_NONE);
        if (mCurrentPanelQuestion != null) {
            mCurrentPanelQuestion.onRemoved();
            mCurrentPanelQuestion = null;
        }
        mLLFixedContainer.removeAllViews();
        mLLFixedContainer.setVisibility(View.GONE);
        mLLScrollContainer.removeAllViews();
        mLLQuestionActions.removeAllViews();
        mLLQuestionActions.setVisibility(View.GONE);
        mLLHeaderContainer.setVisibility(View.GONE);
        mLLHeaderSvg.removeAllViews();
        mLLLeftHeaderSvg.removeAllViews();
        mLLLeftHeaderSvg.setVisibility(View.GONE);
        mTxtQuestion.setText("");
        mTxtPositionInfo.setText("");
        mLLJSPanel.setVisibility(View.GONE);
        mJSPanelInBackStack = false;
        mLLBottomBar.setVisibility(View.GONE);
        mToolbarQuestion = null;
        // A new list is assigned rather than clearing the old one.
        mCurrentActions = new ArrayList<>();
        mActionOverrides.clear();
        mScrollPositions.clear();
        mBarcodeTarget = null;
        mNfcTarget = null;
        mSwipeRefresh.setEnabled(false);
        mNextAndPrevGestureEnabled = false;
        // With no panel left, hasQuestion is false and both buttons are hidden and disabled.
        updateNavButtons();
        // mToolbarQuestion is now null, so the rebuilt options menu is left empty.
        invalidateOptionsMenu();
    }

    public AppDataCollection getCurrentDataCollection() {
        // All calls read the data collection through this single shared instance.
        return AppDataCollection.getInstance();
    }

    public FrgDataCollectionChoice getDataCollectionChoiceFragment() {
        return mFrgDataCollectionChoice;
    }

    /** The panel the user works on: the single form's while a single form dialog is open. */
    public PanelQuestion getCurrentPanelQuestion() {
        // Routing to the dialog's panel lets activity results, barcodes and NFC reach the form
        // shown in the dialog.
        if (mCurrentSingleFormPanelQuestion != null) {
            return mCurrentSingleFormPanelQuestion;
        }
        return mCurrentPanelQuestion;
    }

    public void setCurrentSingleFormPanelQuestion(PanelQuestion panelQuestion) {
        mCurrentSingleFormPanelQuestion = panelQuestion;
    }

    /**
     * Clears the dialog reference too, so back, gestures and auto-next work on the main panel
     * again.
     */
    public void resetCurrentSingleFormPanelQuestion() {
        mCurrentSingleFormPanelQuestion = null;
        mSingleFormDialog = null;
    }

    public DlgMdcApp getCurrentSingleFormDialog() {
        return mSingleFormDialog;
    }

    /**
     * These delegates let panels, dialogs and the script listener reach the controller through
     * this form.
     */
    public void asyncNextUI() {
        mController.asyncNextUI();
    }

    public void asyncNext(boolean skipJSExitQuestion) {
        mController.asyncNext(skipJSExitQuestion);
    }

    public void asyncBack() {
        mController.asyncBackUI();
    }

    public void nextUI(FrmMdcAppController.NextForceIsLast isLast, boolean skipValidate, int nextIdd, boolean skipJSExitQuestion) {
        mController.nextUI(isLast, skipValidate, nextIdd, skipJSExitQuestion);
    }

    public void abortCollection(boolean skipConfirm) {
        mController.abortCollection(skipConfirm);
    }

    public void storeCurrentQuestionAnswerValue(boolean storeSummary) {
        mController.storeCurrentQuestionAnswerValue(storeSummary);
    }

    public void onLoockupRecordClick(TabGenDef tabGenDef, TabGen tabGen, int idd, int tapX, int tapY, FinishCallback finishCallback) {
        mController.onLookupRecordClick(tabGenDef, tabGen, idd, tapX, tapY, finishCallback);
    }

    public void logout() {
        // In app bar mode the fragment runs the logout; otherwise login is cleared, the form is
        // cleared and it closes.
        if (mAppBarEnable && mFrgDataCollectionChoice != null) {
            mFrgDataCollectionChoice.logout();
        } else {
            AppLogin.getInstance().logout();
            clearApp();
            finish();
        }
        // Login and Logout visibility is refreshed in both paths.
        updateNavigationViewUserItems();
    }

    // ---------------------------------------------------------------------------------------------
    // Question view
    // ---------------------------------------------------------------------------------------------

    public void setFormText(Spanned text, TextView.BufferType bufferType) {
        // Used by the controller to write the question text.
        mTxtQuestion.setText(text, bufferType);
    }

    /**
     * Shows the panel of a question.
     *
     * @param question the question
     * @param moveNext true when reached going forward (slides in from the right), false going back or reloading
     * @param animate  true to animate the change of question
     */
    public void setQuestion(Question question, boolean moveNext, boolean animate) {
        // A null question leaves the current panel in place.
        if (question == null) {
            return;
        }
        // Keep the scroll position of the question we leave (restored if the script asks for it)
        if (mCurrentPanelQuestion != null) {
            // The scroll offset is saved under the idd of the question being left, e.g. 300 for
            // idd 5, before its panel is removed.
            mScrollPositions.put(mCurrentPanelQuestion.getQuestion().getIdd(), mSvQuestion.getScrollY());
            mCurrentPanelQuestion.onRemoved();
        }

        // A null panel, from an unknown type or a failed build, leaves an empty question area and
        // disabled buttons.
        PanelQuestion panelQuestion = createPanelQuestion(question);
        PanelQuestionComponent component = null;
        if (panelQuestion != null) {
            // addComponents builds the panel's views, which buildPanelViews then moves into the
            // containers.
            component = panelQuestion.addComponents();
        } else {
            Logger.e(TAG, "setQuestion: no panel for macro type " + question.getMacroTipo() + " type " + question.getTipo());
        }
        mCurrentPanelQuestion = panelQuestion;

        // Background
        int bgColor = question.getBackgroundColor() != 0 ? question.getBackgroundColor() : getResources().getColor(R.color.defaultQuestionContentBackground);
        mLLQuestionArea.setBackground(new ColorDrawable(bgColor));

        // Question text
        boolean showText = question.isShowQuestionText() && (component == null || component.isShowQuestionText());
        mLLQuestionText.setVisibility(showText ? View.VISIBLE : View.GONE);

        // This also clears any SVG headers, so scripts must set SVG headers after setQuestion.
        setQuestionHeaderImage(question);
        buildPanelViews(component);
        // The buttons come from mCurrentActions, which setToolBarMenuItem loads, not from the
        // question passed here.
        buildQuestionActions(question);
        AppGuiCustomization.getInstance().applyAccentColor(mLLQuestionArea);

        // Pull to sync
        mSwipeRefresh.setRefreshing(false);
        mSwipeRefresh.setEnabled(question.isPullToSync());

        // Runs after mCurrentPanelQuestion is set, because hasQuestion needs the panel.
        updateNavButtons();

        // Scroll
        final Integer scrollY = mScrollPositions.get(question.getIdd());
        // For example, returning to idd 5 with restore on scrolls to 300; with restore off, or no
        // saved value, it scrolls to 0.
        final int targetScrollY = mAutoRestoreScrollPosition && scrollY != null ? scrollY : 0;
        // Posted so the scroll runs after the new content has been laid out.
        mSvQuestion.post(() -> mSvQuestion.scrollTo(0, targetScrollY));

        if (animate) {
            // The question area slides in from the right going forward and from the left going
            // back.
            animateQuestion(moveNext);
        }
    }

    /** Rebuilds the panel of the current question (script "refresh"), keeping the scroll position. */
    public void refresh() {
        Question q = getCurrentDataCollection().getCurrentQuestion();
        if (q == null) {
            return;
        }
        // Restore is forced on for this rebuild only; finally puts the old setting back even if
        // setQuestion throws.
        boolean restore = mAutoRestoreScrollPosition;
        mAutoRestoreScrollPosition = true;
        try {
            // Rebuilt as a non-animated move back, which keeps the same question on screen.
            setQuestion(q, false, false);
        } finally {
            mAutoRestoreScrollPosition = restore;
        }
        setSummary();
        refreshTitle();
    }

    /** Shows the position of the current question in the questionnaire in the bottom bar. */
    public void setSummary() {
        try {
            AppDataCollection dataCollection = getCurrentDataCollection();
            // position of the question on screen (after back it is before the furthest question reached)
            int shown = 0, idd = dataCollection.getCurrentQuestion().getIdd();
            for (Question q : dataCollection.getVisualizedQuestion()) {
                shown++;
                if (q.getIdd() == idd) break;
            }
            int total = dataCollection.getNumOfQuestions();
            // Math.max keeps at least 1 for an empty list; when total is 0 the text is empty.
            mTxtPositionInfo.setText(total > 0 ? String.format(Locale.ROOT, "%d / %d", Math.max(shown, 1), total) : "");
        } catch (Exception e) {
            Logger.e(e);
        }
        refreshTitle();
    }

    /** Title: the question's title set by the script, else the questionnaire's name, else the app's title. */
    public void refreshTitle() {
        String title = "";
        try {
            Question q = getCurrentDataCollection().getCurrentQuestion();
            if (q != null) {
                // A blank script title falls back to the questionnaire's name, then to the app's
                // action bar title.
                title = StringUtils.trim(q.getTitle());
            }
            if (title.isEmpty() && getCurrentDataCollection().getCurrentQuestionnaire() != null) {
                title = StringUtils.trim(getCurrentDataCollection().getCurrentQuestionnaire().getNormalizedDesc());
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        if (title.isEmpty()) {
            title = AppGuiCustomization.getInstance().getActionBarTitle();
        }
        setTitle(title);
    }

    /** Sets the toolbar for a question: drawer or back indicator and the menu (abort, draft, header actions). */
    public void setToolBarMenuItem(Question question) {
        mToolbarQuestion = question;
        // Loads the question's actions from the database; both the menu and buildQuestionActions
        // read them.
        mCurrentActions = loadQuestionActions(question);

        boolean first = getCurrentDataCollection().isFirstQuestion();
        // The drawer icon shows only in app bar mode on the first question, unless the question
        // hides the hamburger; otherwise hideDrawerIndicator gets whether the hamburger is
        // allowed.
        if (mAppBarEnable && first && !question.isHideHamburgerMenu()) {
            showDrawerIndicator();
        } else {
            hideDrawerIndicator(!question.isHideHamburgerMenu());
        }
        // Rebuilds the menu from mToolbarQuestion and mCurrentActions.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each invalidateOptionsMenu, so items are never
        // duplicated.
        menu.clear();
        Question q = mToolbarQuestion;
        if (q == null) {
            return super.onCreateOptionsMenu(menu);
        }
        AppGuiCustomization gui = AppGuiCustomization.getInstance();
        boolean first = getCurrentDataCollection().isFirstQuestion();

        // Actions of the question shown in the toolbar
        for (QuestionAction action : mCurrentActions) {
            // Only HEADER_MENU actions go in the toolbar; BUTTON actions go under the panel.
            if (action.getType() != QuestionAction.ActionType.HEADER_MENU) continue;
            ActionOverride override = mActionOverrides.get(action.getIda());
            // A non-blank override label wins over the action's description.
            String label = override != null && !StringUtils.trim(override.label).isEmpty() ? override.label : action.getDescrizione();
            MenuItem item = menu.add(Menu.NONE, MENU_ID_ACTION_BASE + action.getIda(), Menu.NONE, label);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // A custom icon is used only when the override does not ask for the default image and
            // the file loads.
            Bitmap icon = override != null && !override.useDefaultImage ? loadActionImage(override.imageName) : null;
            if (icon != null) {
                item.setIcon(new BitmapDrawable(getResources(), icon));
            }
        }
        if (q.isLookupSortEnable()) {
            MenuItem sort = menu.add(Menu.NONE, MENU_ID_LOOKUP_SORT, Menu.NONE, q.getLookupSortTitle());
            sort.setIcon(gui.getMenuIconLookupSort());
            sort.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Back is offered only where going back is possible: not on the first question and not on
        // a stop-back question.
        if (!first && !q.isStopBack()) {
            MenuItem back = menu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, R.string.mdcappMenuBack);
            back.setIcon(gui.getMenuIconBack());
            back.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Saving a draft is offered only without the app bar.
        if (!mAppBarEnable) {
            MenuItem draft = menu.add(Menu.NONE, MENU_ID_SAVE_DRAFT, Menu.NONE, R.string.mdcappMenuSaveDraft);
            draft.setIcon(gui.getMenuIconSaveAsDraft());
            draft.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // In app bar mode the first question offers no abort; back on it already asks to abort.
        if (!mAppBarEnable || !first) {
            MenuItem abort = menu.add(Menu.NONE, MENU_ID_ABORT, Menu.NONE, R.string.mdcappMenuAbort);
            abort.setIcon(gui.getMenuIconAbort());
            abort.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Questionnaires that keep a local copy of each stored summary (|STR|) show the calendar of those copies
        AExtQuestionnaire current = getCurrentDataCollection().getCurrentQuestionnaire();
        // Only questionnaires with the save-local-copy option show the local copies item.
        if (current != null && current.getQuestionnaireExt() != null && current.getQuestionnaireExt().isSaveLocalCopy()) {
            MenuItem copies = menu.add(Menu.NONE, MENU_ID_LOCAL_COPIES, Menu.NONE, R.string.dcaMenuLocalCopies);
            copies.setIcon(gui.getMenuIconSyncHistory());
            copies.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is handled before the busy check, so the up button still works while the app is
        // busy.
        if (id == android.R.id.home) {
            onToolbarHomeClick();
            return true;
        }
        // Other items are swallowed while the app is busy, so they do not start a second
        // operation.
        if (AppStatus.isBusy("FrmMdcApp.onOptionsItemSelected")) {
            return true;
        }
        if (id == MENU_ID_ABORT) {
            abortCollection(false);
            return true;
        }
        if (id == MENU_ID_BACK) {
            asyncBack();
            return true;
        }
        if (id == MENU_ID_LOCAL_COPIES) {
            // The item exists only when a current questionnaire was present at menu build time.
            new LocalCopiesHistoryPickerDialog(this, getCurrentDataCollection().getCurrentQuestionnaire().getIdq()).show();
            return true;
        }
        if (id == MENU_ID_SAVE_DRAFT) {
            mController.saveCollectionAsDraft("");
            return true;
        }
        if (id == MENU_ID_LOOKUP_SORT && getCurrentPanelQuestion() != null) {
            // manual sort of the lookup (FrmLookupDragSort), then the question's script hook gets the new order
            final int idd = mToolbarQuestion.getIdd();
            getCurrentPanelQuestion().onSortButtonClick((list, nextIdd) ->
                    AppDataCollectionScript.getInstance().lookupManualSortCallback(idd, list, new JSReturnCallBack() {
                        // A successful sort needs nothing more here; only errors are logged.
                        @Override
                        public void onReturn(int result, boolean success) {
                        }

                        @Override
                        public void onError(String error) {
                            Logger.e(TAG, "lookupManualSortCallback " + error);
                        }
                    }));
            return true;
        }
        // Action items are found in the current list by ida; an unknown ida is still consumed.
        if (id >= MENU_ID_ACTION_BASE) {
            QuestionAction action = findAction(id - MENU_ID_ACTION_BASE);
            if (action != null) {
                runQuestionAction(action);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Script updateCurrentFormAction: new label and image of the action ida of the current question. */
    public void updateQuestionAction(int ida, boolean useDefaultActionImage, String label, String actionImageName) {
        // Replaces any earlier override for the same ida, then rebuilds both the buttons and the
        // menu.
        mActionOverrides.put(ida, new ActionOverride(useDefaultActionImage, label, actionImageName));
        if (mToolbarQuestion != null) {
            buildQuestionActions(mToolbarQuestion);
        }
        invalidateOptionsMenu();
    }

    /** Script restoreCurrentFormActions: default labels and images of the actions. */
    public void restoreQuestionAction() {
        // Clears all overrides, not just one action's.
        mActionOverrides.clear();
        if (mToolbarQuestion != null) {
            buildQuestionActions(mToolbarQuestion);
        }
        invalidateOptionsMenu();
    }

    public void setAutoRestoreScrollPosition(boolean restore) {
        mAutoRestoreScrollPosition = restore;
    }

    // ---------------------------------------------------------------------------------------------
    // Next / prev buttons and gestures
    // ---------------------------------------------------------------------------------------------

    public void enableNextAndPrevButtons(int delayMillis) {
        // Any pending unlock is cancelled, so only the last call counts; enable(500) followed by a
        // disable within 500 ms stays locked.
        mNavButtonsHandler.removeCallbacksAndMessages(null);
        // A negative delay is treated as 0.
        mNavButtonsHandler.postDelayed(() -> {
            mNavButtonsLocked = false;
            updateNavButtons();
        }, Math.max(0, delayMillis));
    }

    public void disableNextAndPrevButtons() {
        // Cancels a pending enable, which would otherwise unlock the buttons after this call.
        mNavButtonsHandler.removeCallbacksAndMessages(null);
        mNavButtonsLocked = true;
        updateNavButtons();
    }

    public void enableNextAndPrevGesture() {
        mNextAndPrevGestureEnabled = true;
        // Also switches on the base form's gesture detector, which feeds onSwipeRightToLeft and
        // onSwipeLeftToRight.
        enableGestureDetector();
    }

    public void disableNextAndPrevGesture() {
        // Only the flag is cleared; the detector keeps running and swipes are ignored.
        mNextAndPrevGestureEnabled = false;
    }

    private boolean isNextAndPrevGestureUsable() {
        // Gestures are off while the drawer or a single form is open, and when the panel turns
        // them off, e.g. a drawing panel.
        return mNextAndPrevGestureEnabled && !isDrawerOpen() && mSingleFormDialog == null
                && (mCurrentPanelQuestion == null || !mCurrentPanelQuestion.isGestureDisabled());
    }

    private void updateNavButtons() {
        Question q = getCurrentDataCollection().getCurrentQuestion();
        // Buttons count as usable only with both a current question and a built panel.
        boolean hasQuestion = q != null && mCurrentPanelQuestion != null;
        NavButtonsState state = navButtonsState(hasQuestion, hasQuestion && getCurrentDataCollection().isFirstQuestion(),
                hasQuestion && getCurrentDataCollection().isLastQuestion(), hasQuestion && q.isStopBack(),
                hasQuestion && q.isStopNext(), mNavButtonsLocked,
                hasQuestion ? q.getNextSaveButtonType().getType() : QNextSaveButton.Type.STANDARD);
        mBtnPrev.setEnabled(state.prevEnabled);
        // INVISIBLE keeps the button's space in the bar, so the layout does not shift between
        // questions.
        mBtnPrev.setVisibility(state.prevVisible ? View.VISIBLE : View.INVISIBLE);
        mBtnNext.setEnabled(state.nextEnabled);
        mBtnNext.setVisibility(state.nextVisible ? View.VISIBLE : View.INVISIBLE);
        // The icon is set every time, because the next/save type can change from one question to
        // the next.
        mBtnNext.setImageResource(state.nextIcon);
    }

    /** Which of the bottom bar buttons show and work, and the icon of "next". */
    static final class NavButtonsState {
        /**
         * Plain values, computed by navButtonsState without touching any view.
         */
        final boolean prevVisible;
        final boolean prevEnabled;
        final boolean nextVisible;
        final boolean nextEnabled;
        final int nextIcon;

        NavButtonsState(boolean prevVisible, boolean prevEnabled, boolean nextVisible, boolean nextEnabled, int nextIcon) {
            this.prevVisible = prevVisible;
            this.prevEnabled = prevEnabled;
            this.nextVisible = nextVisible;
            this.nextEnabled = nextEnabled;
            this.nextIcon = nextIcon;
        }
    }

    /**
     * Rules of the bottom bar: "prev" is hidden on the first question and when the question stops going back
     * (|STB|-like flag isStopBack); "next" is hidden when the question stops going forward; both are disabled while
     * locked (a panel loading, e.g. the summary PDF). The next icon follows the question's next/save button type, and
     * on the last question the standard type shows "save".
     */
    static NavButtonsState navButtonsState(boolean hasQuestion, boolean first, boolean last, boolean stopBack, boolean stopNext,
                                           boolean locked, QNextSaveButton.Type nextType) {
        // Without a question both buttons are hidden and disabled, and next keeps the forward
        // icon.
        if (!hasQuestion) {
            return new NavButtonsState(false, false, false, false, R.drawable.ab_forward);
        }
        // Example: not first, not stop-back, last question, STANDARD type, unlocked gives prev
        // shown and enabled, and next shown and enabled with the save icon.
        boolean prevVisible = !first && !stopBack;
        boolean nextVisible = !stopNext;
        int icon;
        switch (nextType) {
            case SAVE: icon = R.drawable.ab_save; break;
            case SEND: icon = R.drawable.ab_send; break;
            case CONFIRM: icon = R.drawable.ab_confirm; break;
            case REFRESH: icon = R.drawable.ab_refresh; break;
            case PHOTO: icon = R.drawable.ab_camera; break;
            case SEARCH: icon = R.drawable.ab_search; break;
            case DELETE: icon = R.drawable.ab_delete; break;
            case FILTER: icon = R.drawable.ab_filter; break;
            case SETTINGS: icon = R.drawable.ab_settings; break;
            case STANDARD:
            default: icon = last ? R.drawable.ab_save : R.drawable.ab_forward; break;
        }
        // Locking disables but never hides a button; a hidden button is always disabled too.
        return new NavButtonsState(prevVisible, prevVisible && !locked, nextVisible, nextVisible && !locked, icon);
    }

    // ---------------------------------------------------------------------------------------------
    // Navigation drawer (app bar mode)
    // ---------------------------------------------------------------------------------------------

    public void setNavigationViewMenuItemsApp(ArrayList<FrgDataCollectionChoice.NavigationViewApp> listOfApps) {
        if (mNavigationView == null) {
            return;
        }
        Menu menu = mNavigationView.getMenu();
        // The app group is removed first, so calling this again replaces the items instead of
        // adding duplicates.
        menu.removeGroup(R.id.navMenuGroupApp);
        if (listOfApps != null) {
            int order = 0;
            for (FrgDataCollectionChoice.NavigationViewApp app : listOfApps) {
                // The item id is the questionnaire idq, which is how
                // setNavigationViewMenuItemColor finds it.
                MenuItem item = menu.add(R.id.navMenuGroupApp, app.getIdq(), order++, app.getAppName());
                item.setCheckable(true);
                if (app.getAppImg() != null) {
                    item.setIcon(new BitmapDrawable(getResources(), app.getAppImg()));
                }
            }
        }
        // The group is exclusive, so checking one questionnaire unchecks the others.
        menu.setGroupCheckable(R.id.navMenuGroupApp, true, true);
        updateNavigationViewUserItems();
    }

    public void setNavigationViewMenuItemColor(int idq) {
        if (mNavigationView == null) {
            return;
        }
        MenuItem item = mNavigationView.getMenu().findItem(idq);
        // Only an item of the app group is checked, so an idq equal to a fixed menu id leaves that
        // item alone.
        if (item != null && item.getGroupId() == R.id.navMenuGroupApp) {
            item.setChecked(true);
        }
        int selected = AppGuiCustomization.getInstance().getNavigationMenuSelectedItemColor();
        int normal = getResources().getColor(android.R.color.black);
        // The first matching state wins: checked items get the selected colour, all others black.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{selected, normal});
        mNavigationView.setItemTextColor(colors);
        // A null tint keeps the questionnaire images in their own colours.
        mNavigationView.setItemIconTintList(null);
    }

    /** Closes the drawer, if open, and the soft keyboard. */
    public void closeFabDrawerKeyboard() {
        // Used before leaving the screen so no drawer or keyboard stays over it.
        if (isDrawerOpen()) {
            closeDrawerMenu();
        }
        closeKeyboard();
    }

    // ---------------------------------------------------------------------------------------------
    // Swipe refresh (question flag "pull to sync")
    // ---------------------------------------------------------------------------------------------

    private void onPullToSync() {
        // In app bar mode the fragment runs the sync and hides the spinner when it ends; if it
        // refuses to start, the spinner is hidden here.
        if (mAppBarEnable && mFrgDataCollectionChoice != null) {
            // The fragment hides the refresh indicator when the sync ends
            if (!mFrgDataCollectionChoice.startSyncUI("FrmMdcApp.onPullToSync", SyncClient.SyncType.SYNC_DATA, false, null)) {
                hideSwipeRefresh();
            }
        } else {
            // Without the app bar the busy flag is taken here; if the app is already busy the pull
            // is dropped.
            if (!AppStatus.ifFreeSetBusy("FrmMdcApp.onPullToSync")) {
                hideSwipeRefresh();
                return;
            }
            boolean started = AppSyncProcess.getInstance().syncData(this, new SyncDataCallback() {
                @Override
                public void onSuccess(boolean syncAllData, boolean restartAppRequired, int idgrSyncedCount, int mediaSyncedCount, SyncDataCallback.DataChanged dataChanged) {
                    MUiThread.runOnMainThread(() -> {
                        // Each callback releases the busy flag on the main thread before touching
                        // views.
                        AppStatus.release("FrmMdcApp.onPullToSync.onSuccess");
                        hideSwipeRefresh();
                        showToast(getString(R.string.msgSyncEndOk));
                        // After a successful sync the question is rebuilt, so new table data
                        // shows.
                        refresh();
                    });
                }

                @Override
                public void onFailure() {
                    MUiThread.runOnMainThread(() -> {
                        AppStatus.release("FrmMdcApp.onPullToSync.onFailure");
                        hideSwipeRefresh();
                        showToast(getString(R.string.msgSyncEndNoOk));
                    });
                }
            });
            // If the sync never started no callback will come, so the flag and the spinner are
            // released here.
            if (!started) {
                AppStatus.release("FrmMdcApp.onPullToSync(not started)");
                hideSwipeRefresh();
            }
        }
    }

    public void hideSwipeRefresh() {
        // Can be called from any thread; the spinner is stopped on the main thread.
        MUiThread.runOnMainThread(() -> {
            if (mSwipeRefresh != null) {
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // JS panel (floating HTML panel written by the script)
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the script panel over the question.
     *
     * @param heightPercent  height in percent of the question area (0 or 100 and more: all of it)
     * @param hideQuestion   true to hide the question under the panel (progress panel)
     * @param addToBackStack true if "back" closes the panel
     */
    public void showJSPanel(int heightPercent, boolean hideQuestion, boolean addToBackStack) {
        View area = findViewById(R.id.flQuestionArea);
        // The area's height is 0 before its first layout, and the panel then takes the full
        // height.
        int areaHeight = area != null ? area.getHeight() : 0;
        ViewGroup.LayoutParams lp = mLLJSPanel.getLayoutParams();
        // Example: a 1200 px area at 40 percent gives 480 px; 0, 100, negative values or an
        // unmeasured area give MATCH_PARENT.
        if (heightPercent > 0 && heightPercent < 100 && areaHeight > 0) {
            lp.height = areaHeight * heightPercent / 100;
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mLLJSPanel.setLayoutParams(lp);
        // INVISIBLE keeps the question laid out under the panel, ready when the panel closes.
        mLLQuestionArea.setVisibility(hideQuestion ? View.INVISIBLE : View.VISIBLE);
        mLLJSPanel.setVisibility(View.VISIBLE);
        mJSPanelInBackStack = addToBackStack;
    }

    public void hideJSPanel(boolean animate) {
        // The fade is started only when the panel is showing; the panel becomes gone and the
        // question visible in every case.
        if (mLLJSPanel.getVisibility() == View.VISIBLE && animate) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(250);
            mLLJSPanel.startAnimation(fadeOut);
        }
        mLLJSPanel.setVisibility(View.GONE);
        mLLQuestionArea.setVisibility(View.VISIBLE);
        // Once hidden, the panel no longer takes the back key.
        mJSPanelInBackStack = false;
    }

    public void loadJSPanel(String url) {
        // The URL is loaded into the panel's web view as given.
        mWebViewJSPanel.loadUrl(url);
    }

    // ---------------------------------------------------------------------------------------------
    // Single form dialog
    // ---------------------------------------------------------------------------------------------

    /**
     * Opens the single form idd as a dialog; when it closes the question script gets q_singleformcallback_.
     *
     * @param idd            single form question
     * @param positiveButton label of the confirm button (empty: default)
     * @param negativeButton label of the cancel button (empty: none)
     * @param cancelable     true to allow closing without confirm (adds a cancel button if none given)
     * @param fullScreen     true for a full screen dialog
     */
    public void showSingleFormAsDialog(final int idd, String positiveButton, String negativeButton, boolean cancelable, boolean fullScreen) {
        // Only one single form at a time; a second request is logged and dropped.
        if (mSingleFormDialog != null) {
            Logger.d(TAG, "showSingleFormAsDialog: a single form is already open");
            return;
        }
        String negative = StringUtils.trim(negativeButton);
        // A cancelable dialog with no negative label gets the default cancel text, so there is a
        // way to cancel.
        if (cancelable && negative.isEmpty()) {
            negative = getString(R.string.cancel);
        }
        // The field is set before show, so anything the dialog triggers already sees a single form
        // open.
        mSingleFormDialog = new DlgMdcApp(this);
        mSingleFormDialog.show(idd, positiveButton, negative, fullScreen, false, new MessageDialog.CompleteDialogCallback() {
            @Override
            public void onPositiveButton(String value) {
                // The field is cleared before the controller runs, so the script callback sees no
                // open dialog and may open another one.
                mSingleFormDialog = null;
                mController.exitFromShowSingleFormAsDialog(idd, DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON);
            }

            @Override
            public void onNegativeButton() {
                mSingleFormDialog = null;
                mController.exitFromShowSingleFormAsDialog(idd, DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON);
            }

            @Override
            public void onNeutralButton() {
            }
        });
    }

    /** Closes the open single form as if the given button (DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_*) was pressed. */
    public void dismissSingleFormDialog(int result) {
        // A local copy is taken because closing the dialog can run the callbacks above, which
        // clear the field.
        DlgMdcApp dialog = mSingleFormDialog;
        if (dialog != null) {
            dialog.closeDialog(result);
            // With NONE the field is cleared here; with the other results the dialog callbacks
            // clear it.
            if (result == DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_NONE) {
                mSingleFormDialog = null;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lookup detail
    // ---------------------------------------------------------------------------------------------

    /** Shows the records of the detail table that refer to a master record. */
    public void showDetail(final TabGenDef detailDef, TabGen masterRecord) {
        // With no detail table definition, nothing opens.
        if (detailDef == null) {
            return;
        }
        // The question is taken when the dialog opens; the callbacks pass its idd, or 0 when there
        // is none.
        final Question q = getCurrentDataCollection().getCurrentQuestion();
        LookupTabGenDialog dialog = new LookupTabGenDialog(this);
        dialog.setLookupTabGenDialogListener(new LookupTabGenDialogCallback() {
            @Override
            public void onSelected(TabGenDef selectedTabGenDef, TabGen selectedTabGen) {
                // Selecting a record and tapping its detail button both go to the lookup record
                // handler, with tap position 0, 0.
                mController.onLookupRecordClick(selectedTabGenDef, selectedTabGen, q != null ? q.getIdd() : 0, 0, 0, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onButtonDetailClick(TabGenDef selectedTabGenDef, TabGen selectedTabGen) {
                mController.onLookupRecordClick(selectedTabGenDef, selectedTabGen, q != null ? q.getIdd() : 0, 0, 0, null);
            }
        });
        // Detail records are found by the master's trimmed key; without a master the key is empty.
        String findRef = masterRecord != null ? StringUtils.trim(masterRecord.getKey()) : "";
        // Detail records are searched in ascending order.
        dialog.show(detailDef.getTabDescripion(), detailDef.getTabName(), false, null, findRef, 0, 0, DAOTabGen.SearchOrderType.ASC);
    }

    /** Script: shows the detail table tabName of the master record with key masterKey. */
    public void showDetail(String tabName, String masterKey) {
        try {
            // The table is looked up by its trimmed name; an unknown table is logged and nothing
            // opens.
            TabGenDef def = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(StringUtils.trim(tabName));
            if (def == null) {
                Logger.d(TAG, "showDetail: table not found " + tabName);
                return;
            }
            // A TabGen holding only the key is enough, since showDetail reads nothing else from
            // the master.
            TabGen master = new TabGen();
            master.setKey(StringUtils.trim(masterKey));
            showDetail(def, master);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Appearance set by the script
    // ---------------------------------------------------------------------------------------------

    public void setPrimaryColor(String color) {
        AppGuiCustomization gui = AppGuiCustomization.getInstance();
        gui.setPrimaryColor(color);
        // The colour is stored and applied to the whole form, then the toolbar and status bar are
        // set directly.
        gui.applyPrimaryColor(this);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(gui.getPrimaryColor());
        }
        updateStatusBarColor();
    }

    public void setAccentColor(String color) {
        AppGuiCustomization gui = AppGuiCustomization.getInstance();
        gui.setAccentColor(color);
        // The new accent colour is applied to the whole view tree of the form.
        gui.applyAccentColor(getRootView());
    }

    public void setToolBarForegroundColor(String color) {
        AppGuiCustomization gui = AppGuiCustomization.getInstance();
        gui.setToolbarForegroundColor(color);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            int fg = gui.getToolbarForegroundColor();
            toolbar.setTitleTextColor(fg);
            toolbar.setSubtitleTextColor(fg);
            if (toolbar.getNavigationIcon() != null) {
                // The icons are mutated before tinting, so the change stays on this toolbar's
                // drawables.
                toolbar.getNavigationIcon().mutate().setTint(fg);
            }
            if (toolbar.getOverflowIcon() != null) {
                toolbar.getOverflowIcon().mutate().setTint(fg);
            }
        }
    }

    public void setAppBarBackgroundColor(String color) {
        // In app bar mode the fragment applies the colour to its bar; otherwise it is only stored.
        if (mFrgDataCollectionChoice != null) {
            mFrgDataCollectionChoice.setAppBarBackgroundColor(color);
        } else {
            AppGuiCustomization.getInstance().setAppBarBackgroundColor(color);
        }
    }

    public void setAppBarSelectedButtonColor(String color) {
        if (mFrgDataCollectionChoice != null) {
            mFrgDataCollectionChoice.setAppBarSelectedButtonColor(color);
        } else {
            AppGuiCustomization.getInstance().setAppBarSelectedButtonColor(color);
        }
    }

    public void setAppBarUnselectedButtonColor(String color) {
        if (mFrgDataCollectionChoice != null) {
            mFrgDataCollectionChoice.setAppBarUnselectedButtonColor(color);
        } else {
            AppGuiCustomization.getInstance().setAppBarUnselectedButtonColor(color);
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // The flag belongs to this window only, so it ends when the form closes.
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Text written under the signature (signature and drawing panels, summary signatures). */
    public void setSignatureBackgroundText(String text) {
        // Trimmed here, so readers get a non-null value.
        mSignatureBackgroundText = StringUtils.trim(text);
    }

    public String getSignatureBackgroundText() {
        return mSignatureBackgroundText;
    }

    /** Script setCurrentFormHeaderImageSVG: an SVG image over the question (empty svg: none). */
    public void setQuestionHeaderImageSVG(String svgXml, String fileNamePrefix) {
        // Each header image has its own file suffix, so the top and the left images do not
        // overwrite each other.
        boolean shown = showSvg(mLLHeaderSvg, svgXml, fileNamePrefix + "_header", ViewGroup.LayoutParams.MATCH_PARENT);
        mLLHeaderSvg.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            // The header container is only shown here; setQuestionHeaderImage hides it again on
            // the next question.
            mLLHeaderContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Script setLeftCurrentFormHeaderImageSVG: an SVG image left of the question text (empty svg: none). */
    public void setLeftQuestionHeaderImageSVG(String svgXml, String fileNamePrefix) {
        // The left image is 48 dp wide, e.g. 144 px at density 3.
        int size = UiUtils.dipToPixel(this, 48);
        boolean shown = showSvg(mLLLeftHeaderSvg, svgXml, fileNamePrefix + "_left", size);
        mLLLeftHeaderSvg.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private boolean showSvg(LinearLayout container, String svgXml, String fileNamePrefix, int width) {
        // The old image is removed even when the new SVG is empty, which is how a script clears
        // it.
        container.removeAllViews();
        String svg = StringUtils.trim(svgXml);
        if (svg.isEmpty()) {
            return false;
        }
        try {
            // The SVG is kept as a file so that the web view resolves it like any local image
            File dir = new File(getCacheDir(), "svg");
            dir.mkdirs();
            // Characters other than letters, digits, underscore, dot and minus become "_", so
            // "form 1/a" gives "form_1_a"; the same prefix overwrites the earlier file.
            String name = StringUtils.trim(fileNamePrefix).replaceAll("[^A-Za-z0-9_.-]", "_");
            File file = new File(dir, name + ".svg");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(svg.getBytes(StandardCharsets.UTF_8));
            }
            WebView webView = new WebView(this);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // The base URL is the svg folder, so the image's relative src resolves to the file
            // just written.
            webView.loadDataWithBaseURL("file://" + dir.getAbsolutePath() + "/",
                    "<html><body style=\"margin:0;padding:0\"><img style=\"width:100%\" src=\"" + file.getName() + "\"/></body></html>",
                    "text/html", "UTF-8", null);
            // The web view's width is the given width and its height follows the image.
            container.addView(webView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return true;
        } catch (Exception e) {
            Logger.e(e);
            // Any failure leaves the container empty, and false tells the caller to hide it.
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // JS timer (script startTimer/stopTimer)
    // ---------------------------------------------------------------------------------------------

    /**
     * Starts the script timer: every period the question's timer hook runs; the next period starts when it returned.
     *
     * @param periodMillis period in milliseconds (as given by the script's startTimer(millis))
     * @param runNow       true to run the first tick at once
     * @param reason       caller, for the log
     */
    public void startJSTimer(int periodMillis, boolean runNow, String reason) {
        Logger.d(TAG, "startJSTimer " + periodMillis + " ms from " + reason);
        // A pending tick from an earlier start is cancelled, so there is only one timer.
        mJSTimerHandler.removeCallbacks(mJSTimerTick);
        mJSTimerMillis = Math.max(MIN_JS_TIMER_MILLIS, periodMillis);
        mJSTimerRunning = true;
        // Example: startJSTimer(50, false, ...) uses a 100 ms period and runs the first tick after
        // 100 ms; runNow runs it at once.
        scheduleJSTimer(runNow ? 0 : mJSTimerMillis);
    }

    public void stopJSTimer() {
        mJSTimerRunning = false;
        mJSTimerHandler.removeCallbacks(mJSTimerTick);
    }

    private void scheduleJSTimer(int delayMillis) {
        // Removing first keeps at most one tick queued.
        mJSTimerHandler.removeCallbacks(mJSTimerTick);
        // Nothing is queued while paused; onResume calls this again.
        if (mJSTimerRunning && mResumed) {
            mJSTimerHandler.postDelayed(mJSTimerTick, delayMillis);
        }
    }

    private void onJSTimerTick() {
        // A tick queued before stopJSTimer does nothing.
        if (!mJSTimerRunning) {
            return;
        }
        // The next tick is scheduled only after the hook reports back, so hooks never overlap and
        // the period counts from the end of each hook.
        mController.onJSTimer(ok -> MUiThread.runOnMainThread(() -> scheduleJSTimer(mJSTimerMillis)));
    }

    // ---------------------------------------------------------------------------------------------
    // Live data (periodic get-only sync)
    // ---------------------------------------------------------------------------------------------

    public void startLiveData(int periodSeconds) {
        AppSyncLiveData liveData = AppSyncLiveData.getInstance();
        // The callback is set again on each start and points at this form.
        liveData.setSyncLiveDataCallback(new AppSyncLiveData.SyncLiveDataCallback() {
            @Override
            public void onDefinitionDataChanged() {
                MUiThread.runOnMainThread(() -> {
                    if (mFrgDataCollectionChoice != null) {
                        // Questionnaires changed: reload them (the fragment releases the busy flag)
                        AppStatus.runOnMainThreadWhenFreeAndSetBusy(() -> mFrgDataCollectionChoice.refreshAfterSync(false),
                                "FrmMdcApp.liveData.onDefinitionDataChanged");
                    } else {
                        // Without the fragment, the current question is rebuilt.
                        refresh();
                    }
                });
            }

            @Override
            public void onTabgenDataChanged() {
                MUiThread.runOnMainThread(() -> {
                    // Changed table data rebuilds the question only when nothing else is running;
                    // the update is otherwise skipped.
                    if (!AppStatus.isBusy("FrmMdcApp.liveData.onTabgenDataChanged")) {
                        refresh();
                    }
                    if (mFrgDataCollectionChoice != null) {
                        // The fragment's badge counter is set to 0.
                        mFrgDataCollectionChoice.updateBadgeCounter(0);
                    }
                });
            }
        });
        // A running live sync only gets its new interval; seconds become milliseconds, so 30 gives
        // 30000.
        if (liveData.isRunning()) {
            liveData.setInterval(periodSeconds * 1000);
        } else {
            liveData.start(periodSeconds * 1000);
        }
        mLiveDataRunning = true;
    }

    public void stopLiveData() {
        // Stops the shared live sync only when this form started it.
        if (mLiveDataRunning) {
            AppSyncLiveData.getInstance().stop();
            mLiveDataRunning = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Barcode
    // ---------------------------------------------------------------------------------------------

    public void showBarcodeCaptureForm(EditText target) {
        // maxChars 0 means the code is written in full.
        showBarcodeCaptureForm(target, 0);
    }

    /** Camera barcode for a field of the current question, with the question's barcode settings. */
    public void showBarcodeCaptureForm(TextView target, int maxChars) {
        Question q = getCurrentDataCollection().getCurrentQuestion();
        // The rear camera is used unless the current question asks for the front one; with no
        // question it is the rear.
        boolean rear = q == null || !q.isCameraBarcodeUseFrontCamera();
        showBarcodeCaptureForm(target, maxChars, false, true, null, true, true, 0, rear, null, null);
    }

    /**
     * Opens the camera barcode form. The code read goes to the script (q_barcodedata_), then into target (cut to
     * maxChars) and to the current panel.
     */
    public void showBarcodeCaptureForm(TextView target, int maxChars, boolean enableSuggestion, boolean playSuccessSound,
                                       ArrayList<String> symbologies, boolean showTorchAction, boolean vibrateOnSuccess,
                                       int barcodeLength, boolean useRearFacingCamera, ArrayList<String> barcodeExceptions,
                                       JSBarcodeOverlay barcodeOverlay) {
        // The target is stored before the permission request, so the result can find its field
        // later.
        mBarcodeTarget = target;
        mBarcodeTargetMaxChars = maxChars;

        final Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BARCODE_ENABLE_SUGGESTION, enableSuggestion);
        bundle.putBoolean(KEY_BARCODE_PLAY_SUCCESS_SOUND, playSuccessSound);
        // Null lists are sent as empty lists.
        bundle.putStringArrayList(KEY_BARCODE_SYMBOLOGIES, symbologies != null ? symbologies : new ArrayList<>());
        bundle.putBoolean(KEY_BARCODE_SHOW_TORCH, showTorchAction);
        bundle.putBoolean(KEY_BARCODE_VIBRATE, vibrateOnSuccess);
        bundle.putInt(KEY_BARCODE_LENGTH, barcodeLength);
        bundle.putBoolean(KEY_BARCODE_REAR_CAMERA, useRearFacingCamera);
        bundle.putStringArrayList(KEY_BARCODE_EXCEPTIONS, barcodeExceptions != null ? barcodeExceptions : new ArrayList<>());
        if (barcodeOverlay != null) {
            // The overlay travels to the barcode form as Gson JSON.
            bundle.putString(KEY_BARCODE_OVERLAY, new Gson().toJson(barcodeOverlay));
        }
        Question q = getCurrentDataCollection().getCurrentQuestion();
        if (q != null) {
            // The bulk and orientation flags come from the current question, not from the caller.
            bundle.putBoolean(KEY_BARCODE_BULK_MODE, q.isBarcodeBulkMode());
            bundle.putBoolean(KEY_BARCODE_BULK_ACCEPT_DUPLICATE, q.isBarcodeBulkModeAcceptDuplicateCode());
            bundle.putBoolean(KEY_BARCODE_FORCE_LANDSCAPE, q.isCameraBarcodeForceLandscape());
            bundle.putBoolean(KEY_BARCODE_FORCE_PORTRAIT, q.isCameraBarcodeForcePortrait());
        }

        getPermission(Manifest.permission.CAMERA, new FrmModelRequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                showForm(FrmBarcode.class, REQUEST_CODE_BARCODE, bundle);
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                // On denial only a log entry is written, and mBarcodeTarget keeps the field.
                Logger.d(TAG, "showBarcodeCaptureForm: camera permission denied");
            }
        });
    }

    private void onCameraBarcodeResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> codes = null;
        if (data != null && data.getExtras() != null) {
            codes = data.getExtras().getStringArrayList(KEY_RETURN_BARCODES);
        }
        // A cancelled form, or one with no codes, only tells the controller that the camera
        // closed.
        if (resultCode != Activity.RESULT_OK || codes == null || codes.isEmpty()) {
            mController.onCameraClosed();
            return;
        }
        Question q = getCurrentDataCollection().getCurrentQuestion();
        boolean bulk = q != null && q.isBarcodeBulkMode();
        FrmMdcAppController.BarcodeType type = bulk ? FrmMdcAppController.BarcodeType.CAMERA_BULK_FINISH : FrmMdcAppController.BarcodeType.CAMERA;
        // Bulk mode joins all codes with "|", e.g. ["A1", "B2"] gives "A1|B2"; otherwise only the
        // first code is used.
        String value = bulk ? String.join("|", codes) : codes.get(0);
        mController.onCameraBarcodeData(type, value, requestCode, resultCode, data, null);
    }

    /**
     * Writes a barcode into the field that asked for it.
     *
     * @return true if a field received it
     */
    public boolean setBarcodeValue(String barcode) {
        TextView target = mBarcodeTarget;
        // With no waiting field false is returned; the code is not kept.
        if (target == null || barcode == null) {
            return false;
        }
        String value = barcode;
        // The code is cut to the limit: maxChars 8 and "1234567890" give "12345678".
        if (mBarcodeTargetMaxChars > 0 && value.length() > mBarcodeTargetMaxChars) {
            value = value.substring(0, mBarcodeTargetMaxChars);
        }
        target.setText(value);
        // Each request fills one field only.
        mBarcodeTarget = null;
        return true;
    }

    /** KDC software decoder (camera decoder of the KDC SDK) for a field of the current question. */
    public void showKdcSwComponentDecoderForm(TextView target, int maxChars) {
        // The decoded code takes the same path as a hardware KDC read, through onKdcBarcodeData.
        mBarcodeTarget = target;
        mBarcodeTargetMaxChars = maxChars;
        try {
            KdcBarcodeManager kdc = KdcBarcodeManager.INSTANCE;
            kdc.setKdcReader(this);
            kdc.setKdcComponentCallBacks((kdcData, message) -> {
                final String code = kdcData != null ? kdcData.GetData() : null;
                // The callbacks are removed on the first result, so one decoder session gives one
                // code.
                kdc.removeKdcComponentCallBacks();
                if (code != null) {
                    // The controller is called on the main thread, whichever thread the SDK uses.
                    MUiThread.runOnMainThread(() -> mController.onKdcBarcodeData(code));
                }
            });
            // Connects only if needed; the connection is shared through INSTANCE.
            if (!kdc.isConnected()) {
                kdc.connect();
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    /**
     * Hardware reader events; it is set in openBarcodeReaders and removed in onDestroy.
     */
    private final KdcBarcodeManagerListener mKdcListener = new KdcBarcodeManagerListener() {
        @Override
        public void onKdcConnected() {
            showToast(getString(R.string.msgKdcConnected));
        }

        @Override
        public void onKdcDisconnected() {
            showToast(getString(R.string.msgKdcConnectionLost));
        }

        @Override
        public void onKdcData(String data) {
            // The text form of the reading goes to the controller on the main thread.
            MUiThread.runOnMainThread(() -> mController.onKdcBarcodeData(data));
        }

        @Override
        public void onKdcData(pelvatia.kdc.sdk.KDCData data) {
            // The string form above carries the code
        }

        @Override
        public void onKdcSwDecoderReady() {
            // The controller hears that the software decoder is ready, on the main thread.
            MUiThread.runOnMainThread(() -> mController.onKdcSwDecoderReady());
        }
    };

    private void openBarcodeReaders() {
        try {
            // Each reader has its own try, so a failure in one does not stop the others from
            // opening.
            if (BarcodeManager.isKdcBarcodeHwEnabled() || BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
                KdcBarcodeManager kdc = KdcBarcodeManager.INSTANCE;
                kdc.setKdcReader(this);
                kdc.setKdcManagerListener(mKdcListener);
                if (!kdc.isConnected()) {
                    kdc.connect();
                }
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
        try {
            if (BarcodeManager.isIntegratedBarcodeIPEnabled()) {
                IpBarcodeManager ip = IpBarcodeManager.getInstance();
                // Codes from the IP reader go to the controller on the main thread.
                ip.setIpBarcodeManagerListener(data -> MUiThread.runOnMainThread(() -> mController.onIntegratedBarcodeData(data)));
                ip.open();
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
        try {
            // This check returns the intent reader's params, or null when that reader is off.
            IntentBarcodeParams params = BarcodeManager.isIntegratedBarcodeIntentEnabled();
            if (params != null) {
                IntentBarcodeManager intentBarcode = IntentBarcodeManager.getInstance(this);
                intentBarcode.setIntentBarcodeManagerListener(data -> MUiThread.runOnMainThread(() -> mController.onIntegratedBarcodeData(data)));
                intentBarcode.open(params);
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    private void closeBarcodeReaders() {
        // Only the IP and intent readers are closed on pause; the KDC connection stays open.
        try {
            if (BarcodeManager.isIntegratedBarcodeIPEnabled()) {
                IpBarcodeManager.getInstance().close();
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
        try {
            if (BarcodeManager.isIntegratedBarcodeIntentEnabled() != null) {
                IntentBarcodeManager.getInstance(this).close();
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // NFC
    // ---------------------------------------------------------------------------------------------

    /** Reads NFC tags while this form is in front; each tag goes to the script (q_nfcdata_) and the panel. */
    public void startNfcReader() {
        // The request is remembered even without an adapter or while paused; onResume then enables
        // dispatch.
        mNfcReaderRequested = true;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter == null) {
            Logger.d(TAG, "startNfcReader: no NFC adapter");
            return;
        }
        // Dispatch can start only while resumed; otherwise onResume starts it.
        if (mResumed) {
            enableNfcForegroundDispatch();
        }
    }

    public void stopNfcReader() {
        // Clearing the flag also makes onNfcIntent ignore any tag already on its way.
        mNfcReaderRequested = false;
        disableNfcForegroundDispatch();
    }

    /** NFC for a field: the next tag read is written into target. */
    public void showNfcCapture(EditText target) {
        // The field is set before the checks; with no adapter a toast says NFC is not available.
        mNfcTarget = target;
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            showToast(getString(R.string.mdcappNfcNotAvailable));
            return;
        }
        startNfcReader();
        showToast(getString(R.string.mdcappNfcApproachTag));
    }

    public void setNfcValue(String value) {
        // A null value leaves the field waiting for the next tag.
        if (mNfcTarget != null && value != null) {
            mNfcTarget.setText(value);
            mNfcTarget = null;
        }
    }

    private void enableNfcForegroundDispatch() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter == null) {
                return;
            }
            // SINGLE_TOP sends the tag to this running form through onNewIntent instead of
            // starting a new one.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From Android 12 a mutability flag is required, and the system must fill the tag
            // extras into this intent, so it is mutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_NFC, intent, flags);
            // Null filters and tech lists let every tag reach this form while it is in front.
            adapter.enableForegroundDispatch(this, pendingIntent, null, null);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void disableNfcForegroundDispatch() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                // Exceptions here are ignored, for example when dispatch was never enabled.
                adapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            // Not enabled or not resumed
        }
    }

    private static boolean isNfcIntent(Intent intent) {
        String action = intent.getAction();
        // Tags from the three NFC discovery actions count; any other intent is ignored.
        return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    private void onNfcIntent(Intent intent) {
        // Tags arrive only if the script started the reader.
        if (!mNfcReaderRequested) {
            return;
        }
        NfcData nfcData = readNfcData(intent);
        // The tag data goes to the controller as Gson JSON, with REQUEST_CODE_NFC and RESULT_OK.
        String json = new Gson().toJson(nfcData);
        mController.onNfcData(json, REQUEST_CODE_NFC, Activity.RESULT_OK, intent);
    }

    /** The tag id and the NDEF records of a tag (text records decoded, others as their payload). */
    static NfcData readNfcData(Intent intent) {
        NfcData nfcData = new NfcData();
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The tag id is stored as upper-case hex.
        if (tag != null && tag.getId() != null) {
            nfcData.setTagId(toHex(tag.getId()));
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null) {
            for (Parcelable parcelable : messages) {
                NdefMessage message = (NdefMessage) parcelable;
                for (NdefRecord record : message.getRecords()) {
                    // Each record of each message is added with its TNF, its type read as ASCII,
                    // and the decoded payload.
                    nfcData.getDatalist().add(new NfcDataRecord(record.getTnf(), new String(record.getType(), StandardCharsets.US_ASCII),
                            decodeNdefPayload(record)));
                }
            }
        }
        return nfcData;
    }

    private static String decodeNdefPayload(NdefRecord record) {
        byte[] payload = record.getPayload();
        // An empty payload gives an empty string.
        if (payload == null || payload.length == 0) {
            return "";
        }
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            // Status byte: bit 7 = UTF-16, bits 0..5 = length of the language code
            boolean utf16 = (payload[0] & 0x80) != 0;
            // Example: status byte 0x02 means UTF-8 with a 2-byte language code, so the text
            // starts at index 3.
            int langLength = payload[0] & 0x3F;
            int start = 1 + langLength;
            // A language length running past the payload gives an empty string instead of an
            // exception.
            if (start > payload.length) {
                return "";
            }
            return new String(payload, start, payload.length - start, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
        }
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            // URI records use toUri, which adds the prefix stored in the first payload byte.
            android.net.Uri uri = record.toUri();
            return uri != null ? uri.toString() : "";
        }
        // Any other record is its payload read as UTF-8.
        return new String(payload, StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Bytes print unsigned: 0x04 and 0xA1 give "04A1".
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Maps address, indoor map, BLE
    // ---------------------------------------------------------------------------------------------

    /** Fills target with the address of the current position. */
    public void showMapsAddressChoice(final EditText target) {
        // The question is taken now; the GPS choice below uses it.
        final Question q = getCurrentDataCollection().getCurrentQuestion();
        getPermission(Manifest.permission.ACCESS_FINE_LOCATION, new FrmModelRequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                AppLocation appLocation = AppLocation.getInstance();
                // With location off, the user is sent to the settings message and no location is
                // requested.
                if (!appLocation.isDeviceLocationEnabled("")) {
                    appLocation.showMessageDeviceLocationSettings(FrmMdcApp.this, null);
                    return;
                }
                ProgressDialog.showWaitingDialogGetLocation(FrmMdcApp.this);
                // 1 = fine (GPS) when the question forces the GPS provider, else 2 = coarse
                int criteria = q != null && q.isMapsAddressAcquireForceGPSProvider() ? 1 : 2;
                // 30 is the wait passed to getCurrentLocation; the waiting dialog closes in both
                // callbacks.
                appLocation.getCurrentLocation(FrmMdcApp.this, criteria, 30, new AppLocation.LastLocationCallBack() {
                    @Override
                    public void onLocationAvailable(com.belsaro.mdc.android.model.LocationData locationData) {
                        String address = "";
                        try {
                            List<Address> addresses = new Geocoder(FrmMdcApp.this, Locale.getDefault())
                                    .getFromLocation(locationData.getLatitude(), locationData.getLongitude(), 1);
                            if (addresses != null && !addresses.isEmpty()) {
                                Address a = addresses.get(0);
                                StringBuilder sb = new StringBuilder();
                                // The address lines are joined with ", ", e.g. "Main St 1" and
                                // "Springfield" give "Main St 1, Springfield".
                                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                                    if (sb.length() > 0) sb.append(", ");
                                    sb.append(a.getAddressLine(i));
                                }
                                address = sb.toString();
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                        final String result = address;
                        // The field is written on the main thread, and only with a non-empty
                        // address.
                        MUiThread.runOnMainThread(() -> {
                            ProgressDialog.dismissWaitingDialog();
                            if (result.isEmpty()) {
                                showToast(getString(R.string.mdcappAddressNotFound));
                            } else {
                                target.setText(result);
                            }
                        });
                    }

                    @Override
                    public void onLocationNotAvailable(boolean timeOutFinish) {
                        MUiThread.runOnMainThread(() -> {
                            ProgressDialog.dismissWaitingDialog();
                            showToast(getString(R.string.mdcappAddressNotFound));
                        });
                    }
                });
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                Logger.d(TAG, "showMapsAddressChoice: location permission denied");
            }
        });
    }

    public void openIndoorMap(String mapId, ArrayList markers, int floor, String markerText, float markerPixelX, float markerPixelY) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INDOOR_MAP_ID, mapId);
        // A null marker list is sent as an empty list.
        bundle.putSerializable(KEY_INDOOR_MAP_MARKERS, markers != null ? markers : new ArrayList<>());
        bundle.putInt(KEY_INDOOR_MAP_FLOOR, floor);
        bundle.putString(KEY_INDOOR_MAP_MARKER_TEXT, markerText);
        bundle.putFloat(KEY_INDOOR_MAP_MARKER_X, markerPixelX);
        bundle.putFloat(KEY_INDOOR_MAP_MARKER_Y, markerPixelY);
        showForm(FrmIndoorMap.class, bundle);
    }

    public void setHealthDevice(Ble_ADF_B06 device) {
        // clearApp and onDestroy disconnect the device stored here.
        mHealthDevice = device;
    }

    /** Asks for Bluetooth (with location permission, needed for BLE scans) and reports the result. */
    public void requestBleEnabled(final com.belsaro.mdc.android.util.callback.SuccessErrorCallback callback) {
        enableBluetooth(true, new com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelEnableBluetoothCallback() {
            @Override
            public void onBluetoothEnabled() {
                // The callback hears success once Bluetooth is on.
                callback.onSuccess();
            }

            @Override
            public void onBluetoothEnableError(int errorCode) {
                // The user sees the error, and the callback gets the error code as text.
                showBluetoothErrorMessage(errorCode);
                callback.onError(String.valueOf(errorCode));
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeaconDiscoveredEvent(BeaconDiscoveredEvent event) {
        if (event != null && event.getBeaconsList() != null) {
            // Beacon lists go to the controller; a null event or list is ignored.
            mController.onBeaconDiscovered(event.getBeaconsList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOpenSchemeEvent(OpenSchemeEvent event) {
        if (event != null) {
            // The sticky event is removed so it is handled once and not delivered again on the
            // next onResume register.
            EventBus.getDefault().removeStickyEvent(event);
            mController.onOpenSchemeEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAppEvent(CloseAppEvent event) {
        // The close event closes every activity, not just this form.
        closeAllActivities();
    }

    /** A script switched the location tracker on (type 2) or off (JSMLocation.start/stopLocationTracker). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangedDeviceLocationSettingsEvent(ChangedDeviceLocationSettingsEvent event) {
        AppLocation appLocation = AppLocation.getInstance();
        // Starts the tracker after checking location, or stops it, based on the tracker's current
        // flag.
        if (appLocation.isLocationTrackerEnabled()) {
            appLocation.verifyLocationEnabledAndStartLocationTracker(this);
        } else {
            appLocation.stopLocationTracker();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Panels
    // ---------------------------------------------------------------------------------------------

    /** The panel of a question by its macro type (same choice as the single form dialog, plus summary and map). */
    private PanelQuestion createPanelQuestion(Question q) {
        try {
            // The panel class is chosen by macro type and then by type; an unknown combination
            // gives null.
            switch (q.getMacroTipo()) {
                case QuestionType.MACRO_TIPO_RISPOSTA_ITEMS:
                    return new PanelQuestionAnswerClosed(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_LIBERA:
                    return q.getTipo() == QuestionType.TIPO_RISPOSTA_PAYMENT ? new PanelQuestionAnswerPayment(this, mInflater, q) : new PanelQuestionAnswerText(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_GRIGLIA:
                    return new PanelQuestionAnswerGrid(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_DRAW:
                    if (q.getTipo() == QuestionType.TIPO_RISPOSTA_SIGN) return new PanelQuestionAnswerSignature(this, mInflater, q);
                    if (q.getTipo() == QuestionType.TIPO_RISPOSTA_FREEDRAW) return new PanelQuestionAnswerDraw(this, mInflater, q);
                    // A drawing macro type that is neither signature nor free drawing has no
                    // panel.
                    return null;
                case QuestionType.MACRO_TIPO_RISPOSTA_MEDIA:
                    return q.getTipo() == QuestionType.TIPO_RISPOSTA_FILE_UPLOAD ? new PanelQuestionAnswerFileUpload(this, mInflater, q) : new PanelQuestionAnswerPhoto(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA:
                    return new PanelQuestionAnswerLookupClosedSearch(this, mInflater, q, true);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS:
                    if (q.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT) return new PanelQuestionAnswerLookupPayment(this, mInflater, q);
                    if (q.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA) return new PanelQuestionAnswerCalendar(this, mInflater, q);
                    return new PanelQuestionAnswerLookupClosedSearch(this, mInflater, q, false);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA:
                    return new PanelQuestionAnswerLookupGrid(this, mInflater, q, true);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA:
                    return new PanelQuestionAnswerLookupGrid(this, mInflater, q, false);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ:
                    return new PanelQuestionAnswerLookupAcq(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_SUMMARY:
                    return new PanelQuestionAnswerSummary(this, mInflater, q, null);
                case QuestionType.MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ:
                    return new PanelQuestionAnswerAcq(this, mInflater, q);
                case QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_HTML:
                    return new PanelQuestionAnswerLookupHtml(this, mInflater, q,
                            new MdcAppJSMEventListenerImpl(this, MdcAppJSMEventListenerImpl.JSContext.JS_CONTEXT_FORM));
                case QuestionType.MACRO_TIPO_RISPOSTA_HTML:
                    return new PanelQuestionAnswerHtml(this, mInflater, q,
                            new MdcAppJSMEventListenerImpl(this, MdcAppJSMEventListenerImpl.JSContext.JS_CONTEXT_FORM));
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.e(e);
            // A failure while building a panel gives null, and setQuestion logs it.
            return null;
        }
    }

    private void buildPanelViews(PanelQuestionComponent component) {
        mLLFixedContainer.removeAllViews();
        mLLScrollContainer.removeAllViews();
        // The containers are reset before each question, so nothing from the previous panel
        // remains.
        mLLFixedContainer.setVisibility(View.GONE);
        mSvQuestion.setVisibility(View.VISIBLE);
        if (component == null) {
            return;
        }
        LinearLayout fixed = component.getFixedPanelConent();
        LinearLayout scroll = component.getScrollPanelConent();
        if (fixed != null) {
            // A view that still has a parent cannot be added again, since addView throws in that
            // case.
            detach(fixed);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLLFixedContainer.getLayoutParams();
            // The fixed part gets an 8 dp bottom gap only when the panel asks for it.
            lp.bottomMargin = component.isShowFixedBottomSpacer() ? UiUtils.dipToPixel(this, 8) : 0;
            if (component.isFixedMatchAllParent()) {
                // The fixed part takes the whole question area (e.g. maps, html)
                lp.height = 0;
                lp.weight = 1;
                fixed.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mSvQuestion.setVisibility(scroll != null ? View.VISIBLE : View.GONE);
            } else {
                // Otherwise the fixed part takes only its own height, above the scroll view.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            }
            mLLFixedContainer.setLayoutParams(lp);
            mLLFixedContainer.addView(fixed);
            mLLFixedContainer.setVisibility(View.VISIBLE);
        }
        if (scroll != null) {
            detach(scroll);
            mLLScrollContainer.addView(scroll);
            // An optional spacer at the end of the scroll content.
            if (component.isShowScrollBottomSpacer()) {
                View spacer = new View(this);
                mLLScrollContainer.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.frm_question_scroll_bottom_margin)));
            }
        }
    }

    private static void detach(View view) {
        // Views without a parent are left as they are.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void setQuestionHeaderImage(Question q) {
        RelativeLayout rlImg = findViewById(R.id.rlImgQuestionHeader);
        ImageView img = findViewById(R.id.imgQuestionHeader);
        ProgressBar progress = findViewById(R.id.prgImgQuestionHeader);
        // The SVG headers set by a script for the previous question are cleared, so the script
        // must set them again.
        mLLHeaderSvg.removeAllViews();
        mLLHeaderSvg.setVisibility(View.GONE);
        mLLLeftHeaderSvg.removeAllViews();
        mLLLeftHeaderSvg.setVisibility(View.GONE);
        rlImg.setVisibility(View.GONE);
        boolean visible = false;
        if (q.isShowQuestionImageHeader()) {
            QImageHeader header = q.getQuestionImageHeader();
            // The image shows only when the question enables it and gives a non-blank path.
            if (header != null && !StringUtils.trim(header.getPath()).isEmpty()) {
                visible = true;
                rlImg.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                AppImage appImage = AppImage.with(this);
                appImage.loadDefault(header.getPath());
                // The progress bar is handed to AppImage along with the image view.
                appImage.progress(progress);
                appImage.into(img);
            }
        }
        // The header container shows only when the image is shown.
        mLLHeaderContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void animateQuestion(boolean moveNext) {
        // Slides from one parent width to the right when going forward, or to the left when going
        // back, to 0 over 200 ms.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, moveNext ? 1f : -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(200);
        mLLQuestionArea.startAnimation(slide);
    }

    // ---------------------------------------------------------------------------------------------
    // Question actions
    // ---------------------------------------------------------------------------------------------

    private List<QuestionAction> loadQuestionActions(Question q) {
        try {
            List<QuestionAction> actions = AppDb.getInstance().getDAOFactory().getDAOQuestionsActions().getQuestionsActionsOfQuestion(q.getIdq(), q.getIdd());
            // A null result, or a failed load, gives an empty list, so there are no actions.
            return actions != null ? actions : new ArrayList<>();
        } catch (Exception e) {
            Logger.e(e);
            return new ArrayList<>();
        }
    }

    private QuestionAction findAction(int ida) {
        // Linear search through the actions; they were loaded for this question only.
        for (QuestionAction action : mCurrentActions) {
            if (action.getIda() == ida) return action;
        }
        return null;
    }

    /** The question's BUTTON actions, under the panel (or in the fixed area if the question says so). */
    private void buildQuestionActions(Question q) {
        mLLQuestionActions.removeAllViews();
        QActionButton def = q.getActionButtonDefinition();
        // A missing definition, or any orientation other than horizontal, stacks the buttons
        // vertically.
        boolean horizontal = def != null && def.getOrientation() == QActionButton.ORIENTATION_HORIZONTAL;
        mLLQuestionActions.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int count = 0;
        for (final QuestionAction action : mCurrentActions) {
            // Only BUTTON actions go here; HEADER_MENU actions go in the toolbar.
            if (action.getType() != QuestionAction.ActionType.BUTTON) continue;
            ActionOverride override = mActionOverrides.get(action.getIda());
            Button button = new Button(this);
            String label = override != null && !StringUtils.trim(override.label).isEmpty() ? override.label : action.getDescrizione();
            button.setText(label);
            ActionButtonSpecs specs = action.getActionButtonSpecs();
            if (specs != null) {
                // Colours are set only when the specs say they are given.
                if (specs.isBgColor()) button.setBackgroundColor(specs.getBgColor());
                if (specs.isFgColor()) button.setTextColor(specs.getFgColor());
            }
            Bitmap icon = override != null && !override.useDefaultImage ? loadActionImage(override.imageName) : null;
            if (icon != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
            }
            button.setOnClickListener(v -> {
                // All action buttons share one double-click key, so two different actions cannot
                // fire together.
                if (!PreventDblClick.canClick("FrmMdcApp.questionAction")) return;
                runQuestionAction(action);
            });
            // Horizontal buttons get equal widths through weight 1 each.
            LinearLayout.LayoutParams lp = horizontal
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLLQuestionActions.addView(button, lp);
            count++;
        }
        // The row shows only when at least one button was added.
        mLLQuestionActions.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private Bitmap loadActionImage(String imageName) {
        String name = StringUtils.trim(imageName);
        if (name.isEmpty()) return null;
        File file = new File(name);
        // A relative name is resolved in the download folder: "icon.png" becomes that folder's
        // icon.png.
        if (!file.isAbsolute()) {
            file = new File(AppResources.getDownloadFolder(), name);
        }
        // A missing file gives null, and the caller keeps the default look.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Runs a question action: go to a question, store the collection, or the action's script. */
    private void runQuestionAction(QuestionAction action) {
        // Actions are ignored while the app is busy.
        if (AppStatus.isBusy("FrmMdcApp.runQuestionAction")) {
            return;
        }
        Question q = getCurrentDataCollection().getCurrentQuestion();
        if (q == null) {
            return;
        }
        String type = StringUtils.trim(action.getAction());
        if (type.equalsIgnoreCase(QuestionAction.ACTION_GOTO_Q)) {
            // Go-to moves to the target idd, and may skip validation.
            mController.moveToQuestion(action.getIddOfGoto(), action.isSkipValidation());
        } else if (type.equalsIgnoreCase(QuestionAction.ACTION_SAVE_AND_CLOSE_COLLECTION)
                || type.equalsIgnoreCase(QuestionAction.ACTION_SAVE_AND_REOPEN_COLLECTION)) {
            if (type.equalsIgnoreCase(QuestionAction.ACTION_SAVE_AND_REOPEN_COLLECTION)) {
                // After the store the same questionnaire opens again, from its first question
                com.belsaro.mdc.android.app.App.getInstance().addForceReopenQuestionnaireIdq(q.getIdq());
            }
            // Both save actions store through the next path as the last question, with the
            // action's skip flags.
            mController.asyncNextUI(FrmMdcAppController.NextForceIsLast.FROM_ACTION, action.isSkipValidation(), action.isSkipExitScript());
        } else {
            // Any other action runs the action's script.
            mController.actionScript(q, action);
        }
    }
}
