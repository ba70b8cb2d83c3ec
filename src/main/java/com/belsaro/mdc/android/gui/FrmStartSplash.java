package com.belsaro.mdc.android.gui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.OpenSchemeEvent;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.js.JSMCache;

import org.greenrobot.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splash form that reads launch parameters from a scheme URI or from intent extras, runs App
 * startup after a short delay, checks Google Play Services and then opens the first form. When the
 * activity is not the task root it only forwards the URI and finishes.
 */
public class FrmStartSplash extends FrmModel implements View.OnClickListener {

    private static final String TAG = "FRM_START_SPLASH";

    /**
     * Request code handed to the Play Services error dialog. The dialog's result is never read,
     * because dismissing it always closes the app.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final int STARTUP_DELAY = 500; // in ms

    private LinearLayout llSplashImage = null;
    /**
     * Set to true only when App startup returns without an exception. startFirstActivity reads it
     * to choose between opening a form and showing a toast.
     */
    private boolean mAppIsInit = false;


    /**
     * The title feature and fullscreen flag are set before super.onCreate and setContentView,
     * because requestWindowFeature must come before any content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Logger.d(TAG, "onCreate");

        // call super
        super.onCreate(savedInstanceState);

        // if this activity is not the task root, close it without starting the app again
        if (!isTaskRoot()) {
            // a scheme URI sent to the running app goes to its open questionnaire (FrmMdcApp takes it when it resumes)
            if (getIntent().getData() != null) EventBus.getDefault().postSticky(new OpenSchemeEvent(getIntent().getData()));
            // finish current activity and exit
            finish();
            return;
        }

        // read external params
        if (readExternalParams()) {

            // Cleared before startup is scheduled, so a failed startup leaves it false.
            mAppIsInit = false;

            // set content layout
            setContentView(R.layout.frm_start_splash);

            // hide action bar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();

            // retrieve app gui customization
            AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();

            // set link to objects view
            llSplashImage = (LinearLayout) findViewById(R.id.llSplashImage);

            // configure splash access to image or progressbar
            LinearLayout llSplashProgress = (LinearLayout) findViewById(R.id.llSplashProgress);
            // The image is hidden, yet showPermissionRequiredMessage still uses it as the Snackbar
            // anchor. A GONE view keeps its parent, and the Snackbar finds its container from that
            // parent.
            llSplashImage.setVisibility(View.GONE);
            llSplashProgress.setVisibility(View.VISIBLE);

            // apply color customization
            appGuiCustomization.applyAccentColor(llSplashProgress);

            // start all app stuffs
            new MHandler() {
                // init runs STARTUP_DELAY (500 ms) later, so onCreate returns and the splash
                // layout can be shown before startup work begins.
                @Override
                public void handleMessage(Message msg) {
                    // service initialize
                    init();
                }
            }.sendEmptyMessageDelayed(0, STARTUP_DELAY);

        } else {
            // show message und close app
            showDialog("Input params error", getResources().getString(R.string.ok), new MessageDialog.CompleteDialogCallback() {
                // Only the positive button finishes the activity. App.shutDown is not called here,
                // because startup never ran on this path.
                @Override
                public void onPositiveButton(String textEntered) {
                    // close application
                    finish();
                }
                @Override
                public void onNegativeButton() { /* nothing to do*/ }
                @Override
                public void onNeutralButton() {  /* nothing to do*/ }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initAndCheckStart() {
        // init app
        initApp();

        // check and start app
        checkAndStartApp();
    }

    /**
     * Startup must run before checkAndStartApp, because startFirstActivity decides on mAppIsInit.
     */
    private void init() {

        // init app
        initApp();

        // check and start app
        checkAndStartApp();
    }

    /**
     * Run app startup
     */
    private void initApp() {
        // A failing startup is only logged. The flow still continues, and startFirstActivity then
        // shows a toast instead of a form.
        try {
            App.getInstance().startup(this);
            mAppIsInit = true;
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Check and start app
     */
    private void checkAndStartApp() {

        // an handler to execute out of scope
        new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                // check location permission
                getPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new FrmModelRequestPermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // check Google Play Service
                        if (checkPlayServices()) {
                            // sync and start first activity
                            syncIfGuestOnlyAndStartFirstActivity();
                        }
                    }
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        // show message und close app
                        showPermissionRequiredMessage();
                    }
                });
            }
        };

        // check Google Play Service
        if (checkPlayServices()) {
            // sync and start first activity
            syncIfGuestOnlyAndStartFirstActivity();
        }
    }

    /**
     * Show message with permission required und close app
     */
    private void showPermissionRequiredMessage() {

        // The app closes as soon as the Snackbar is dismissed for any reason: timeout after
        // LENGTH_SHORT, swipe or replacement.
        Snackbar snackbar = Snackbar.make(llSplashImage, "Autorizzare l'app per procedere", Snackbar.LENGTH_SHORT);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                //see Snackbar.Callback docs for event details
                super.onDismissed(snackbar, event);
                // close app
                closeApp();
            }
        });
        snackbar.show();
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. On any other result the app is closed, at
     * once for an unresolvable error or when the user dismisses the resolution dialog, whatever
     * the dialog's outcome. Callers must stop when it returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.setOnDismissListener(dialog -> closeApp());
                errorDialog.show();
            } else {
                // play services not available and not resolvable error
                closeApp();
            }
            return false;
        }
        return true;
    }

    private void showMessageAndCloseApp(String message) {
        showDialog(message, getResources().getString(R.string.ok), new MessageDialog.DialogCallback() {
            @Override
            public void onPositiveButton(String textEntered) {
                closeApp();
            }
        });
    }


    /**
     * Only opens the first form. No sync happens here.
     */
    private void syncIfGuestOnlyAndStartFirstActivity() {
        startFirstActivity();
    }

    /**
     * App.shutDown runs before finish, so app services are stopped while this activity still
     * exists.
     */
    private void closeApp() {
        App.getInstance().shutDown();
        finish();
    }

    /**
     * Start first activity
     */
    private void startFirstActivity() {
        if (mAppIsInit) {
            AppConfig appConfig = AppConfig.getInstance();
            // The "guicustomenableappbar" config flag selects the first form: FrmMdcApp when true,
            // FrmDataCollectionChoice otherwise.
            if (appConfig.getBooleanValue("guicustomenableappbar")) {
                showForm(FrmMdcApp.class, false, true);
            } else {
                showForm(FrmDataCollectionChoice.class, false, true);
            }
        } else {
            // show message
            showToast("Unable to start application.");
        }
    }

    private Map<String, String> getUrlParams(String uri) {
        Map<String, String> urlParams = new LinkedHashMap<>();
        try {
            // extract all parameters
            uri = uri.substring(uri.indexOf("?") + 1);
            // extract variables
            String[] variables = uri.split("&");
            for (String variable : variables) {
                int pos_equal = variable.indexOf("=");
                String var = variable.substring(0, pos_equal);
                String value = variable.substring(pos_equal + 1);
                urlParams.put(URLDecoder.decode(var, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return urlParams;
    }

    private String getUrlCommand(String uri) {
        String data = "";
        try {
            // command is between the last "/" and the "?"
            int start = uri.lastIndexOf("/");
            int end = uri.indexOf("?");
            data = uri.substring(start+1, end);
        } catch (Exception e) {
            Logger.e(e);
        }
        return data;
    }


    /**
     * Read external params from calling intent.
     */
    private boolean readExternalParams() {
        boolean isSuccess = true;
        Intent intent = getIntent();

        // check if the launcher intent scheme is open by external application, and this case parsing params else reading external params in old mode
        boolean isParsedLauncherIntentScheme = false;
        try {
            String appScheme = StringUtils.trim(intent.getScheme());
            String mdcScheme = getResources().getString(R.string.intentFilterScheme);
            // The flag is set before the URI is parsed, so a parse error also skips the extras
            // path.
            if (appScheme.equalsIgnoreCase(mdcScheme)) {
                // indicate that the launcher intent scheme is managed to avoid parsing extra params
                isParsedLauncherIntentScheme = true;

                // retrieve url string
                String urlString = StringUtils.trim(intent.getDataString());
                // get url command
                String urlCommand = getUrlCommand(urlString);
                // get url params
                Map<String, String> params = getUrlParams(urlString);
                Logger.d(TAG,"readExternalParams: commad=" + urlCommand);
                Logger.d(TAG,"readExternalParams: params=" + params.keySet());

                // ################
                // command: "open"
                // ################
                if (urlCommand.equalsIgnoreCase("open")) {
                    // extract and set idq in app singleton
                    String idq = StringUtils.trim(params.get("idq"));
                    // -1 is passed as the fallback argument when converting idq.
                    App.getInstance().setExternalIdq(NumberUtils.convertStringToInteger(idq, -1));
                    // extract and save all params to global cache (add prefix "EXTAPP_" + key)
                    for (String key : params.keySet()) {
                        // The comparison ignores case, so "IDQ" is kept out of the cache as well.
                        // Example: "name=x" is stored as EXTAPP_NAME = "x".
                        if (!key.equalsIgnoreCase("idq")) {
                            // get key to save to cache (add prefix "EXTAPP_" to key and put to uppercase)
                            String cacheKey = "EXTAPP_" + key.toUpperCase();
                            // add key to global cache as string value
                            JSMCache.setValue(JSMCache.Scope.GLOBAL, cacheKey, params.get(key));
                        }
                    }
                }

                // ################
                // command: "login"
                // ################
                else if (urlCommand.equalsIgnoreCase("login")) {

                    // get username and password
                    String username = StringUtils.trim(params.get("username"));
                    String password = StringUtils.trim(params.get("password"));

                    // check username and password
                    if (username.isEmpty() || password.isEmpty()) {
                        // Nothing else from the URI is stored in this case, not even idq.
                        isSuccess = false;

                    } else {
                        // set external login params
                        AppLogin.getInstance().setExternalLoginParams(username, password, 0);
                        // extract and set idq in app singleton
                        String idq = StringUtils.trim(params.get("idq"));
                        App.getInstance().setExternalIdq(NumberUtils.convertStringToInteger(idq, -1));
                        // extract and save all params to global cache (add prefix "EXTAPP_" + key)
                        for (String key : params.keySet()) {
                            // Credentials are excluded, so they never reach the global cache.
                            if (!key.equalsIgnoreCase("idq") && !key.equalsIgnoreCase("username") && !key.equalsIgnoreCase("password")) {
                                // get key to save to cache (add prefix "EXTAPP_" to key and put to uppercase)
                                String cacheKey = "EXTAPP_" + key.toUpperCase();
                                // add key to global cache as string value
                                JSMCache.setValue(JSMCache.Scope.GLOBAL, cacheKey, params.get(key));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        if (!isParsedLauncherIntentScheme) {
            // IDQ  //
            try {
                // "mdcintentidq" takes precedence. "EXT_IDQ" is read only when the first is empty.
                String string = StringUtils.trim(intent.getStringExtra("mdcintentidq"));
                if (string.isEmpty()) {
                    string = StringUtils.trim(intent.getStringExtra("EXT_IDQ"));
                }
                App.getInstance().setExternalIdq(NumberUtils.convertStringToInteger(string, -1));
                Logger.d(TAG,"readExternalParams Idq: " + string);
            } catch (Exception e) {
                Logger.e(e);
            }

            // CREDENTIALS  //
            try {
                String user = StringUtils.trim(intent.getStringExtra("mdcintentextrauser"));
                String pwd = StringUtils.trim(intent.getStringExtra("mdcintentextrapwd"));
                // Defaults to 0 when the extra is absent.
                int sessionTimeout = intent.getIntExtra("mdcintentextratimeout", 0);
                AppLogin.getInstance().setExternalLoginParams(user, pwd, sessionTimeout);
                // The password is logged as stars of the same length; "abc" is logged as "***".
                Logger.d(TAG, "readExternalParams user:" + user + ", pwd:" + StringUtils.getStringOf('*', pwd.length()) + ", sessionTimeout:" + sessionTimeout);
            } catch (Exception e) {
                Logger.e(e);
            }

            // EXTERNAL PARAMS  //
            try {
                // read EXTERNAL PARAMS from intent
                String param1 = StringUtils.trim(intent.getStringExtra("PARAM1"));
                // Each PARAMn has its own try, so a failure on one does not skip the others.
                JSMCache.setValue(JSMCache.Scope.GLOBAL, "EXTAPP_PARAM1", param1);
                Logger.d(TAG, "Setting external PARAM1 in global cache EXTAPP_PARAM1: " + param1);
            } catch (Exception e) {
                Logger.e(e);
            }
            try {
                // read EXTERNAL PARAMS from intent
                String param2 = StringUtils.trim(intent.getStringExtra("PARAM2"));
                JSMCache.setValue(JSMCache.Scope.GLOBAL, "EXTAPP_PARAM2", param2);
                Logger.d(TAG, "Setting external PARAM2in global cache EXTAPP_PARAM2: " + param2);

            } catch (Exception e) {
                Logger.e(e);
            }
            try {
                // read EXTERNAL PARAMS from intent
                String param3 = StringUtils.trim(intent.getStringExtra("PARAM3"));
                JSMCache.setValue(JSMCache.Scope.GLOBAL, "EXTAPP_PARAM3", param3);
                Logger.d(TAG, "Setting external PARAM3 in global cache EXTAPP_PARAM3: " + param3);
            } catch (Exception e) {
                Logger.e(e);
            }

            // EXTERNAL GLOBAL CACHE  //
            try {
                // read EXTERNAL PARAMS from intent
                HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("EXTAPP_GLOBALCACHE");
                if (map != null) {
                    // we have global cache to set
                    for (String key : map.keySet()) {
                        // get param name and value
                        String value = StringUtils.trim(map.get(key));

                        // save param value in global cache
                        JSMCache.setValue(JSMCache.Scope.GLOBAL, key, value);
                        Logger.d(TAG, "Setting external " + key + " in global cache " + key + ": " + value);
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            // CHECK ADMIN ACCESS  //
            try {
                // read admin access from intent
                boolean requiredAdminAccess = intent.getBooleanExtra("mdcintentextraadminaccess", false);

                // set required admin access in app
                App.getInstance().setRequiredAdminAccess(requiredAdminAccess);

                Logger.d(TAG, "Setting external admin access to: " + requiredAdminAccess);
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        return isSuccess;
    }


    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returning true also swallows the back key, so the splash cannot be left by a key press while
     * startup runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume all key events
        return true;
    }
}
