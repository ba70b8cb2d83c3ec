package com.belsaro.mdc.android.gui.frmmodel;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.appbar.AppBarLayout;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.MaterialSimpleListAdapter;
import com.belsaro.android.lib.gui.dialog.MaterialSimpleListItem;
import com.belsaro.android.lib.gui.toolbar.ActionBarDrawerToggleExt;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppActionLog;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelDrawerCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelEnableBluetoothCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelFilePickCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelResultCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelTakeOrPickPhotoCallback;
import com.belsaro.mdc.android.gui.helper.LocalizationHelper;
import com.belsaro.mdc.android.gui.helper.ScreenOrientationDetector;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/* ------------------------------------------------------------ */
/*           SISTEMA DI NAVIGAZIONE TRA I FORM                  */
/* ------------------------------------------------------------ */
/* Questa classe rappresenta il modello di tutti i form,        */
/* Per creare un nuovo form "Nuovo.java" deve ereditare da      */
/* questa classe.                                               */
/*                                                              */
public abstract class FrmModel extends AppCompatActivity implements AppConfig.ParamsKeys {

    /* Constants */
    private final static String TAG = "FRM_MODEL";

    private final static String KEY_EXTRA_FRMMODEL_FINISH_FROM = "frmmodelfinishfrom";
    private static final int ACTIVITY_RESULT_CODE_CLOSE_APP = 10000;

    // BEGIN ---> Swipe gestures parameters (si considera uno swipe sull'intera pagina) <---- */
    private static final int MIN_SENSITY_TO_DETECT_SWIPE = 100;
    private static final int MIN_VELOCITY_TO_DETECT_SWIPE = 6000;


    // BEGIN ---> Activity request code [START] <---- */
    protected static final int ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY = 36592;
    protected static final int ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY = 56592;
    protected static final int ACTIVITY_REQUEST_CODE_PICK_FILE_ACTIVITY = 38161;
    protected static final int ACTIVITY_REQUEST_CODE_ENABLE_BT_ACTIVITY = 26394;
    // END ---> Activity request code [END] <---- */


    /* Private variables */
    private static double mScreenSizeInches;

    private GestureDetector mGestureDetector;
    private HashMap<String, Integer> mPermissionRequestCount;
    private float mDrawerSlideOffset = 0f;
    private boolean mGestureDetectorEnabled = true;

    /* Customizabled variables (protected) */
    protected String mDialogTitle = "";

    /* Private variables */

    private Toolbar mToolbar = null;
    private ScreenOrientationDetector mScreenOrientationDetector = null;
    private int mLastKnowScreenOrientation = -1;
    private int mPermissionRequestCode = 0;


    private DrawerLayout mDrawer = null;
    private ActionBarDrawerToggleExt mToggle = null;
    private FrmModelDrawerCallback mFrmModelDrawerCallback = null;

    private MHandler mToastHandler = null;


    private int mResumeCount = 0;


    /* FrmModelController*/

    private FrmModelController mFrmModelController;


    public FrmModel() {
        mFrmModelController = new FrmModelController(this);
    }


    /* Abstract methods */
    protected abstract boolean isAutoSyncForm();


    /* Lifecycle methods (public) per activity con padding di n pixel dai margin */
    protected void onCreate(Bundle savedInstanceState, int screenPadding) {
        // The popup size must be set before onCreate, so the window attributes are in place before
        // any content view is set.
        if (screenPadding > 0) {
            setViewAsPopup(screenPadding);
        }
        Logger.d(TAG, "FrmModel.onCreate screenPadding(" + screenPadding + ") " + this.getLocalClassName());
        // This goes on to the normal lifecycle onCreate below, so subclasses still get the
        // standard setup.
        onCreate(savedInstanceState);
    }


    /* ############################################
     * - LIFECYCLE METHODS (PUBLIC + INT. + MEM.) -
     * ############################################
     */


    /* Lifecycle methods (public) override */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkIfDeviceRooted();

        disableScreenCapture();

        // The count starts at 0 in each new instance. isFirstResumed is true only on the first
        // onResume after creation.
        mResumeCount = 0;

        mPermissionRequestCount = new HashMap<>();
        // Per non spegnere lo schermo dopo un determinato tempo
        if (AppConfig.getInstance().getIntValue("guicustomdisplayalwayson") != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Logger.d(TAG, "FrmModel.onCreate " + this.getLocalClassName());


        Logger.d(TAG, "FrmModel.onCreate intent extra: ");
        // Visualizzo i parametri passati con l'intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Logger.d(TAG, "intent extra: " + key + "->" + bundle.get(key));
            }
        }


        Logger.d(TAG, "FrmModel.onCreate pending intent extra: ");
        // Visualizza i parametri - se ve ne sono - ricevuti da un pending intent
        bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Logger.d(TAG, "pending intent extra: " + key + "->" + bundle.get(key));
            }
        }


        // Per creare la toast per informazioni senza particolari blocchi grafici
        mToastHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String message = (String) msg.obj;
                    // Styleable string to show with styles in toast
                    Spanned spannedMessage;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spannedMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spannedMessage = Html.fromHtml(message);
                    }
                    message = spannedMessage.toString();
                    Toast.makeText(FrmModel.this, message, Toast.LENGTH_SHORT).show();
                } catch (Throwable th) {
                    Logger.e(th);
                }
            }
        };

        // This runs before setDefaultTitle so that mDialogTitle and the primary color are ready.
        // It runs again on each resume and on each setContentView.
        setGuiCustomization();

        // BEGIN - Attivazione del gesture detector
        initGestureDetector();
        // END - Attivazione del gesture detector

        setDefaultTitle();


        // The controller descriptor hook runs after the base setup, so subclasses see the toolbar,
        // title and gesture detector already in place.
        mFrmModelController.frmDescriptorOnCreate();


        enableScreenOrientationDetector();
    }


    @Override
    protected void onStart() {
        super.onStart();

        Logger.d(TAG, "FrmModel.onStart " + this.getLocalClassName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.d(TAG, "FrmModel.onRestart " + this.getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        mResumeCount++;

        Logger.d(TAG, "FrmModel.onResume " + this.getLocalClassName());

        // The form most recently resumed becomes the last shown form. getLastShowedForm and
        // isLastShowForm depend on this.
        mFrmModelController.setLastShownForm(this);

        setGuiCustomization();

        // Aggiorno il colore della status bar
        updateStatusBarColor();
    }


    @Override
    protected void onPause() {
        super.onPause();

        Logger.d(TAG, "FrmModel.onPause " + this.getLocalClassName());
    }

    @Override
    protected void onStop() {

        super.onStop();

        Logger.d(TAG, "FrmModel.onStop " + this.getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disableScreenOrientationDetector();

        // The waiting dialog is shared through a static call, so destroying any form dismisses it.
        ProgressDialog.dismissWaitingDialog();

        // Destroying the form registered as the main form shuts down the whole app. Other forms
        // only log here.
        String currentFormId = mFrmModelController.getFormId(this);
        Logger.d(TAG, "FrmModel.onDestroy " + currentFormId + " ( main form is : " + mFrmModelController.getMainFormId() + ")");
        if (currentFormId.equals(mFrmModelController.getMainFormId())) {
            App.getInstance().shutDown();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        Logger.d(TAG, "FrmModel.onSaveInstanceState " + this.getLocalClassName());
    }


    /* Applica la lingua configurata se sovrascrive quella di default */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (AppLang.getInstance().isOverrideDefaultLang()) {
            // The configured language is applied before the base context is attached, so the
            // localized resources are in use from onCreate onward.
            final String defaultLanguageToLoad = AppConfig.getInstance().getStringValue("langapps"); // i.e. "en"
            final Context context = LocalizationHelper.applyLanguageContext(newBase, defaultLanguageToLoad);
            super.attachBaseContext(context);
        } else {
            // Viene impostata la lingua in base a quelle parametrizzate nel sistema
            super.attachBaseContext(newBase);
        }


    }

    // Event handler on App pause
    public void onAppPause() {
    }


    // Event handler on App resume
    public void onAppResume() {

    }


    /* Is the last show form */
    protected boolean isLastShowForm() {
        return this == mFrmModelController.getLastShownForm();
    }

    /* Is the first time resumed */
    protected boolean isFirstResumed() {
        // This is true only during the first resume. After that the count only grows.
        return mResumeCount == 1;
    }

    protected void closeDrawerMenu() {
        // The drawer closes after a 100 ms delay, not at once. mDrawer must be set by then or this
        // will throw.
        new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                mDrawer.closeDrawer(Gravity.START);
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    protected boolean isDrawerOpen() {

        if (mDrawer != null) {
            return mDrawer.isDrawerOpen(Gravity.START);
        }

        return false;
    }

    /* per nascondere il tasto DrawerIndicator nella parte sinistra della toolbar */
    protected void hideDrawerIndicator(boolean setDisplayHomeAsUp) {

        if (mDrawer != null) {
            // mToggle is set only together with mDrawer in setToolbarAndDrawerLayout, so the
            // mDrawer check also covers it.
            if (mToggle.isDrawerIndicatorEnabled()) {
                mToggle.setDrawerIndicatorEnabled(false);
                // The drawer is locked closed while the indicator is hidden, so it cannot be
                // swiped open either.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                ActionBar bar = getSupportActionBar();
                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(setDisplayHomeAsUp);
                    bar.setHomeButtonEnabled(setDisplayHomeAsUp);
                    try {
                        // Any exception from the default home-as-up setting is ignored.
                        bar.setDefaultDisplayHomeAsUpEnabled(setDisplayHomeAsUp);
                    } catch (Exception ex) {
                        // Ignore
                    }
                }

            }
        }
    }

    /* per visualizzare il tasto DrawerIndicator nella parte sinistra della toolbar */
    protected void showDrawerIndicator() {

        if (mDrawer != null) {
            if (!mToggle.isDrawerIndicatorEnabled()) {

                ActionBar bar = getSupportActionBar();
                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(false);
                    bar.setHomeButtonEnabled(false);
                    try {
                        bar.setDefaultDisplayHomeAsUpEnabled(false);
                    } catch (Exception ex) {
                        // Ignore
                    }

                }

                mToggle.setDrawerIndicatorEnabled(true);
                // Unlocking the drawer again undoes the lock set in hideDrawerIndicator.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

    }

    protected void hideHomeButton() {

        // ------------------------------------------------
        // DISABILITO IL TASTO HOME
        // ------------------------------------------------
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(false);
        }
    }

    /* Esegue del codice alla pressione del tasto home (sopra a sinistra sulla tool bar) */
    protected void onToolbarHomeClick() {

    }

    protected void setDrawerLayoutListener(FrmModelDrawerCallback frmModelDrawerCallback) {
        mFrmModelDrawerCallback = frmModelDrawerCallback;
    }


    /* Ultimo orientamento rilevato dallo ScreenOrientationDetector (-1 se non ancora rilevato) */
    protected int getScreenOrientation() {

        return mLastKnowScreenOrientation;
    }


    /**
     * Returns the screen size of the device in inches or 0
     * if it could not be calculated.
     */
    protected double getScreenInches() {

        double diagonalInches = mScreenSizeInches;
        // A value of 0 or less means not yet computed. The static field is never assigned here, so
        // the size is measured again on every call.
        if (diagonalInches <= 0.0) {
            try {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                final Point realSize = new Point();
                display.getRealSize(realSize);

                // Screen resolution
                int widthPixels = realSize.x;
                int heightPixels = realSize.y;

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float xdpi = metrics.xdpi;
                float ydpi = metrics.ydpi;

                // The diagonal is the square root of the width in inches squared plus the height
                // in inches squared. For example, 1080 px at 420 dpi and 1920 px at 420 dpi gives
                // about 5.25 inches.
                diagonalInches = Math.sqrt(Math.pow((widthPixels / xdpi), 2) + Math.pow((heightPixels / ydpi), 2));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.d(TAG, "getDisplaySize(): " + diagonalInches);
        return diagonalInches;
    }

    protected boolean iScreenOrientationLandscape(int screenOrientation) {
        // The value 1 is both ORIENTATION_PORTRAIT and a possible input, so only exact values are
        // checked here.
        return screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                || screenOrientation == 90
                || screenOrientation == 270;
    }

    protected boolean iScreenOrientationPortrait(int screenOrientation) {
        return screenOrientation == Configuration.ORIENTATION_PORTRAIT
                || screenOrientation == 0
                || screenOrientation == 180;
    }


    protected void onScreenOrientationChanged(final int screenOrientation) {

    }


    protected void updateStatusBarColor() {

        // The slide offset from 0 to 1 is scaled to 0 to 255. For example, a half-open drawer at
        // 0.5 gives 127.
        int percent = (int) (mDrawerSlideOffset * 255);

        AppGuiCustomization.getInstance().updateStatusBarColor(this, percent);
    }


    protected void enableGestureDetector() {

        mGestureDetectorEnabled = true;
    }


    protected void disableGestureDetector() {

        mGestureDetectorEnabled = false;
    }

    /* Per nascondere la tastiera */
    protected void closeKeyboard() {
        MUiThread.runOnMainThread(() -> {
            try {
                // check if no view has focus:
                View view = getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Throwable th) {
                // Ignore
            }
        });
    }


    // Ricevuto risultato quando termina un form o un picker
    // viene chiamato dopo lo startActivityForResult
    // requestCode : costante relativa al tipo di activity
    // resultCode : risultato dell'activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result marked with the finishing form's id, which setFrmResult sets, is routed by form
        // id. Any other result, including camera, gallery, file picker and Bluetooth, is routed by
        // request code. Each callback is removed after it runs once.
        if (data != null && data.hasExtra(KEY_EXTRA_FRMMODEL_FINISH_FROM)) {
            String formId = data.getStringExtra(KEY_EXTRA_FRMMODEL_FINISH_FROM);
            FrmModelResultCallback callback = mFrmModelController.getResultCallback(formId);
            if (callback != null) {
                callback.onResult(requestCode, resultCode, data);
                mFrmModelController.removeResultCallback(formId);
            }

        } else {
            FrmModelResultCallback callback = mFrmModelController.getResultCallback(requestCode);
            if (callback != null) {
                callback.onResult(requestCode, resultCode, data);
                mFrmModelController.removeResultCallback(requestCode);
            }
        }

        // A close-app result is passed back to this form's own caller before this form finishes.
        // This passing back repeats down the stack of forms, so every form opened through showForm
        // closes.
        if (resultCode == ACTIVITY_RESULT_CODE_CLOSE_APP) {

            setFrmResult(ACTIVITY_RESULT_CODE_CLOSE_APP, null);

            finish();
        }

        // Subclasses are notified after the registered callback has run, and also after finish()
        // has been called for a close-app result.
        onActivityResultEvent(requestCode, resultCode, data);
    }

    /**
     * Chiamato quando si riceve il risultato da un'activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }


    protected int getPermissionsRequestedCount(String[] permissions) {

        int requestCount = 0;

        for (String key : permissions) {
            if (mPermissionRequestCount.containsKey(key)) {
                // The counts are added up across all the given permissions. Permissions never
                // requested add 0.
                requestCount += (int) mPermissionRequestCount.get(key);
            }

        }

        return requestCount;
    }


    protected void checkToShowAdminAccessForm() {

        try {
            App mApp = App.getInstance();
            // The flag is cleared before the form starts, so the admin form opens at most once for
            // each request.
            if (mApp.isRequiredAdminAccess()) {
                mApp.setRequiredAdminAccess(false);
                Intent intent = new Intent(this, FrmAdminAccess.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    protected void lockDeviceRotation(boolean value) {
        if (value) {
            int currentOrientation = getResources().getConfiguration().orientation;
            // The current orientation is locked, in either direction, using the sensor variant.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            // Unlocking also clears any touch block on the window and returns to full user
            // rotation.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /* ############################################
     * -  LIFECYCLE METHODS (MEM.) -
     * ############################################
     */

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The title is also set on the support action bar, because setSupportActionBar
                // replaces the default title holder.
                getSupportActionBar().setTitle(title);
            }
        } catch (Exception ex) {
            // Nothing
        }

    }


    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                getSupportActionBar().setTitle(titleId);
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /* ############################################
     * -  END LIFECYCLE METHODS (MEM.) -
     * ############################################
     */


    /* -------------------------------------
     * -  LIFECYCLE METHODS (INTERNI)  -
     * ############################################
     */

    /**
     * Torna l'ultimo form che è stato mostrato
     *
     * @return ultimo form mostrato
     */

    public static FrmModel getLastShowedForm() {
        return FrmModelController.getLastShownForm();
    }

    /* Imposta il risultato del form indicando da quale form proviene */
    public void setFrmResult(int requestCode, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        // The form id is always attached, even when no data was given, so the caller's
        // onActivityResult can find the callback registered by showForm.
        data.putExtra(KEY_EXTRA_FRMMODEL_FINISH_FROM, mFrmModelController.getFormId(this));
        setResult(requestCode, data);
    }

    @Override
    public void finish() {

        super.finish();

        /* Chiamato sempre ad ogni chiusura del form */
        mFrmModelController.frmDescriptorOnFinish();

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {

            // Definito in initGestureDetector
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }

            // Non ritornare true per non impedire il dispatch alle view figlie
            return super.dispatchTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when dispatch threw. The event is then reported as not handled.
        return false;
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // The first child of the content frame is the inflated layout root. The accent color
            // is applied only when this cast works.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0); // Root Element
            AppGuiCustomization.getInstance().applyAccentColor(rootView);
        } catch (Exception ex) {
            // Nothing
        }
        // The toolbar and drawer are looked up after the content is set, because findViewById
        // needs the inflated views.
        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    @Override
    public void setContentView(View view) {

        // BEGIN - Updating the accent color
        AppGuiCustomization.getInstance().applyAccentColor(view);
        // END - Updating the accent color

        super.setContentView(view);

        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        // BEGIN - Updating the accent color
        AppGuiCustomization.getInstance().applyAccentColor(view);
        // END - Updating the accent color

        super.setContentView(view, params);

        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }


    public void setSecureScreenEnabled(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        }
    }


    public Toolbar getToolbar() {
        return mToolbar;
    }

    public View getRootView() {
        View rootView = null;
        try {
            rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0); // Root Element
        } catch (Exception ex) {
            // Nothing
        }
        return rootView;
    }


    public void setGuiCustomization() {

        AppGuiCustomization mAppGuiCustomization = AppGuiCustomization.getInstance();
        String dialogTitle = getResources().getString(R.string.message_dialog_title);
        // The placeholder resource value "APP_NAME" means the action bar title is used as the
        // dialog title.
        if (dialogTitle.equals("APP_NAME")) {
            mDialogTitle = mAppGuiCustomization.getActionBarTitle();
        } else {
            mDialogTitle = dialogTitle;
        }

        mAppGuiCustomization.applyPrimaryColor(this);
    }


    /**
     * Show Sync data dialog
     */
    public void showSyncDialog() {
        ProgressDialog.showSyncDialog(this);
    }

    /**
     * Show generic waiting dialog
     */
    public void showWaitingDialog() {
        ProgressDialog.showWaitingDialog(this);
    }

    /**
     * Dismiss waiting dialog if showed
     */
    public void dismissWaitingDialog() {
        ProgressDialog.dismissWaitingDialog();
    }


    /**
     * Mostro il form con classe type $classType
     * mantenendo aperto il form corrente.
     *
     * @param classType     classe del Form da mostrare
     */
    public <T extends FrmModel> void showForm(Class<T> classType) {
        showForm(classType, 0, null, true, false, null);
    }

    /**
     * Mostro il form con classe type $classType
     *
     * @param classType     classe del Form da mostrare
     * @param keepCurrent   se false chiudo il form corrente
     */
    public <T extends FrmModel> void showForm(Class<T> classType, boolean keepCurrent) {
        showForm(classType, 0, null, keepCurrent, false, null);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType    classe del Form da mostrare
     * @param keepCurrent  se false chiudo il form corrente
     * @param mainForm     se true il form diventa il form principale
     */

    public <T extends FrmModel> void showForm(Class<T> classType, boolean keepCurrent, boolean mainForm) {
        showForm(classType, 0, null, keepCurrent, mainForm, null);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType    classe del Form da mostrare
     * @param requestCode  request code
     * @param keepCurrent  se false chiudo il form corrente
     * @param mainForm     se true il form diventa il form principale
     */
    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, boolean keepCurrent, boolean mainForm) {
        showForm(classType, requestCode, null, keepCurrent, mainForm, null);
    }

    /**
     * Mostro il form con classe type $classType
     *
     * @param classType    classe del Form da mostrare
     * @param requestCode  request code
     * @param callback     callback chiamata alla chiusura del form
     */

    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, FrmModelResultCallback callback) {
        showForm(classType, requestCode, null, true, false, callback);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType  classe del Form da mostrare
     * @param params     parametri passati al form
     */

    public <T extends FrmModel> void showForm(Class<T> classType, Bundle params) {
        showForm(classType, 0, params, true, false, null);
    }

    /**
     * Mostro il form con classe type $classType
     *
     * @param classType     classe del Form da mostrare
     * @param requestCode
     * @param params        parametri passati al form
     */

    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, Bundle params) {
        showForm(classType, requestCode, params, true, false, null);
    }

    /**
     * Mostro il form con classe type $classType
     *
     * @param classType    classe del Form da mostrare
     * @param requestCode  request code
     * @param params       parametri passati al form
     * @param callback     callback chiamata alla chiusura del form
     */

    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, Bundle params, FrmModelResultCallback callback) {
        showForm(classType, requestCode, params, true, false, callback);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType     classe del Form da mostrare
     * @param requestCode   request code
     * @param params        parametri passati al form
     * @param keepCurrent   se false chiudo il form corrente
     * @param mainForm      se true il form diventa il form principale
     */
    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, Bundle params, boolean keepCurrent, boolean mainForm) {
        showForm(classType, requestCode, params, keepCurrent, mainForm, null);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType     classe del Form da mostrare
     * @param requestCode   request code
     * @param keepCurrent   se false chiudo il form corrente
     * @param mainForm      se true il form diventa il form principale
     * @param callback      callback chiamata alla chiusura del form
     */
    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, boolean keepCurrent, boolean mainForm, FrmModelResultCallback callback) {
        showForm(classType, requestCode, null, keepCurrent, mainForm, callback);
    }


    /**
     * Mostro il form con classe type $classType
     *
     * @param classType     classe del Form da mostrare
     * @param requestCode   request code
     * @param params        parametri passati al form
     * @param keepCurrent   se false chiudo il form corrente
     * @param mainForm      se true il form diventa il form principale
     * @param callback      callback chiamata alla chiusura del form
     */
    public <T extends FrmModel> void showForm(Class<T> classType, int requestCode, Bundle params, boolean keepCurrent, boolean mainForm, FrmModelResultCallback callback) {

        // The callback is stored under the target form's id before the activity starts. A second
        // showForm of the same class replaces the earlier callback under that id.
        String formId = mFrmModelController.getFormId(classType);
        Logger.d(TAG, "FrmModel.showForm " + formId, false);


        mFrmModelController.addResultCallback(formId, callback);

        if (mainForm) {

            mFrmModelController.setMainFormId(formId);

            Logger.d(TAG, "FrmModel.showForm set main form: " + formId);
        }

        /* Start form nuovo */
        Intent i = new Intent(FrmModel.this, classType);

        if (params != null) {
            i.putExtras(params);
        }

        // With the default request code 0 the result still comes back, because
        // startActivityForResult only skips results for negative codes.
        startActivityForResult(i, requestCode);


        // When keepCurrent is false this form finishes right away. Any result from the new form
        // then has no receiver here, but the callback stays registered in the controller by form
        // id.
        if (keepCurrent) {
            mFrmModelController.frmDescriptorShow(classType);
        } else {
            finish();
        }
    }


    public void showToast(int textResourceId) {
        try {
            String text = getResources().getString(textResourceId);
            showToast(text);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }


    public void showToast(String message) {
        // The handler exists only after onCreate. Toasts requested earlier are dropped without any
        // message.
        if (mToastHandler != null) {
            Message msg = mToastHandler.obtainMessage();
            msg.obj = message;
            mToastHandler.sendMessage(msg);
        }
    }


    /**
     * Show dialog
     *
     * @param message
     * @param positiveBtnText
     */
    public void showDialog(String message, String positiveBtnText) {

        showDialog(message, positiveBtnText, null, null, null);
    }


    /**
     * Show dialog
     *
     * @param title
     * @param message
     * @param positiveBtnText
     */
    public void showDialog(String title, String message, String positiveBtnText) {

        showDialog(title, message, positiveBtnText, "", "", 0, 0, null);
    }


    /**
     * Show dialog
     *
     * @param message         message text
     * @param positiveBtnText text of the positive button
     * @param callback        callback
     */
    public void showDialog(String message, String positiveBtnText, MessageDialog.DialogCallback callback) {

        showDialog(message, positiveBtnText, null, null, callback);
    }


    /**
     * Show dialog
     *
     * @param message         message text
     * @param positiveBtnText text of the positive button
     * @param negativeBtnText text of the negative button
     * @param callback        callback
     */
    public void showDialog(String message, String positiveBtnText, String negativeBtnText, MessageDialog.DialogCallback callback) {

        showDialog(message, positiveBtnText, negativeBtnText, null, callback);
    }


    /**
     * Show dialog
     *
     * @param message         message text
     * @param positiveBtnText text of the positive button
     * @param negativeBtnText text of the negative button
     * @param neutralBtnText  text of the neutral button
     * @param callback        callback
     */
    public void showDialog(String message, String positiveBtnText, String negativeBtnText, String neutralBtnText, MessageDialog.DialogCallback callback) {

        showDialog("", message, positiveBtnText, negativeBtnText, neutralBtnText, 0, 0, callback);
    }


    /**
     * Show dialog
     *
     * @param title           dialog title (null or empty for none)
     * @param message         message text
     * @param positiveButton  positive button
     * @param negativeButton  negative button
     * @param neutralButton   neutral button
     * @param dialogType      dialog type
     * @param dialogTitleIcon icon title (0 for none)
     * @param callback        callback
     */
    public void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, int dialogType, int dialogTitleIcon, MessageDialog.DialogCallback callback) {

        // A blank or whitespace-only title becomes null, which means no title.
        if (title == null || title.trim().length() <= 0) {
            title = null;
        }

        MessageDialog.showDialog(this, title, message, positiveButton, negativeButton, neutralButton, dialogType, dialogTitleIcon, callback);
    }


    /**
     * Show input dialog
     *
     * @param hint            hint
     * @param isNumber        if true numeric input
     * @param positiveBtnText text of the positive button
     * @param negativeBtnText text of the negative button
     * @param callback        callback
     */
    public void showInputDialog(String hint, boolean isNumber, String positiveBtnText, String negativeBtnText,
                                MessageDialog.DialogCallback callback) {

        showInputDialog(hint, isNumber, -1, -1, positiveBtnText, negativeBtnText, callback);
    }


    /**
     * Show input dialog
     *
     * @param hint         hint
     * @param isNumber     if true numeric input
     * @param maxDigit     if > 0 set max digit input
     * @param minDigit     if > 0 set min digit input
     * @param okText       ok text of the button
     * @param defaultValue default value of user input
     * @param callback     callback
     */
    public void showInputDialog(String hint, boolean isNumber, int maxDigit, int minDigit, String okText, String defaultValue,
                                MessageDialog.DialogCallback callback) {


        // If mDialogTitle is null or blank, an empty title is passed on.
        String title = mDialogTitle != null && mDialogTitle.trim().length() > 0 ? mDialogTitle : "";

        MessageDialog.showInputDialog(this, title, hint, isNumber, maxDigit, minDigit, okText, defaultValue, callback);
    }

    /**
     * Mostra popup per abilitare Bluetooth
     *
     * @param fineLocation richiede posizione a grana fine, altrimenti quella a grana grossa
     * @param callback     callback
     */
    public void enableBluetooth(boolean fineLocation, FrmModelEnableBluetoothCallback callback) {

        String permission;

        // From Android Q onward fine location is always requested, whatever the fineLocation
        // argument says. The coarse permission is used only below Q when fine location was not
        // asked for.
        if (fineLocation || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        getPermission(permission, new FrmModelRequestPermissionCallback() {

            @Override
            public void onPermissionGranted(int requestCode) {

                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // Error codes given to the callback: 1 means permission denied, 2 means the user
                // did not turn Bluetooth on, and 3 means the device has no adapter.
                // showBluetoothErrorMessage uses the same codes.
                if (adapter == null) {

                    // 3 = Bluetooth non supportato
                    callback.onBluetoothEnableError(3);

                } else if (!adapter.isEnabled()) {

                    FrmModelResultCallback frmModelResultCallback = (resultRequestCode, resultCode, data) -> {
                        if (resultCode == RESULT_OK) {
                            callback.onBluetoothEnabled();
                        } else {
                            // 2 = Bluetooth non attivato
                            callback.onBluetoothEnableError(2);
                        }
                    };

                    // The callback must be registered before the request starts, because
                    // onActivityResult looks it up by this request code.
                    mFrmModelController.addResultCallback(ACTIVITY_REQUEST_CODE_ENABLE_BT_ACTIVITY, frmModelResultCallback);

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, ACTIVITY_REQUEST_CODE_ENABLE_BT_ACTIVITY);

                } else {

                    callback.onBluetoothEnabled();

                }

            }

            @Override
            public void onPermissionDenied(int requestCode) {

                // 1 = permesso negato
                callback.onBluetoothEnableError(1);

            }

        });

    }


    /**
     * Mostra popup con informazioni sull'errore dell'abilitazione del Bluetooth
     *
     * @param bluetoothErrorCode codice di errore
     */
    public void showBluetoothErrorMessage(int bluetoothErrorCode) {

        // Exactly one of the three strings is non-empty for codes 1 to 3. Any other code gives an
        // empty message.
        String permissionDeniedError = bluetoothErrorCode == 1 ? getString(R.string.msgBTPermission) : "";
        String bluetoothOffError = bluetoothErrorCode == 2 ? getString(R.string.msgBTOff) : "";
        String bluetoothUnsupportedError = bluetoothErrorCode == 3 ? getString(R.string.msgBTUnsupported) : "";

        showDialog(permissionDeniedError + bluetoothOffError + bluetoothUnsupportedError, getString(R.string.ok));

    }


    /**
     * Close all activities
     */
    public void closeAllActivities() {

        // An empty Intent is passed in, and setFrmResult adds the form id to it.
        setFrmResult(ACTIVITY_RESULT_CODE_CLOSE_APP, new Intent());

        finish();

    }


    /**
     * Callback from getPermission request
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // The first grant result decides the outcome, even when several permissions were
            // requested together, except that granted selected-photos access also counts as
            // granted. Any exception here, such as an empty result array from a
            // cancelled request, is swallowed, so no callback runs.
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;
            if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permissions[i])
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                }
            }


            // Each callback is looked up by the request code that getPermissions generated. It is
            // removed after it fires once, so a repeated result for the same code is ignored.
            FrmModelRequestPermissionCallback callback = mFrmModelController.getPermissionCallback(requestCode);
            if (callback != null) {
                if (granted) {
                    callback.onPermissionGranted(requestCode);
                    mFrmModelController.removePermissionCallback(requestCode);

                } else {
                    callback.onPermissionDenied(requestCode);
                    mFrmModelController.removePermissionCallback(requestCode);
                }
            }
            // Only the first permission and the combined result are logged.
            String[] permissionList = {"PERMISSION: " + permissions[0], "GRANTED: " + granted};
            AppActionLog.getInstance().addActionLog(AppActionLog.Action.REQUEST_PERMISSION, permissionList);

        } catch (Exception ex) {
            // nothing
        }
    }


    /**
     * Get permission
     **/
    public void getPermission(String permission, FrmModelRequestPermissionCallback callback) {
        String[] permissions = new String[1];
        permissions[0] = permission;
        getPermissions(permissions, callback);
    }


    /**
     * Get permissions
     **/

    public void getPermissions(String[] permissions, FrmModelRequestPermissionCallback callback) {
        // The counter goes up on every call, giving each request its own code. It is never reset
        // while the activity lives, so codes only grow.
        mPermissionRequestCode++;
        mFrmModelController.addPermissionCallback(mPermissionRequestCode, callback);

        // If the permission is already held, the callback is granted straight away. No system
        // dialog appears and the request count is not increased.
        if (App.checkSelfPermission(this, permissions) != PackageManager.PERMISSION_GRANTED) {

            // The explanation dialog appears only when background location is the first permission
            // in the array and the system says a rationale should be shown. Every other case goes
            // straight to the system request.
            if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissions[0]) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                //Alert

                showDialog(getString(R.string.msgLocationPermissionExplanation), getString(R.string.ok), getString(R.string.cancel), new MessageDialog.CompleteDialogCallback() {
                    @Override
                    public void onNegativeButton() {
                        // The callback passed in is called directly here, because no system result
                        // will arrive for this request.
                        callback.onPermissionDenied(mPermissionRequestCode);
                        mFrmModelController.removePermissionCallback(mPermissionRequestCode);
                    }

                    @Override
                    public void onNeutralButton() {
                        callback.onPermissionDenied(mPermissionRequestCode);
                        mFrmModelController.removePermissionCallback(mPermissionRequestCode);
                    }

                    @Override
                    public void onPositiveButton(String value) {
                        // The system request happens only after the user accepts the explanation.
                        // The count is increased only when a real request is sent.
                        ActivityCompat.requestPermissions(FrmModel.this, permissions, mPermissionRequestCode);
                        incPermissionRequestCount(permissions);
                    }
                });

            } else {

                ActivityCompat.requestPermissions(this, permissions, mPermissionRequestCode);
                incPermissionRequestCount(permissions);

            }

        } else {
            // On the granted path the callback is not removed from the controller, unlike the
            // denied paths above.
            callback.onPermissionGranted(mPermissionRequestCode);
        }
    }


    /**
     * Take photo from camera
     *
     * @param frmModelTakeOrPickPhotoCallback callback receive a Bitmap
     **/
    public void takePhoto(FrmModelTakeOrPickPhotoCallback frmModelTakeOrPickPhotoCallback) {
        takePhoto(false, frmModelTakeOrPickPhotoCallback);
    }


    /**
     * Take photo from camera
     *
     * @param frmModelTakeOrPickPhotoCallback callback receive a Bitmap
     **/
    public void takePhoto(boolean front, FrmModelTakeOrPickPhotoCallback frmModelTakeOrPickPhotoCallback) {

        // Per vedere se l'applicazione ha il permesso di utilizzare la fotocamera
        FrmModelRequestPermissionCallback callback = new FrmModelRequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {

                try {
                    final File tempDir = new File(AppResources.getPublicDownloadFolder(), "tmp");
                    tempDir.mkdirs();

                    final String _UID_TMP = "_tmpPhoto.jpg";


                    // File temporaneo in cui la fotocamera salva l'immagine
                    Uri fileUri = null;
                    try {
                        // The timestamp is written in octal only to make the prefix unique. The
                        // fixed suffix is what the cleanup below uses to find these files.
                        File file = File.createTempFile(String.format("%o", System.currentTimeMillis()), _UID_TMP, tempDir);
                        // The camera app writes into this content URI. If file creation fails the
                        // URI stays null, and the capture intent is sent without an output target.
                        fileUri = FileProvider.getUriForFile(FrmModel.this, "com.belsaro.mdc.android.gui.ibmobile.provider", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    if (front) {
                        /* Front facing camera (extra riconosciuti da diverse app fotocamera) */
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                        intent.putExtra("camerafacing", "front");
                        intent.putExtra("previous_mode", "front");
                        intent.putExtra("default_camera", "1");
                        intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");
                    }

                    // take photo
                    final Uri resultPhotoUri = fileUri;
                    FrmModelResultCallback frmModelResultCallback = (resultRequestCode, resultCode, data) -> {

                        if (resultCode == RESULT_OK) {
                            try {

                                // The bitmap is decoded before the cleanup, since the cleanup
                                // deletes the file behind this URI.
                                Bitmap photo = getOrientedBitmap(resultPhotoUri);

                                // CLEAN TMP DIR
                                try {
                                    // Every file ending in the temp suffix is deleted, including
                                    // leftovers from earlier captures. The null directory filter
                                    // means subfolders are not searched.
                                    Iterator<File> iterator = FileUtils.listFiles(tempDir, new IOFileFilter() {
                                        @Override
                                        public boolean accept(File file) {
                                            return file.getName().endsWith(_UID_TMP);
                                        }

                                        @Override
                                        public boolean accept(File dir, String name) {
                                            return accept(new File(dir, name));
                                        }
                                    }, null).iterator();
                                    while (iterator.hasNext()) {
                                        File tmpFile = iterator.next();
                                        FileUtils.deleteQuietly(tmpFile);
                                    }
                                } catch (Exception ex) {
                                    Logger.e("FRM_MODEL", "takePhoto - clean tmp directory ", ex);
                                }

                                if (photo != null) {
                                    if (frmModelTakeOrPickPhotoCallback != null) {
                                        frmModelTakeOrPickPhotoCallback.onPhoto(photo);
                                    }
                                } else {
                                    // A null bitmap means there was no URI or the image could not
                                    // be decoded. The callback is then skipped and only a toast is
                                    // shown.
                                    showToast("Elemento non selezionabile");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    };

                    mFrmModelController.addResultCallback(ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY, frmModelResultCallback);

                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {

            }
        };
        getPermission(Manifest.permission.CAMERA, callback);

    }


    /**
     * Pick photo from gallery
     *
     * @param frmModelTakeOrPickPhotoCallback callback receive a Bitmap
     **/
    public void pickPhoto(FrmModelTakeOrPickPhotoCallback frmModelTakeOrPickPhotoCallback) {

        // Name of Permissions that needed
        ArrayList<String> permissions = new ArrayList<>();

        // Media permissions depend on API level: 34 and up adds user-selected visual access, 33
        // uses the image and video permissions, and older versions use external storage read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        FrmModelRequestPermissionCallback callback = new FrmModelRequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    FrmModelResultCallback frmModelResultCallback = (resultRequestCode, resultCode, data) -> {
                        if (resultCode == RESULT_OK) {
                            // On RESULT_OK the picker is expected to return data with a URI.
                            // getOrientedBitmap returns null for a null URI, which leads to the
                            // toast.
                            Uri imageUri = data.getData();
                            try {
                                Bitmap photo = getOrientedBitmap(imageUri);
                                if (photo != null) {
                                    if (frmModelTakeOrPickPhotoCallback != null) {
                                        frmModelTakeOrPickPhotoCallback.onPhoto(photo);
                                    }
                                } else {
                                    showToast("Elemento non selezionabile");
                                }

                            } catch (IOException e) {
                                showToast("Elemento non selezionabile");
                                e.printStackTrace();
                            }
                        }

                    };

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    mFrmModelController.addResultCallback(ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY, frmModelResultCallback);
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {

            }
        };


        getPermissions(permissions.toArray(new String[]{}), callback);
    }

    public void takeOrPickPhoto(boolean front, FrmModelTakeOrPickPhotoCallback callback) {
        try {

            CustomDialogBuilder builder;

            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter((materialDialog, which, content) -> {
                materialDialog.dismiss();

                // Item ids 100 and 101 connect the two list entries added below to camera and
                // gallery. Keep them matched with the builder ids.
                int id = (int) content.getId();
                if (id == 100) {
                    takePhoto(front, callback);

                } else if (id == 101) {
                    pickPhoto(callback);

                }

            });
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(100)
                    .content(getString(R.string.lblChooseCamera))
                    .icon(R.drawable.ic_camera_grey)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(101)
                    .content(getString(R.string.lblChooseGallery))
                    .icon(R.drawable.ic_image_grey)
                    .backgroundColor(Color.WHITE)
                    .build());

            builder = new CustomDialogBuilder(this);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            builder.setTitle(getString(R.string.lblTitleChooseCameraOrGallery));
            builder.setCancelable(true);

            builder.adapter(adapter, null);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();

        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /* picker di file generico */
    public void pickFile(FrmModelFilePickCallback callback, String[] mimeTypes, boolean allowMultiple) {
        try {
            FrmModelResultCallback frmModelResultCallback = (requestCod, resultCod, result) -> {
                if (resultCod == RESULT_OK) {

                    // A single selection arrives as getData. A multiple selection arrives only as
                    // ClipData. If neither is present, no callback is called.
                    if (result.getData() != null) {
                        Uri uri = result.getData();

                        try {
                            callback.onFilePicked(getTempFile(uri));
                        } catch (IOException e) {
                            e.printStackTrace();

                            showToast("Elemento non selezionabile");
                        }
                        // Multiple selection
                    } else if (result.getClipData() != null) {
                        ClipData mClipData = result.getClipData();
                        ArrayList<File> mInputFiles = new ArrayList<>();
                        // Files that fail to copy are left out, and a toast is shown for each
                        // failure. onFilesPicked still receives the files that worked, and the
                        // list may be empty.
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();

                            boolean success = true;
                            try {
                                mInputFiles.add(getTempFile(uri));
                            } catch (IOException e) {
                                success = false;
                                e.printStackTrace();
                            }

                            if (!success) {
                                showToast("Uno o pi\u00f9 elementi non sono selezionabili");
                            }
                        }
                        callback.onFilesPicked(mInputFiles);
                    }
                }
            };


            Intent getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Read permission is requested so the returned URI can be opened by getTempFile after
            // the result arrives.
            getContentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The wildcard type is required so that EXTRA_MIME_TYPES can narrow the choice to
            // several types at once.
            getContentIntent.setType("*/*");
            getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            if (allowMultiple) {
                getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            mFrmModelController.addResultCallback(ACTIVITY_REQUEST_CODE_PICK_FILE_ACTIVITY, frmModelResultCallback);
            startActivityForResult(getContentIntent, ACTIVITY_REQUEST_CODE_PICK_FILE_ACTIVITY);

        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /* ############################################
     * -  END LIFECYCLE METHODS (INTERNI) -
     * ############################################
     */


    /* ###########################################
     * -   PRIVATE METHODS PER INTERNAL UTILIZZO  -
     * ############################################
     */

    private void setDefaultTitle() {
        // The title is cleared first, so the later setTitle always replaces whatever was shown
        // before.
        setTitle("");
        AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
        String title = appGuiCustomization.getActionBarTitle();
        setTitle(title);
    }


    private void setToolbarAndDrawerLayout() {


        // BEGIN - Customize toolbar elevation height
        try {
            float elevation = getResources().getDimension(R.dimen.app_bar_elevation);
            // A zero elevation still counts, so a zero dimension removes the app bar shadow.
            if (elevation >= 0) {
                AppBarLayout appBar = (AppBarLayout) findViewById(R.id.toolbarlayout);
                final StateListAnimator stateListAnimator = new StateListAnimator();
                stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(appBar, "elevation", elevation));
                appBar.setStateListAnimator(stateListAnimator);
            }
        } catch (Throwable th) {
            // Ignore
        }
        // END - Customize toolbar elevation height



        // BEGIN - TOOLBAR
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // Layouts without a toolbar skip the action bar setup, and getToolbar then returns
            // null.
            if (mToolbar != null) { //per alcuni layout potrei non avere la toolbar

                setSupportActionBar(mToolbar);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // This assumes setSupportActionBar has set an action bar. Any failure is absorbed
                // by the catch.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_home_as_up_indicator);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

        } catch (Throwable th) {
            // Ignore
        }
        // END - TOOLBAR


        // BEGIN - DRAWER LAYOUT E SLIDING
        try {
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (mDrawer != null) { //per alcuni layout potrei non avere il drawer menu
                // The toolbar is passed in so the toggle icon appears on it, which needs the
                // toolbar block above to run first.
                mToggle = new ActionBarDrawerToggleExt(this, mDrawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                mDrawer.addDrawerListener(mToggle);
                mToggle.syncState();

                mToggle.setOnActionBarDrawerToggleListener(new ActionBarDrawerToggleExt.OnActionBarDrawerToggleListener() {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                        Logger.d(TAG, "onDrawerSlide: " + slideOffset);
                        // The offset is saved before updateStatusBarColor, which reads it.
                        mDrawerSlideOffset = slideOffset;
                        updateStatusBarColor();


                        if (mFrmModelDrawerCallback != null) {
                            mFrmModelDrawerCallback.onSlide(drawerView, slideOffset);
                        }
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                        if (mFrmModelDrawerCallback != null) {
                            mFrmModelDrawerCallback.onOpened(drawerView);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                        if (mFrmModelDrawerCallback != null) {
                            mFrmModelDrawerCallback.onClosed(drawerView);
                        }

                    }
                });

                mToggle.setToolbarNavigationClickListener(v -> onToolbarHomeClick());

            }

        } catch (Throwable th) {
            // Ignore
        }
        // END - DRAWER LAYOUT E SLIDING
    }


    private void enableScreenOrientationDetector() {

        try {

            mScreenOrientationDetector = new ScreenOrientationDetector(this) {

                @Override
                public void onScreenOrientationChanged(int screenOrientation) {

                    // The first reading only sets the baseline and does not notify. Later readings
                    // notify only when the value actually changes.
                    if (mLastKnowScreenOrientation <= -1) {

                        mLastKnowScreenOrientation = screenOrientation;

                    } else {

                        if (mLastKnowScreenOrientation != screenOrientation) {

                            mLastKnowScreenOrientation = screenOrientation;

                            Logger.d(TAG, "Orientation changed: " + screenOrientation);

                            // Values from the detector are passed on as they come.
                            // iScreenOrientationLandscape and iScreenOrientationPortrait accept
                            // both Configuration constants and degree values for this reason.
                            FrmModel.this.onScreenOrientationChanged(screenOrientation);
                        }

                    }

                }

            };

            // Any failure to start the detector is only logged. In that case getScreenOrientation
            // stays at -1.
            mScreenOrientationDetector.enable(getWindowManager().getDefaultDisplay());


        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("setOrientationChangeListener error (" + e.getMessage() + ")");
        }

    }

    private void disableScreenOrientationDetector() {

        try {

            // The detector is null if enabling failed, and the catch covers that case.
            mScreenOrientationDetector.disable();


        } catch (Exception e) {
            // Ignore
        }

    }


    private void initGestureDetector() {


        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                if (mGestureDetectorEnabled) {
                    // A fling counts as a swipe only if its horizontal speed is above 6000 px/s
                    // and it travels more than 100 px. For example, a fast 80 px flick does
                    // nothing.
                    if (Math.abs(velocityX) > MIN_VELOCITY_TO_DETECT_SWIPE) {
                        if (downEvent.getX() - moveEvent.getX() > MIN_SENSITY_TO_DETECT_SWIPE) {
                            FrmModel.this.onSwipeRightToLeft();
                        } else if (moveEvent.getX() - downEvent.getX() > MIN_SENSITY_TO_DETECT_SWIPE) {
                            FrmModel.this.onSwipeLeftToRight();
                        }
                    }
                }
                // The fling is never consumed, so child views still receive the touch stream.
                return super.onFling(downEvent, moveEvent, velocityX, velocityY);
            }

        };

        mGestureDetector = new GestureDetector(this, simpleOnGestureListener);
        // The detector starts enabled on every onCreate, whatever state it had before.
        mGestureDetectorEnabled = true;
    }


    protected void onSwipeLeftToRight() {
    }


    protected void onSwipeRightToLeft() {
    }


    private void setViewAsPopup(int screenPadding) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Window window = super.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();


        // The padding is taken once from the full size, not from each side. For example, on a
        // 1080x1920 screen with padding 100 the window becomes 980x1820.
        layoutParams.height = height - screenPadding;
        layoutParams.width = width - screenPadding;

        // Make the background discolored
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;

        window.setAttributes(layoutParams);
    }


    public String getFileName(Uri uri) {
        String result = null;
        // For content URIs the display name from the provider is preferred. Other URIs fall back
        // to the last part of the path.
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }


    private void incPermissionRequestCount(String[] permissions) {
        for (String key : permissions) {
            if (mPermissionRequestCount.containsKey(key)) {
                // Requests are counted per permission name, starting at 1 for each new name.
                mPermissionRequestCount.put(key, mPermissionRequestCount.get(key) + 1);
            } else {
                mPermissionRequestCount.put(key, 1);
            }
        }
    }

    private File getTempFile(Uri uri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        byte[] buffer = new byte[1024];
        int read;

        // Solo il nome del file, per restare dentro la cache dir
        File tempImage = new File(getCacheDir(), new File(getFileName(uri)).getName());

        OutputStream outputStream = new FileOutputStream(tempImage);

        // The content is copied in 1 KB chunks until the end of the stream. The input stream is
        // not closed here.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }

        outputStream.flush();

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempImage;
    }

    private Bitmap getOrientedBitmap(Uri imageUri) throws IOException {
        // Controllo se la foto contiene metadati di orientamento
        if (imageUri == null) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            // Faccio uno stream dell'immagine
            InputStream stream = getContentResolver().openInputStream(imageUri);
            // Trasformo lo stream in bitmap
            bitmap = BitmapFactory.decodeStream(stream);

            stream.close();

            ExifInterface exif = new ExifInterface(getTempFile(imageUri));
            // Ottengo l'orientamento dai metadati
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Se l'orientamento non era quello normale raddrizzo l'immagine
            if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                return BitmapUtils.rotateBmp(bitmap, 180);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                return BitmapUtils.rotateBmp(bitmap, 90);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                return BitmapUtils.rotateBmp(bitmap, 270);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }


        return bitmap;
    }


    private void disableScreenCapture() {
    }

    private void checkIfDeviceRooted() {
    }

    /* ############################################
     * -   END PRIVATE METHODS PER INTERNAL UTILIZZO -
     * ############################################
     */


}
