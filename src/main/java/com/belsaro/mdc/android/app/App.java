/*
 * Serves as the process-wide Application object. onCreate stores the single instance in a static
 * field, registers it as a process lifecycle observer and initializes defaults and logging. The
 * heavier startup waits until the splash screen calls startup(), which prepares status and the
 * database and then runs init() to configure the HTTP client, logging, topics, login, the debug
 * database, the download folder, server registration, the background scheduler and a connectivity
 * receiver. shutDown() stops most of those services again. Foreground and background transitions
 * of the whole process are forwarded to the last shown form, and the instance also keeps app-wide
 * flags, questionnaire ids and helper methods.
 */
package com.belsaro.mdc.android.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.debugdb.DebugDB;
import com.belsaro.mdc.android.advancedfeatures.analytics.FacebookAnalyticsManager;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.messaging.FrBaseRegistration;
import com.belsaro.mdc.android.messaging.FrBaseTopics;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.receivers.NetworkChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * The App class contains a static reference to itself and is responsible for performing "start ups" and "shut downs"
 * that are independent of the Activity life cycle
 * Is the real Main APP
 */
public class App extends Application implements AppConfig.ParamsKeys, DefaultLifecycleObserver {

    private static final String TAG = "APP";
    /**
     * Assigned in onCreate, so getInstance() returns null before the Application has been created.
     */
    private static App instance;

    /**
     * Lazily built cache for getSharedPreferencesInstance(); it stays null until a creation
     * attempt succeeds.
     */
    private static SharedPreferences sharedPreferencesInstance;

    /**
     * -1 means no external questionnaire id is set; resetExternalIdq restores this value.
     */
    private int mExternalIdq = -1;
    /**
     * Becomes true only at the end of startup() and is cleared by onCreate, shutDown and
     * onTerminate.
     */
    private boolean mImRunning = false;
    private boolean mRequiredAdminAccess = false;
    /**
     * Used both as a single value (the setter clears it first) and as a growing collection; add
     * accepts duplicates and remove drops only the first matching entry.
     */
    private ArrayList <Integer> mForceReopenQuestionnaireIdq; //Questionario su cui forzare l'initial state edit



    public App(){
    }

    public static App getInstance() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG,"APP - onCreate");
        /* ProcessLifecycleOwner is a class that lets us listen to life cycle
         * changes of the entire app Process instead of a single activity or fragment.
         * (specifically onCreate, onStart and onResume for foreground transitions and
         * onPause, onStop and onDestroy for background transitions) */
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // onCreate does not call init(); the full startup sequence waits until startup() is called
        // from the splash screen.
        App.instance = this;
        mImRunning = false;
        mForceReopenQuestionnaireIdq = new ArrayList();
        AppDefault.init();
        Logger.init(instance);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Logger.d(TAG,"Foreground");
        // Only the most recently shown form is notified, and nothing happens if no form has been
        // shown yet.
        FrmModel lastShowedForm = FrmModel.getLastShowedForm();
        if(lastShowedForm != null){
            lastShowedForm.onAppResume();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        Logger.d(TAG,"Background");
        FrmModel lastShowedForm = FrmModel.getLastShowedForm();
        if(lastShowedForm != null){
            lastShowedForm.onAppPause();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so real devices rely on
        // shutDown() to reset the running flag.
        super.onTerminate();
        mImRunning = false;
        Logger.d(TAG,"APP - onTerminate");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    //*******************************/
    //**** APP INIT SECTION     ****/
    //*****************************/

    private void init(){
        //----- Retrive downloaded config params -----
        AppConfig params = AppConfig.getInstance();
        // init() reads every setting from AppConfig, so the configuration must already be loaded
        // when startup() runs.
        Logger.d(TAG, "DB LAST UPDATED: " + AppConfig.getInstance().getStringValue("serverlastupdated"));
        // The first two timeouts come from config, while the third argument is fixed at 10*1000 =
        // 10000.
        MdcHttpClient.setParams(params.getLongValue("serverconnectiontimeoutms"), params.getLongValue("serverreadtimeoutms"), 10*1000);

        //Inizializza facebook sdk
        FacebookAnalyticsManager.getInstance();

        //----- Enable/disable log messages sent  to the server
        Logger.setRemoteLogEnabled(params.getBooleanValue("remotelogenabled"));

        //GulliverLib enable log/debug mode
        GulliverLib.enableLog(false);
        GulliverLib.enableDebug(false);

		/*----- Unsubscribe from all old topics -----*/
        for(String topic: FrBaseTopics.INTERNAL_TOPICS)
            FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.INTERNAL, topic);

        //-------- Init login system ----------
        AppLogin login = AppLogin.getInstance();
        // Login must be initialized before its connection and user params are read below for the
        // log and debug extras.
        login.init();

        //Add login extra params to log
        Logger.addString("SERVER_URL", login.getConnectionParams().getServerBaseUrl());
        Logger.addString("SERVER_USER", login.getUserParams().getServerUser());


        //----- Active debug db server -----
        //Command db init
        DebugDB.init(instance, "debugserver.example", 80);
        //Extra debug db param
        DebugDB.addExtra("SERVER_URL", login.getConnectionParams().getServerBaseUrl());
        DebugDB.addExtra("SERVER_USER", login.getUserParams().getServerUser());
        Logger.d(TAG, "DebugDB Library version: " + DebugDB.getLibraryVersion());

        /*----- Reset Sync log -----*/
        AppSyncLog appSyncLog = AppSyncLog.getInstance();
        // The sync log is emptied on every init, so entries from a previous run are not kept.
        appSyncLog.clear();

        //----- Create the directory in which contains downloaded files -----
        File downloadFolder = new File(AppResources.getDownloadFolder()+"/");
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        if(!downloadFolder.exists())
            downloadFolder.mkdirs();

        /*----- Register to server -----*/
        FrBaseRegistration.getInstance(instance).startRegistration();


        //-------- Start background scheduler ----------
        AppBackgroundScheduler.getInstance().start();

        //-------- Register coonectivity chaged receiver ----------
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts are registered at runtime with the app context; each init() call
        // registers a new NetworkChangeReceiver instance.
        App.getInstance().registerReceiver(new NetworkChangeReceiver(), filter);

    }



    public void startup(FrmStartSplash caller){
        Logger.d(TAG, "App.startup, already running: " + imRunning());
        // Disabling http.keepAlive stops HttpURLConnection from reusing pooled connections between
        // requests.
        System.setProperty("http.keepAlive", "false");
        AppStatus.init();

        //Init Database
        AppDb.getInstance();

        // The database is opened before init() runs, and mImRunning is set only after init()
        // returns, so an exception in init leaves it false.
        init();
        mImRunning = true;
    }

    /**
     * Encrypts the database, closes any waiting dialog and then repeats init(); unlike startup(),
     * it leaves mImRunning unchanged.
     */
    private void initAfterEncrypt(){
        //Encrypt Database
        AppDb.getInstance().encrypt();
        ProgressDialog.dismissWaitingDialog(); //If loading dialog active, dismiss it
        init();
    }


    public void shutDown(){
        // Each service is stopped in its own try block, so a failure in one step does not skip the
        // later ones.
        Logger.d(TAG, "App.shutDown");
        try{
            AppDb.getInstance().close();
        }catch(Exception e){//No log
        }

        try{
            /* Stop tracker only if background restart config option is false */
            if(!LocationParams.getInstance().getBackground())
                AppLocation.getInstance().stopLocationTracker();
        }catch(Exception e){//No log
        }

        try{
            FrBaseRegistration.getInstance(instance).stopRegistration();
        }catch(Exception e){//No log
        }

        try{
            AppBeacon appBeacon = AppBeacon.getInstance();
            // Beacon discovery keeps running when it is required in the background.
            if(!appBeacon.isRequiredRunInBackground()){
                appBeacon.stopDiscovering();
            }
        }catch(Exception e){//No log
        }

        try{
            DebugDB.shutDown();
        }catch(Exception e){//No log
        }

        try{
            AppBackgroundScheduler.getInstance().stop();
        }catch(Exception e){//No log
        }

        // Reached even when every step above failed, because all of their exceptions are
        // swallowed.
        mImRunning = false;
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.e("App.onLowMemory");

    }



    //******************************************/
    //**** APP GLOBAL    VARIABLES (METHODS) ****/
    //******************************************/

    public boolean imRunning(){
        return mImRunning;
    }

    public boolean isRequiredAdminAccess() {
        return mRequiredAdminAccess;
    }
    public void setRequiredAdminAccess(boolean isRequiredAdminAccess) {
        mRequiredAdminAccess = isRequiredAdminAccess;
    }

        //*******************************/
    //**** HANDLE EXTERNAL IDQ    ****/
    //*****************************/

    public int getExternalIdq() {
        return mExternalIdq;
    }
    public void setExternalIdq(int idq) {
        this.mExternalIdq = idq;
    }
    public void resetExternalIdq() {
        // -1 is the same "none" value that mExternalIdq starts with.
        this.mExternalIdq = -1;
    }

    //*******************************/
    //**** HANDLE FORCE REOPEN Q ****/
    //*****************************/

    public void setForceReopenQuestionnaireIdq(int forceReopenQuestionnaireIdq) {
        // Replaces the whole list, so afterwards the given id is the only entry.
        mForceReopenQuestionnaireIdq.clear();
        this.mForceReopenQuestionnaireIdq.add(forceReopenQuestionnaireIdq);
    }
    public int getForceReopenQuestionnaireIdq() {
        // Returns the first entry or -1 when the list is empty; for example, after add(5) and
        // add(7) it returns 5.
        return (mForceReopenQuestionnaireIdq.size() > 0)  ? mForceReopenQuestionnaireIdq.get(0) : -1;
    }
    public void addForceReopenQuestionnaireIdq(int forceReopenQuestionnaireIdq) {
        this.mForceReopenQuestionnaireIdq.add(forceReopenQuestionnaireIdq);
    }
    public void removeForceReopenQuestionnaireIdq(int forceReopenQuestionnaireIdq) {
        // Integer.valueOf selects remove(Object) instead of remove(int index), so remove(3)
        // deletes the value 3 rather than the element at position 3.
        this.mForceReopenQuestionnaireIdq.remove( Integer.valueOf(forceReopenQuestionnaireIdq));
    }
    public boolean isForceReopenQuestionnaireIdq(int idq) {
        return mForceReopenQuestionnaireIdq.contains(idq);
    }


    //******************************************/
    //**** APP GLOBAL  UTILITY    METHODS   ****/
    //******************************************/

    public boolean isNetworkAvailable(){
        // Any exception from the status lookup is reported as no network.
        try{
            // 0 means no connection
            return NetworkUtil.getConnectivityStatus(instance) != 0;
        } catch (Exception e) {
            return false;
        }
    }


    public boolean fileExists(String filename){
        // getFileStreamPath resolves the name inside the app's private files directory, so only
        // files stored there are found.
        File file = getFileStreamPath(filename);
        return (file != null && file.exists());
    }


    public static int checkSelfPermission(Context context, String[] permissions){
        // Returns GRANTED only when every permission is granted and stops at the first denied one;
        // an empty array yields GRANTED. For example, {CAMERA granted, LOCATION denied} gives
        // DENIED.
        int result = PackageManager.PERMISSION_GRANTED;
        for(String permission : permissions){
            if(checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                result = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        return result;
    }
    public static int checkSelfPermission(Context context, String permission){
        return ActivityCompat.checkSelfPermission(context, permission);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and writes it to the debug log before returning it.
     */
    public String getDeviceIdAsString() {
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(TAG, "getDeviceId: " + deviceId);
        return deviceId;
    }



    //*********************************************************/
    //**** M E T H O D S   F O R   U S E R   D E F A U L T ****/
    //*********************************************************/

    public static SharedPreferences getSharedPreferencesInstance(){
        // The preferences object is built once and then reused for every later call;
        // App.getInstance() must already be set.
        if(sharedPreferencesInstance != null) return sharedPreferencesInstance;
        try{
            // Below API 23 a plain private preferences file is used; from API 23 on, the same file
            // name is opened as EncryptedSharedPreferences, with keys and values encrypted under a
            // master key kept in the Android Keystore.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                sharedPreferencesInstance = App.getInstance().getApplicationContext().getSharedPreferences("com.belsaro.mdc.android.gui.ibmobile.data", Context.MODE_PRIVATE);
            } else {
                KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
                // getOrCreate reuses the AES256-GCM master key if it already exists and creates it
                // otherwise.
                String mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
                sharedPreferencesInstance = EncryptedSharedPreferences.create(
                        "com.belsaro.mdc.android.gui.ibmobile.data",
                        mainKeyAlias,
                        App.getInstance().getApplicationContext(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            }
            return sharedPreferencesInstance;
        }catch (GeneralSecurityException | IOException e){
            e.printStackTrace();
            return null;
        }
    }

}
