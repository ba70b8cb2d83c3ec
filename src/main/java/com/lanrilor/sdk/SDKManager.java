/*
 * Wraps a bound Android service in the anchor app behind a process-wide singleton and turns its
 * integer, string and JSON replies into Java values or LanriLorSDKException. init stores the
 * Context, binds through connect(), creates the instance and sets up logging. Most instance calls
 * first run connect(), which returns at once while a proxy is held and otherwise binds again and,
 * off the main thread, waits on a latch that onServiceConnected releases. All state is static: the
 * context, the service proxy, the service's API version used to gate newer calls, and a default
 * SharedPreferences entry with the enrolled anchor package, which getBindingPackageName reads
 * first on the next bind. A few static methods instead launch the anchor app's login activity by
 * intent and report a SsoSessionReturnCode.
 */
package com.lanrilor.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.logger.AWLog;
import com.lanrilor.sdk.profile.AnalyticsEventQueue;
import com.lanrilor.sdk.profile.AnchorAppStatus;
import com.lanrilor.sdk.profile.ApplicationProfile;
import com.lanrilor.sdk.profile.IBaseConfiguration;
import com.lanrilor.sdk.profile.IntegratedAuthenticationProfile;
import com.lanrilor.sdk.profile.LoggingProfile;
import com.lanrilor.sdk.profile.PasscodePolicy;
import com.lanrilor.sdk.profile.RestrictionPolicy;
import com.lanrilor.sdk.shareddevice.CheckoutResponse;
import com.lanrilor.sdk.shareddevice.SharedDeviceStatus;
import com.lanrilor.util.AppSignatureUtility;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is static, so all SDKManager references share one binding and one version. The
 * single instance only gives callers a handle for the instance API and holds no data of its own.
 */
public final class SDKManager {
    /**
     * Package chosen by getBindingPackageName on each bind attempt in connect().
     * onServiceConnected writes it to preferences when the service reports the device enrolled.
     */
    private static String sBindingPackageName = null;
    /**
     * API version reported by the service when it connected; 0 before any connection and after
     * onServiceConnected's counterpart clears it. Methods compare it with thresholds 2, 5, 6 and 7
     * to refuse or skip calls the bound anchor app does not offer.
     */
    private static int sVersion = 0;
    /**
     * Created only while both sContext and sService are set, by getInstance or
     * getLanriLorSDKServiceInstance; deinit clears it.
     */
    private static SDKManager sInstance = null;
    private static final String TAG = "SDKManager";
    /**
     * Used for preferences, package lookups, bindService and unbindService. Whatever Context is
     * passed to init stays referenced here until deinit.
     */
    private static Context sContext = null;
    /**
     * Package-private so the test init and code in this package can install or read the proxy
     * directly. A null value is what makes connect() bind again.
     */
    static ILanriLorSDKService sService = null;
    /**
     * Replaced with a new latch on each bind attempt and counted down once by onServiceConnected.
     */
    private static CountDownLatch mLatch = null;
    /**
     * Request codes for startActivityForResult, public so a caller's onActivityResult can tell
     * results apart. validateSSOSession uses LOGIN_PASSCODE_REQUEST and startActivityResolver uses
     * VALIDATE_AUTHENTICATION_REQUEST.
     */
    public static final int SET_PASSCODE_REQUEST = 10;
    public static final int SSO_AUTHENTICATION_REQUEST = 11;
    public static final int LOGIN_PASSCODE_REQUEST = 12;
    public static final int VALIDATE_AUTHENTICATION_REQUEST = 13;
    /**
     * The action and extra keys below form the intent sent to the anchor app's login activity, so
     * renaming one here changes what the receiving activity is given.
     */
    private static final String DISPLAY_SSO_LOGIN_ACTIVITY = "com.lanrilor.workspace.sso.ui.SSOLoginActivity.action.DISPLAY_SSO_LOGIN_ACTIVITY";
    private static final String FROM_SDK = "from_SDK";
    private static final String DIALOG_TYPE = "dialog_type";
    /**
     * Values for the dialog_type extra: validateSSOSession and validateSSOAuthentication send
     * DIALOG_SDK_AUTHENTICATION, endSSOSessionAndPromptPasscod sends DIALOG_ENDSSO_LOGIN_PASSCODE.
     */
    private static final int DIALOG_ENDSSO_LOGIN_PASSCODE = 12;
    private static final int DIALOG_SDK_AUTHENTICATION = 20;
    private static final String REQUIRED_AUTHENTICATION_TYPE = "authenticationType";
    private static final String FROM_PACKAGE = "PackageName";
    private static final String VALIDATE_CREDENTIALS = "validateCredentialsOnly";
    /**
     * Signature strings passed to AppSignatureUtility.isAnchorAppAllowed in getBindingPackageName.
     * A candidate package is used for binding only when that check accepts it against this list.
     */
    private static final String[] ANCHOR_APP_SIGNATURES = {"MIICUTCCAbqgAwIBAgIES2IHpTANBgkqhkiG9w0BAQUFADBtMRAwDgYDVQQGEwdVbmtub3duMRAwDgYDVQQIEwdVbmtub3duMRAwDgYDVQQHEwdVbmtub3duMREwDwYDVQQKEwhBaXJXYXRjaDEQMA4GA1UECxMHVW5rbm93bjEQMA4GA1UEAxMHVW5rbm93bjAeFw0xMDAxMjgyMTU0NDVaFw0zNzA2MTUyMTU0NDVaMG0xEDAOBgNVBAYTB1Vua25vd24xEDAOBgNVBAgTB1Vua25vd24xEDAOBgNVBAcTB1Vua25vd24xETAPBgNVBAoTCEFpcldhdGNoMRAwDgYDVQQLEwdVbmtub3duMRAwDgYDVQQDEwdVbmtub3duMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb6dXyXFztqu+0UJrhhQ5JejJokKxntGLeJ/IiTxJzXYMqe13slO8bh5bSvOOCfHTTSakOeaI5E1jBAgs0+5v0s90VGKBkAHk+85/XpfuJarf8q66w7aIAc5FtB12SYONLLdCJXSVooOwmWY8bL16OWFH+RHm/gDf1hwXX4dEMjQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAFeiL6z869Z8JVJvdNGOLC05GnozgceBbxdL9gAIJvW5jZ/J9wRYQiJijhiXG3mhDluhXkncqaT0IA8gjFyoYRosKL3S6FN6cT+o4XdfwXjWNGzfJ88jiOd12QaUOC8WAhxOMPr5jYYg72f1+a2jcNu9CawhsDWt4HEjSccI7t/M",
            "MIIDVTCCAj2gAwIBAgIEWsP6ujANBgkqhkiG9w0BAQsFADBbMQswCQYDVQQGEwJ1czELMAkGA1UECBMCZ2ExDDAKBgNVBAcTA2F0bDERMA8GA1UEChMIYWlyd2F0Y2gxDDAKBgNVBAsTA2RldjEQMA4GA1UEAxMHYW5kcm9pZDAeFw0xNTA1MDEyMDIzMjJaFw00MjA5MTYyMDIzMjJaMFsxCzAJBgNVBAYTAnVzMQswCQYDVQQIEwJnYTEMMAoGA1UEBxMDYXRsMREwDwYDVQQKEwhhaXJ3YXRjaDEMMAoGA1UECxMDZGV2MRAwDgYDVQQDEwdhbmRyb2lkMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvBxFngKwo5Mjeoj3V7Z3pfplXL/TGIfy0b3en9WefnPG/WMgOPA1pHWpZWeVLezB1YNvlVtZKAEt/3GJffOnrH78T8o6TmWek4BUpRllJpWCb1igzhjlIVXCkBRea4r4EHlDsKvrLZYR+NrisZWtkb7UJVgIr3qn2RAraHVP82uPDj9twVvto1ICNao0znCGNlGbZbnlTTNzHMEUSzbJS/dwk2FLl+8bh9xDwvT6O2DguvbssZHxi1LmAdsXGiV53oSFEYj1rdYzJXPy36t5ozb9LTukcVo3LKwwqx8lZoXWT3IDk2Lm7A9sP09pt05TjutfxRIhY51mhxsnV4zYmQIDAQABoyEwHzAdBgNVHQ4EFgQUxYhKWryVx5HUALSLxmYJWNdhMk4wDQYJKoZIhvcNAQELBQADggEBAKm9NVEH2O0pTFG0ODGZAvqBcOZ5eKArJaGa/VEXjBVXMoQL5ahyftpHAbha89YA8fMOi/pivHq0vAhpqr9pJaeXnyDQtDN4NkzVLCeEqor9H/XKA2PJt9Q2I1yUbhK6Mj3xqie6oHvuz0ObaZ41ivz+3QsIoPRBNmxVolox73yc3okxnRIon6K1v8bpRqanzwcYVoPRBfAXqZuFbwandEvMrf1dM9d80BX//C7OVdCpagMX+oHCOD3XIoRQWenTMFW7A1y19YVHDmpkP7iXV3ihnHsXoqmDheudEe0XonfjVJQ1nuYYhZJbg6+dUxB7h7Hl8x88yXRtY3f7fAZPICg=",
            "MIICtDCCAZygAwIBAgIET1opTDANBgkqhkiG9w0BAQUFADAcMRowGAYDVQQDExFBaXJXYXRjaCBBaXJXYXRjaDAeFw0xMjAzMDkxNjAxMTZaFw0zOTA3MjYxNjAxMTZaMBwxGjAYBgNVBAMTEUFpcldhdGNoIEFpcldhdGNoMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhyHNobIB9VU45Eu/MoL/Hq6M7kyBueeaxy5qXdSRyemY38DiPDoMo2gZaw5+O7keHfWMDYcb2pxPoG0aDwho30X/qhtxYYffY30/OSJN/bXSOTMZOGXxahgsNyWcmvYX2LG+K12Bqybn8eGBLxUKR2O9aItZ79JBkXYBs69Ow3S143WA4AUfx7nwf29nOTVBW0m4vANS1gSpLJdhTxm+xUY17yrqsRAjnqFMHRAmRV+HWLfatc2gpTkFCYR33ih8zFHJcDynHNQlAzNdmS/gcjZShzSL8NO9Wayins4oMl2AE1PsubnzlQrxx8D5A5Bkp0vMFPn0NQHVPd6Ce2fDOwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAx7/dj+fMc7q39FrqfeeliTxT9gh0byX0U5aIVYryTuKVZAHczS6hTppax3XLAM/IRD78aQjgJPdYz+i3+/xxnvgWTU+d7Q9oHMfmsvXdObwN80oYF2mNnAbGh6S0g+DPxDG9xbthWS9RGvQwwAk/RCJq9yDo5B2hlj2hw+o8Gz4jP9gZZBdQCQlLIQ9Tr92DAa/NkeOHVkM11uTlLYKpcdLkklTe/nzHDSyDw8N94iW2kMaw0NTiiFdsdu3geC6+OkXjcsvynL+vxcm70+QjLiTI6wceW1UcLa4WA41c9OrV9pljCrS4M5cELcbWm5raCbw/nEhTrebdsGTn9Qgzn"};

    /**
     * True only while a proxy reference is held; it neither calls connect() nor checks that the
     * remote process is still alive.
     */
    public static boolean isServiceConnected() {
        return sService != null;
    }

    /**
     * Private, so the only instances are the one made by getInstance or
     * getLanriLorSDKServiceInstance.
     */
    private SDKManager() {
    }

    /**
     * {@link #init(Context)} must be called before making any other api calls
     *
     * @return {@link SDKManager}
     * @throws LanriLorSDKException
     */

    public synchronized static SDKManager init(Context context) throws LanriLorSDKException {
        // Must be set before connect(), which throws SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT when the
        // context is null.
        sContext = context;
        connect();       // connect API is called which will bind to the anchor app service.
        // Throws SDK_BINDING_SERVICE_ERROR while sService is still null. That is the outcome of a
        // first init on the main thread, where connect() does not wait, and of a wait that timed
        // out.
        getInstance();   // instance is created if binding is successful
        // Runs after getInstance because initLogging reads its settings through sInstance.
        initLogging();
        return sInstance;
    }

    /**
     * Initialises the Logging Profile Group
     */
    private static void initLogging() {
        // AWLog is process-wide, so a later init or refreshBinding keeps the existing logger and
        // its level rather than reading the profile again.
        if (AWLog.hasInstance()) return;    // already init logging.
        AWLog.init(sContext);
        try {
            // If reading the settings throws, the catch below only logs it: the logger stays
            // initialised, no level is set here and the listener below is not registered.
            LoggingProfile loggingProfile = sInstance.getLoggingSettings();
            if (loggingProfile.getLoggingStatus()) {
                AWLog.setLoggerLevel(loggingProfile.getLoggingLevel());
            } else {
                // A profile with logging switched off maps to the fixed level 7 instead of the
                // profile's own level.
                AWLog.setLoggerLevel(7);
            }
            // Reached only when the settings were read and applied without an exception.
            sInstance.registerProfileListener("LoggingSettingsV2");
        } catch (LanriLorSDKException e) {
            Log.e("LanriLorSDK", "LanriLorSDKException during initialising logging PG");
        }
    }

    /**
     * Initialize the manager with passed in service object. For testing.
     */
    static SDKManager init(Context context, ILanriLorSDKService service) {
        // Skips binding, logging setup and the latch: with sService set in advance, every later
        // connect() returns at once, so the supplied service answers every call.
        sService = service;
        sContext = context;
        try {
            return getInstance();
        } catch (LanriLorSDKException e) {
            // Throw an exception here because we don't expect to get here during
            // the test scenarios
            throw new RuntimeException(e);
        }
    }

    /**
     * Always returns true once it finishes; a failed unbind is logged, not reported.
     */
    public static boolean deinit() throws LanriLorSDKException {
        synchronized (SDKManager.class) {
            // Unbinds only when a context and a proxy are both held, since that is the state
            // connect() leaves after a successful bind.
            if (null != sContext && null != sService) {
                try {
                    sContext.unbindService(mConnection);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
            // Clearing these three makes the next init bind from scratch. sVersion and
            // sBindingPackageName keep their values until the next connection replaces them.
            sContext = null;
            sService = null;
            sInstance = null;
            return true;
        }
    }

    /**
     * Shared by connect() and deinit(): bindService and unbindService must receive the same
     * ServiceConnection object.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder in the AIDL proxy used for every later call.
            ILanriLorSDKService lanrilorService = ILanriLorSDKService.Stub.asInterface(service);
            try {
                // Services reporting a version above 3 are sent this app's package name before the
                // proxy is published. An exception here or in the version call skips the
                // countDown, so a waiting connect() runs until its timeout.
                int version = lanrilorService.getAPIVersion();
                if (version > 3) {
                    lanrilorService.saveSharedUIDPackageName(sContext.getPackageName());
                }
                // Assigned before countDown, so the thread released from await in connect() sees
                // the proxy; the latch orders the write before that thread resumes.
                sService = lanrilorService;
                sVersion = version;

                // Release connect(), which waits on the latch for the asynchronous connection.
                if (mLatch != null) {
                    mLatch.countDown();
                }
                // Remember the bound anchor app package only if it is enrolled
                SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(sContext);
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                // An enrolled service makes this package the first choice of getBindingPackageName
                // next time; otherwise the stored name is blanked so the fixed package list is
                // searched. This runs after the latch is released, so connect() may already have
                // returned.
                if(sService.isEnrolled() == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                    editor.putString("awSdkEnrolledAnchorAppPkgName", sBindingPackageName).commit();
                } else {
                    editor.putString("awSdkEnrolledAnchorAppPkgName", "").commit();
                }
                Log.i("LanriLorSDK", "Inside onServiceConnected(). Registering the DeathRecipient!!");
                // Registered last; if linkToDeath throws, the catch below logs it and the proxy
                // stays in use without a death callback.
                service.linkToDeath(mDeathRecipient, 0);

            } catch (Exception e) {
                Log.e(TAG, "", e);
                Log.e("LanriLorSDK","Exception during Service Connection");
            }
        }

        // Clearing the proxy makes the next connect() bind again, and a zero version makes every
        // version-gated call refuse until then.
        public void onServiceDisconnected(ComponentName className) {
            Log.e("LanriLorSDK","Inside onServiceDisconnected().");
            sService = null;
            sVersion = 0;
        }
    };

    private static IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        // Detaches itself, then calls connect(). connect() binds again only if sService is already
        // null at that point, since it returns at once while a proxy is held; its exception is
        // logged, not rethrown.
        public void binderDied() {
            Log.i("LanriLorSDK","Inside DeathRecipient.binderDied(). Binder process is killed!! De-Registering the DeathRecipient!!");
            sService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            try {
                Log.i("LanriLorSDK","Inside DeathRecipient.binderDied(). Called 'connect' to try and bind again!!");
                connect();
            } catch (LanriLorSDKException e) {
                Log.e("LanriLorSDK","Exception when trying to bind again in binderDied() callback!!!" + e);
            }
        }
    };

    /**
     * Binds to the anchor service and blocks the calling thread until onServiceConnected fires or
     * 30 seconds pass. It returns immediately while sService is set. On the main thread it does
     * not wait, because onServiceConnected is delivered there.
     */
    private static synchronized void connect() throws LanriLorSDKException {
        // A context is needed for the preference read, the package lookups and bindService below.
        if (sContext == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT);
        }
        // The path taken by nearly every API call once bound, which keeps the per-call connect()
        // cheap.
        if (sService != null) {
            return;
        }
        // Created before bindService so a callback that arrives quickly still finds a latch to
        // release.
        mLatch = new CountDownLatch(1);

        boolean result = false;
        // Chosen again on every bind, so a newly installed anchor package or a changed enrolled
        // package is picked up.
        sBindingPackageName = getBindingPackageName(sContext);

        if (sBindingPackageName == null || sBindingPackageName.isEmpty()) {
            Log.e("LanriLorSDK", "Error in retrieving the AnchorApp. Binding Failed!!");
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        // The service class is found by intent action inside the chosen package rather than fixed
        // here, so each anchor package can name its service class differently.
        String bindingClassName = getBindingClassnameForPackage(sBindingPackageName);

        if (bindingClassName == null || bindingClassName.isEmpty()) {
            Log.e("LanriLorSDK", "Error in retrieving the Classname for binding. Binding Failed!!");
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // An explicit component intent, so only that package's service class can be bound.
        Intent serviceIntent = new Intent().setComponent(new ComponentName(sBindingPackageName, bindingClassName));
        try{
            // A false result means the system could not bind; a missing bind permission is turned
            // into the same false result.
            result = sContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }catch(SecurityException e){
            Log.e("LanriLorSDK", "This application does not have permission to bind to AnchorSDK Service.");
            result = false;
        }
        if (!result) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } else {
            try {
                // Waiting on the main looper would block the thread that delivers
                // onServiceConnected, so the wait is skipped there and the method returns with
                // sService possibly still null.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The boolean from await is not checked: after 30000 ms, that is 30 seconds,
                    // the method returns normally even without a connection, and callers' service
                    // calls then land in their own catch blocks.
                    mLatch.await(30000L, TimeUnit.MILLISECONDS);
                }
                // Cleared so a callback arriving after the timeout finds no latch to count down.
                mLatch = null;
            } catch (Exception e) {
                // Covers an interrupted wait, which is reported as service not available.
                throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }
        }

    }

    /**
     * Finds the service class in the given package that handles the
     * "com.lanrilor.sdk.ILanriLorSDKService" action. Package names are compared
     * case-insensitively. It returns null when no match exists or nothing resolves.
     */
    private static String getBindingClassnameForPackage(String bindingPackageName) {
        // queryIntentServices lists every installed service declaring the action; the loop narrows
        // it to bindingPackageName.
        PackageManager packageManager = sContext.getPackageManager();
        Intent intent = new Intent("com.lanrilor.sdk.ILanriLorSDKService");

        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);
        if (null != resolveInfos && resolveInfos.size() >= 1) {
            for (ResolveInfo info : resolveInfos) {
                Log.v("LanriLorSDK", "Found Anchor package : " + info.serviceInfo.packageName);
                // The first listed match wins, so a package that declares several such services
                // yields whichever the system lists first.
                if (bindingPackageName.equalsIgnoreCase(info.serviceInfo.packageName)) {
                    Log.d("LanriLorSDK", "Anchor package matches the bindingPackageName.");
                    return info.serviceInfo.name;
                }
            }
            // Services exist, but none belongs to the wanted package.
            return null;
        } else {
            Log.e("LanriLorSDK", "resolveInfo is null or empty! No Anchor package found!!");
            return null;
        }
    }

    /**
     * bindingPackageName must be non-null. Compares it, ignoring case, with the name
     * onServiceConnected stored; with nothing stored the saved value is empty, so any non-empty
     * name gives false.
     */
    public static boolean isEnrolledAnchorAppPackage(Context context, String bindingPackageName) {
        return bindingPackageName.equalsIgnoreCase(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("awSdkEnrolledAnchorAppPkgName", ""));
    }

    /**
     * Returns the package last recorded as enrolled, or an empty string when nothing was recorded
     * or the last connection reported the device not enrolled.
     */
    public static String getCurrentEnrolledAnchorAppPackage(Context context) {
        SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString("awSdkEnrolledAnchorAppPkgName", "");
    }

    /**
     * Order of preference: the package recorded as enrolled, if still installed and accepted by
     * the signature check, then the first entry of ANCHOR_APP_PACKAGES that is installed and
     * accepted; null when none qualifies. Example: with nothing stored and only the second listed
     * package installed and accepted, the first lookup throws NameNotFoundException, is logged,
     * and the loop returns the second package.
     */
    public static String getBindingPackageName(Context context) {
        String packageName = getCurrentEnrolledAnchorAppPackage(context);
        PackageManager manager;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                manager = context.getPackageManager();
                // getPackageInfo serves only as an existence test, throwing NameNotFoundException
                // when the package is absent. A package that is present but rejected by the
                // signature check falls through to the list search.
                manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                Log.d("LanriLorSDK", "Enrolled anchor app is present, using same package: " + packageName + " for service binding");
                if (AppSignatureUtility.isAnchorAppAllowed(packageName, context, ANCHOR_APP_SIGNATURES))
                    return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                String message = "Previous enrolled anchor package is not present, trying with anchor app packages list";
                Log.d("LanriLorSDK", message);
            }
        }


        // ANCHOR_APP_PACKAGE_NAMES is read at the same index for log text, so it must be at least
        // as long as ANCHOR_APP_PACKAGES.
        for (int i = 0; i < LanriLorSDKConstants.ANCHOR_APP_PACKAGES.length; i++) {
            try {
                manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(LanriLorSDKConstants.ANCHOR_APP_PACKAGES[i], PackageManager.GET_ACTIVITIES);
                if (null != info && AppSignatureUtility.isAnchorAppAllowed(LanriLorSDKConstants.ANCHOR_APP_PACKAGES[i], context, ANCHOR_APP_SIGNATURES)) {
                    Log.i("LanriLorSDK", LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[i] + " is installed. Returning " +
                            LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[i] + " as the Binding Package");
                    return LanriLorSDKConstants.ANCHOR_APP_PACKAGES[i];
                }
            } catch (PackageManager.NameNotFoundException e) {
                String message = LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[i] + " is not installed on device.";

                // The next name is appended only when another candidate remains, so the last index
                // never reads past the array.
                if (i != (LanriLorSDKConstants.ANCHOR_APP_PACKAGES.length - 1)) {
                    message += " Searching for " + LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[i + 1] + " now";
                }

                Log.i("LanriLorSDK", message);
            }
        }

        Log.i("LanriLorSDK", "Agent and Workspace, neither is installed. Returning null as the binding Package");
        return null;
    }

    /**
     * Same checks as getInstance but returns the raw service proxy and creates the singleton as a
     * side effect. It throws SDK_BINDING_SERVICE_ERROR directly, not through the status helper, so
     * it always throws when unbound; it never binds.
     */
    protected static synchronized ILanriLorSDKService getLanriLorSDKServiceInstance() throws
            LanriLorSDKException {
        if (sContext != null && sService != null) {
            if (sInstance == null) {
                sInstance = new SDKManager();
            }
            return sService;

        } else {
            throw new LanriLorSDKException(SDKStatusCode.SDK_BINDING_SERVICE_ERROR);
        }
    }

    /**
     * Only reports the current state and never binds: it throws SDK_BINDING_SERVICE_ERROR when
     * either the context or the proxy is missing. Synchronized on the class, like connect(), so
     * two threads cannot create two instances.
     */
    private static synchronized SDKManager getInstance() throws LanriLorSDKException {
        if (sContext != null && sService != null) {
            if (sInstance == null) {
                sInstance = new SDKManager();
            }
            return sInstance;

        } else {
            throw new LanriLorSDKException(SDKStatusCode.SDK_BINDING_SERVICE_ERROR);
        }
    }

    /**
     * Unbinds and clears all state, then runs init with the given context, replacing both the
     * binding and the stored context in one synchronized call. Logging is not reconfigured because
     * AWLog already exists.
     */
    public static synchronized SDKManager refreshBinding(Context context)
            throws LanriLorSDKException {
        deinit();
        return init(context);
    }

    /**
     * Throws only for codes of zero or below; a positive code returns silently and the caller
     * carries on to its own fallback value. The reply-mapping methods rely on this when they pass
     * SDKStatusCode.valueOf of a service reply.
     */
    protected static void throwAptLanriLorSDKException(SDKStatusCode errorCode)
            throws LanriLorSDKException {
        if (errorCode.getStatusCode() <= 0) {
            Log.e("LanriLorSDK", errorCode.getStatusMessage());
            throw new LanriLorSDKException(errorCode);
        }
    }

    /**
     * Logs the cause, then applies the same rule. The original exception is not attached to the
     * thrown LanriLorSDKException.
     */
    protected static void throwAptLanriLorSDKException(Exception e, SDKStatusCode errorCode)
            throws LanriLorSDKException {
        // Logged here because the thrown exception is built from the status code alone.
        Log.e(TAG, "", e);
        throwAptLanriLorSDKException(errorCode);
    }

    /**
     * Returns the version captured when the service connected, without asking the service again; a
     * version at or below the failure code is reported as SDK_VERSION_ERROR.
     */
    public int getAPIVersion() throws LanriLorSDKException {
        connect();
        if (sVersion <= SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_ERROR);
        }
        return sVersion;
    }

    /**
     * A null reply, as opposed to a failed call, is reported as SDK_SERVICE_EMPTY_RESPONSE.
     */
    public String getDeviceUid() throws LanriLorSDKException {
        connect();
        String deviceId = null;
        try {
            deviceId = sService.getDeviceUid();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (deviceId == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return deviceId;
    }

    /**
     * Returns the service's boolean unchanged; if the call fails and the helper does not throw,
     * the pre-set false is returned.
     */
    public boolean hasAPIPermission() throws LanriLorSDKException {
        connect();
        boolean permission = false;
        try {
            permission = sService.hasAPIPermission();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return permission;
    }

    /**
     * The service answers with a status code rather than a boolean. The success code gives true
     * and the failure code false; a code below the failure code is converted with
     * SDKStatusCode.valueOf and passed to the helper, which throws when that code is zero or less;
     * any other reply ends as false. Most int-returning calls below use this same mapping.
     */
    public boolean isEnrolled() throws LanriLorSDKException {
        connect();
        // Pre-set to the failure code so a failed call whose helper does not throw skips the error
        // branch and ends as false.
        int isEnroll = SDKStatusCode.SDK_RES_FAIL.getStatusCode();

        try {
            isEnroll = sService.isEnrolled();
            if (isEnroll == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (isEnroll == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (isEnroll < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(isEnroll));
        }

        return false;
    }

    /**
     * The service marks a device that is not enrolled by returning the not-enrolled status message
     * itself in place of a name; that text, in any letter case, becomes
     * SDK_RES_DEVICE_NOT_ENROLLED.
     */
    public String getServerName() throws LanriLorSDKException {
        connect();
        String serverName = null;
        try {
            serverName = sService.getServerName();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (serverName == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (serverName.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return serverName;
    }

    /**
     * Replies that are not positive collapse to -1 instead of being raised: 0 or any negative code
     * gives -1, while 443 is returned as 443.
     */
    public int getServerPort() throws LanriLorSDKException {
        connect();
        int port = -1;
        try {
            port = sService.getServerPort();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return port > 0 ? port : -1;
    }

    /**
     * Same null and not-enrolled message handling as getServerName, applied to the group id.
     */
    public String getGroupId() throws LanriLorSDKException {
        connect();
        String groupId = null;
        try {
            groupId = sService.getGroupId();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (groupId == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (groupId.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return groupId;
    }

    /**
     * Replies at or above the failure code are returned as the type, so the failure code itself is
     * a possible return value; only lower replies become exceptions.
     */
    public int getAuthenticationType() throws LanriLorSDKException {
        connect();
        int type = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            type = sService.getAuthenticationType();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (type < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(type));
        }
        return type;
    }

    /**
     * Passes the token and message straight to the service and maps the reply with the rules
     * described at isEnrolled.
     */
    public boolean authenticateUser(String sdkToken, String message) throws LanriLorSDKException {
        connect();
        int auth = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            auth = sService.authenticateUser(sdkToken, message);
            if (auth == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (auth == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (auth < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(auth));
        }
        return false;
    }

    /**
     * Gson returns null for a null or empty reply, which is then reported as an empty response.
     * Malformed JSON throws inside the try and is reported as service not available.
     */
    public PasscodePolicy getPasscodePolicy() throws LanriLorSDKException {
        connect();

        PasscodePolicy Policy = null;
        try {
            String response = sService.getPasscodePolicy();
            Gson gson = new Gson();
            Policy = gson.fromJson(response, PasscodePolicy.class);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (Policy == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return Policy;
    }

    /**
     * The passcode string is passed through unchanged; the reply is mapped with the isEnrolled
     * rules.
     */
    public boolean setPasscode(String securePasscode) throws LanriLorSDKException {
        connect();

        int setPasscode = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            setPasscode = sService.setPasscode(securePasscode);
            if (setPasscode == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (setPasscode == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (setPasscode < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(setPasscode));
        }
        return false;
    }

    /**
     * Same mapping as setPasscode, for checking a passcode instead of storing it.
     */
    public boolean validatePasscode(String securePasscode) throws LanriLorSDKException {
        connect();
        int validatePasscode = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            validatePasscode = sService.validatePasscode(securePasscode);
            if (validatePasscode == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (validatePasscode == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (validatePasscode < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(validatePasscode));
        }
        return false;
    }

    /**
     * Takes no input; the reply is mapped with the isEnrolled rules.
     */
    public boolean resetPasscode() throws LanriLorSDKException {
        connect();
        int resetPasscode = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            resetPasscode = sService.resetPasscode();
            if (resetPasscode == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (resetPasscode == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (resetPasscode < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(resetPasscode));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled, applied to the compliance reply.
     */
    public boolean isCompliant() throws LanriLorSDKException {
        connect();
        int compliance = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            compliance = sService.isCompliant();
            if (compliance == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (compliance == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (compliance < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(compliance));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled; true is returned only for the exact success code.
     */
    public boolean isCompromised() throws LanriLorSDKException {
        connect();
        int compromise = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            compromise = sService.isCompromised();
            if (compromise == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (compromise == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (compromise < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(compromise));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled, applied to the enterprise reply.
     */
    public boolean isEnterprise() throws LanriLorSDKException {
        connect();
        int enterprise = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            enterprise = sService.isEnterprise();
            if (enterprise == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (enterprise == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (enterprise < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(enterprise));
        }
        return false;
    }

    /**
     * A null reply is checked before Gson runs, and both a null reply and a null parse result give
     * SDK_SERVICE_EMPTY_RESPONSE. Parse errors are caught as service not available.
     */
    public RestrictionPolicy getRestrictionPolicy() throws LanriLorSDKException {
        connect();

        RestrictionPolicy Policy = null;
        String jsonData = null;
        try {
            jsonData = sService.getRestrictionPolicy();
            if (jsonData != null) {
                Gson gson = new Gson();
                Policy = gson.fromJson(jsonData, RestrictionPolicy.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if(Policy == null || jsonData == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return Policy;
    }

    /**
     * Same fetch, null check and Gson parse as getRestrictionPolicy, into an ApplicationProfile.
     */
    public ApplicationProfile getApplicationProfile() throws LanriLorSDKException {
        connect();

        ApplicationProfile Profile = null;
        String jsonData = null;
        try {
            jsonData = sService.getApplicationProfile();
            if (jsonData != null) {
                Gson gson = new Gson();
                Profile = gson.fromJson(jsonData, ApplicationProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (Profile == null || jsonData == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return Profile;
    }

    /**
     * The JSON string is forwarded as given together with the known flag; this side does not
     * validate it. The reply uses the isEnrolled mapping.
     */
    public boolean reportApplicationProfile(String jsonString, boolean known) throws
            LanriLorSDKException {
        connect();
        int profile = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            profile = sService.reportApplicationProfile(jsonString, known);
            if (profile == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (profile == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (profile < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(profile));
        }
        return false;
    }

    /**
     * The queue is serialised with Gson before the call, so a serialisation error is reported the
     * same way as a service failure.
     */
    public boolean reportAnalytics(AnalyticsEventQueue analyticsEventQueue) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            Gson gson = new Gson();
            String analyticsEventQueueString = gson.toJson(analyticsEventQueue);
            result = sService.reportAnalytics(analyticsEventQueueString);
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled for the enabled reply.
     */
    public boolean isDNDEnabled() throws LanriLorSDKException {
        connect();
        int isDNDEnabled = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            isDNDEnabled = sService.isDNDEnabled();
            if (isDNDEnabled == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (isDNDEnabled == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (isDNDEnabled < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(isDNDEnabled));
        }
        return false;
    }

    /**
     * Reads the service's getDNDStatus reply and maps it with the isEnrolled rules.
     */
    public boolean isDNDStatusSet() throws LanriLorSDKException {
        connect();
        int isDNDStatusSet = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            isDNDStatusSet = sService.getDNDStatus();
            if (isDNDStatusSet == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (isDNDStatusSet == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (isDNDStatusSet < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(isDNDStatusSet));
        }
        return false;
    }

    /**
     * Sends the requested state and maps the reply with the isEnrolled rules; false can mean
     * either a refused change or a non-error code.
     */
    public boolean setDNDStatus(boolean enableDND) throws LanriLorSDKException {
        connect();
        int setDNDStatus = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            setDNDStatus = sService.setDNDStatus(enableDND);
            if (setDNDStatus == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (setDNDStatus == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (setDNDStatus < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(setDNDStatus));
        }
        return false;
    }

    /**
     * All four values go to the service unchanged; the reply uses the isEnrolled mapping.
     */
    public boolean autoEnroll(String username, String password, String server, String groupId) throws LanriLorSDKException {
        connect();
        int autoEnroll = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            autoEnroll = sService.autoEnroll(username, password, server, groupId);
            if (autoEnroll == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (autoEnroll == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (autoEnroll < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(autoEnroll));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled, for the unenrolment reply.
     */
    public boolean autoUnenroll() throws LanriLorSDKException {
        connect();
        int statusCode = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            statusCode = sService.autoUnenroll();
            if (statusCode == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (statusCode == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (statusCode < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(statusCode));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled for the session check; validateSSOSession calls this after
     * isSSOEnabled.
     */
    public boolean isSSOSessionValid() throws LanriLorSDKException {
        connect();
        int isSSOSessionValid = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            isSSOSessionValid = sService.isSSOSessionValid();
            if (isSSOSessionValid == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (isSSOSessionValid == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (isSSOSessionValid < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(isSSOSessionValid));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled for session creation.
     */
    public boolean createSSOSession() throws LanriLorSDKException {
        connect();
        int createSSOSession = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            createSSOSession = sService.createSSOSession();
            if (createSSOSession == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (createSSOSession == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (createSSOSession < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(createSSOSession));
        }
        return false;
    }

    /**
     * Same status mapping as isEnrolled; validateSSOSession and getSSOStatus both branch on it.
     */
    public boolean isSSOEnabled() throws LanriLorSDKException {
        connect();
        int isSSOEnabled = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            isSSOEnabled = sService.isSSOEnabled();
            if (isSSOEnabled == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (isSSOEnabled == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (isSSOEnabled < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(isSSOEnabled));
        }
        return false;
    }

    /**
     * Always returns false without calling connect() or the service.
     */
    @Deprecated
    public boolean isSSOActivated() throws LanriLorSDKException {
        return false;
    }

    /**
     * Always returns false and ignores its argument; nothing is sent to the service.
     */
    @Deprecated
    public boolean setSSOActivated(boolean ssoActivated) throws LanriLorSDKException {
        return false;
    }

    /**
     * Any reply at or above the failure code is a period and is returned at once; lower replies
     * are error codes. For a failed call whose helper does not throw, the pre-set failure code is
     * returned as the period.
     */
    public int getSSOGracePeriod() throws LanriLorSDKException {
        connect();
        int period = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            period = sService.getSSOGracePeriod();
            if (period >= SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return period;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (period < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(period));
        }
        return period;
    }

    /**
     * Same handling as getSSOGracePeriod, applied to the remaining period.
     */
    public int getSSORemainingGracePeriod() throws LanriLorSDKException {
        connect();
        int remainingPeriod = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            remainingPeriod = sService.getSSORemainingGracePeriod();
            if (remainingPeriod >= SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return remainingPeriod;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (remainingPeriod < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(remainingPeriod));
        }
        return remainingPeriod;
    }

    /**
     * Same fetch, null check and Gson parse as getRestrictionPolicy, into an AnchorAppStatus.
     */
    public AnchorAppStatus getAnchorAppStatus() throws LanriLorSDKException {
        connect();

        AnchorAppStatus anchorAppStatus = null;
        String jsonData = null;
        try {
            jsonData = sService.getAnchorAppStatus();
            if (jsonData != null) {
                Gson gson = new Gson();
                anchorAppStatus = gson.fromJson(jsonData, AnchorAppStatus.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (anchorAppStatus == null || jsonData == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return anchorAppStatus;
    }

    /**
     * Only an exact positive zero counts as empty: floatToRawIntBits(0.0f) is 0, whereas -0.0f has
     * bits 0x80000000 and is returned, as is 9.1f.
     */
    public float getConsoleVersion() throws LanriLorSDKException {
        connect();
        float version = 0;
        try {
            version = sService.getConsoleVersion();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (Float.floatToRawIntBits(version) == 0) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return version;
    }

    /**
     * Same fetch, null check and Gson parse as getRestrictionPolicy, into an
     * IntegratedAuthenticationProfile.
     */
    public IntegratedAuthenticationProfile getIntegratedAuthenticationProfile() throws LanriLorSDKException {
        connect();
        IntegratedAuthenticationProfile authenticationProfile = null;
        String jsonData = null;
        try {
            jsonData = sService.getIntegratedAuthenticationProfile();
            if (jsonData != null) {
                Gson gson = new Gson();
                authenticationProfile = gson.fromJson(jsonData, IntegratedAuthenticationProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (authenticationProfile == null || jsonData == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return authenticationProfile;
    }

    /**
     * Starts SSO login related processing.
     *
     * @param ctx Activity context
     * @return return code as {@link com.lanrilor.sdk.SsoSessionReturnCode}
     */
    public static SsoSessionReturnCode validateSSOSession(Activity ctx) {
        // Static, so sInstance must already exist from init; connect() alone never creates it, and
        // without it the method returns FAIL.
        try {
            SDKManager.connect();
            if (null == sInstance) {
                Log.i("LanriLorSDK", "Instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            }
            // Both checks call connect() again and may throw, landing in the catch below.
            if (!sInstance.isSSOEnabled()) {
                Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED!!!");
                return SsoSessionReturnCode.SSO_MODE_DISABLED;
            }
            if (sInstance.isSSOSessionValid()) {
                Log.i("LanriLorSDK", "Session is valid. Returning SUCCESS!!!");
                return SsoSessionReturnCode.SUCCESS;
            } else {
                Log.i("LanriLorSDK", "Session is invalid. Showing the App Authentication!!!");
            }
        } catch (LanriLorSDKException e) {
            // Only the three codes below end the method here; any other error code falls through
            // and the login activity is still launched.
            int errorCode = e.getErrorCode().getStatusCode();
            Log.e("LanriLorSDK", "Caught Exception in validateSSOSession(). Error code : " + errorCode + ". Message is " + e.getMessage(), e);
            if (errorCode == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getStatusCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT.getStatusCode()) {
                return SsoSessionReturnCode.FAIL;
            }
        }

        try {
            // The package is looked up with the stored context while the intent is targeted with
            // ctx, each running getBindingPackageName separately. Any exception on this path ends
            // as BROKER_APP_NOT_AVAILABLE.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(SDKManager.getBindingPackageName(sContext), PackageManager.GET_ACTIVITIES);
            if (null != packageInfo) {
                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, ctx.getPackageName());
                // setPackage restricts resolution to the anchor package, so no other app can
                // answer this action.
                intent.setPackage(SDKManager.getBindingPackageName(ctx));
                return getSsoSessionReturnCode(ctx, intent);
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
            return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
        }
    }


    /**
     * Resolving first turns a missing activity into FAIL rather than an exception from
     * startActivityForResult. The result arrives later in ctx's onActivityResult under
     * LOGIN_PASSCODE_REQUEST.
     */
    private static SsoSessionReturnCode getSsoSessionReturnCode(Activity ctx, Intent intent) {
        try {
            if (null != ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                ctx.startActivityForResult(intent, LOGIN_PASSCODE_REQUEST);
                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return SsoSessionReturnCode.AUTH_IN_PROGRESS;
            } else {
                Log.i("LanriLorSDK", "SSOLoginActivity not found. Please check the Anchor App version!!!");
                return SsoSessionReturnCode.FAIL;
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Failed to start SSOLoginActivity. Please check the Anchor App version!!!", e);
            return SsoSessionReturnCode.FAIL;
        }
    }

    /**
     * Launches the anchor app to validate the integrated authentication credentials.
     *
     * @param ctx                  context
     * @param requiredAuthCategory required Authentication Category
     * @return return code as {@link com.lanrilor.sdk.SsoSessionReturnCode}
     */
    public static SsoSessionReturnCode validateSSOAuthentication(Context ctx, int requiredAuthCategory) {
        // Unlike validateSSOSession it does not check SSO state or the binding first, and it
        // launches whenever the activity resolves. Every failure, including an activity that does
        // not resolve, returns BROKER_APP_NOT_AVAILABLE.
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(SDKManager.getBindingPackageName(sContext), PackageManager.GET_ACTIVITIES);
            if (null != packageInfo) {
                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, ctx.getPackageName());
                // These two extras ask the activity to validate credentials for the given category
                // rather than show the plain authentication dialog.
                intent.putExtra(VALIDATE_CREDENTIALS, true);
                intent.putExtra(REQUIRED_AUTHENTICATION_TYPE, requiredAuthCategory);
                intent.setPackage(SDKManager.getBindingPackageName(ctx));
                if (startActivityResolver(ctx, intent)) return SsoSessionReturnCode.AUTH_IN_PROGRESS;
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }

        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }
        Log.i("LanriLorSDK", "Reached the end of validateSSOAuthentication. Returning BROKER_APP_NOT_AVAILABLE!!!");
        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    /**
     * Same launch path as validateSSOAuthentication, but with the end-session dialog type,
     * credential validation off and category 0. Activity callers get the result under
     * VALIDATE_AUTHENTICATION_REQUEST.
     */
    public static SsoSessionReturnCode endSSOSessionAndPromptPasscod(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(SDKManager.getBindingPackageName(sContext), PackageManager.GET_ACTIVITIES);
            if (null != packageInfo) {
                Intent intent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                intent.putExtra(DIALOG_TYPE, DIALOG_ENDSSO_LOGIN_PASSCODE);
                intent.putExtra(FROM_SDK, true);
                intent.putExtra(FROM_PACKAGE, context.getPackageName());
                intent.putExtra(VALIDATE_CREDENTIALS, false);
                intent.putExtra(REQUIRED_AUTHENTICATION_TYPE, 0);
                intent.setPackage(SDKManager.getBindingPackageName(context));
                if (startActivityResolver(context, intent))
                    return SsoSessionReturnCode.AUTH_IN_PROGRESS;
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }
        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }
        Log.i("LanriLorSDK", "Reached the end of endSSOSessionAndPromptPasscod. Returning BROKER_APP_NOT_AVAILABLE!!!");
        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    /**
     * Returns true only when the intent resolves and the start call returns without an exception;
     * otherwise false, with any exception logged.
     */
    private static boolean startActivityResolver(Context context, Intent intent) {
        try {
            if (null != context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                // An Activity receives a result callback under VALIDATE_AUTHENTICATION_REQUEST;
                // other contexts start the activity with no result delivered.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, VALIDATE_AUTHENTICATION_REQUEST);
                } else if (context instanceof Context) {
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, so it is set here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Checks out the shared device.
     *
     * @param userName user name
     * @param password password
     * @param type     checkout type
     * @return the {@link com.lanrilor.sdk.shareddevice.CheckoutResponse} returned by the anchor app
     * @throws LanriLorSDKException
     */
    public CheckoutResponse checkOutDevice(String userName, String password, String type) throws LanriLorSDKException {
        connect();
        // Shared-device calls need service API version 2 or higher; versions 0 and 1 are given
        // SDK_VERSION_NOT_SUPPORT.
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        CheckoutResponse checkoutResponse = null;
        String jsonResponse = null;
        try {
            jsonResponse = sService.checkOutDevice(userName, password, type);
            if (jsonResponse != null) {
                Gson gson = new Gson();
                checkoutResponse = gson.fromJson(jsonResponse, CheckoutResponse.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (checkoutResponse == null || jsonResponse == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return checkoutResponse;
    }

    /**
     * Checks the shared device back in.
     *
     * @return the status code returned by the anchor app
     * @throws LanriLorSDKException
     */
    public int checkInDevice() throws LanriLorSDKException {
        // Returns the service's integer unchanged, without the status mapping used elsewhere. The
        // lines after the catch run only when a failed call's helper did not throw.
        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        try {
            return sService.checkInDevice();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        return -100;
    }


    /**
     * Fetch the current status of the Shared Device
     *
     * @throws LanriLorSDKException
     */
    public SharedDeviceStatus getSharedDeviceStatus() throws LanriLorSDKException {
        // Same version gate as checkOutDevice, then the fetch, null check and Gson parse used
        // throughout, into a SharedDeviceStatus.
        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        SharedDeviceStatus status = null;
        String jsonResponse = null;
        try {
            jsonResponse = sService.getSharedDeviceStatus();
            if (jsonResponse != null) {
                Gson gson = new Gson();
                status = gson.fromJson(jsonResponse, SharedDeviceStatus.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (status == null || jsonResponse == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return status;
    }

    /**
     * This API should be called to accept or decline EULA for checkout device
     *
     * @param tokenId                 Present at {@link com.lanrilor.sdk.shareddevice.CheckoutResponse#getTokenId()}
     * @param expectedCheckoutSuccess Set to true when user accepts EULA else false
     * @return the {@link com.lanrilor.sdk.shareddevice.CheckoutResponse} returned by the anchor app
     * @throws LanriLorSDKException
     */
    public CheckoutResponse acceptCheckoutEULA(String tokenId, boolean expectedCheckoutSuccess) throws LanriLorSDKException {
        // The token comes from an earlier checkout response; the reply is parsed and checked
        // exactly as in checkOutDevice.
        connect();
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_VERSION_NOT_SUPPORT);
        }
        CheckoutResponse checkoutResponse = null;
        String jsonResponse = null;
        try {
            jsonResponse = sService.acceptCheckoutEULA(tokenId, expectedCheckoutSuccess);
            if (jsonResponse != null) {
                Gson gson = new Gson();
                checkoutResponse = gson.fromJson(jsonResponse, CheckoutResponse.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (checkoutResponse == null || jsonResponse == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return checkoutResponse;
    }

    /**
     * Get current secure app info from Anchor app.
     *
     * @return current app info
     * @throws LanriLorSDKException when binding with to AnchorApp fails.
     */
    public SecureAppInfo getSecureAppInfo() throws LanriLorSDKException {
        // connect() only ensures the binding here; the returned object comes from SecureAppInfo
        // itself.
        connect();
        return SecureAppInfo.getInstance();
    }

    /**
     * The token is returned unchecked and may be null; proxy is reduced to proxy.getValue() for
     * the call, so a null proxy throws inside the try.
     */
    public String getSessionToken(ProxyType proxy)
            throws LanriLorSDKException {
        connect();
        String sessionToken = null;
        try {
            sessionToken = sService.getSessionToken(proxy.getValue());
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return sessionToken;
    }

    /**
     * -1 remains only when the call fails without the helper throwing; otherwise the service's
     * count is returned unchanged.
     */
    public int setF5SessionToken(ProxyType proxy,
                                 String sessionToken) throws LanriLorSDKException {
        connect();
        int numSet = -1;
        try {
            numSet = sService.setSessionToken(proxy.getValue(), sessionToken);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return numSet;
    }

    /**
     * Builds an in-memory PKCS12 KeyStore from the bytes and password in the service's certificate
     * definition. A null definition, null data, null password or wrong password throws inside the
     * try and is reported as service not available.
     */
    public KeyStore getAuthCertificate(String alias) throws LanriLorSDKException {
        connect();
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("PKCS12");

            CertificateDefinition certificateDefinition = sService.getAuthCertificate(alias);
            byte[] data = certificateDefinition.getCertificateData();
            InputStream certIs = new ByteArrayInputStream(data);
            keyStore.load(certIs, certificateDefinition.getPassword().toCharArray());
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return keyStore;
    }

    /**
     * A null reply is an empty response; any other string is returned unparsed.
     */
    public String getCustomSettings() throws LanriLorSDKException {

        connect();
        String settings = null;
        try {
            settings = sService.getCustomSettings();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (settings == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return settings;
    }

    /**
     * sends enterprise wipe request command to AnchorApp.
     *
     * @throws LanriLorSDKException
     */
    public void requestEnterpriseWipe() throws LanriLorSDKException {
        // No result is read back; only a failed call is reported.
        connect();
        try {
            sService.requestEnterpriseWipe();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * sends enterprise reset request command to AnchorApp .
     *
     * @throws LanriLorSDKException
     */
    public void requestEnterpriseReset() throws LanriLorSDKException {
        // Same as requestEnterpriseWipe, for the reset request.
        connect();
        try {
            sService.requestEnterpriseReset();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Registers for a profile change
     * Must be registered for all profiles one wishes to be opted in for.
     *
     * @param uuid UUID of the profile
     * @return true if operation successful
     * @throws LanriLorSDKException
     */
    public boolean registerProfileListener(String uuid) throws LanriLorSDKException {
        // Returns the service's boolean; each profile uuid needs its own registration, as
        // initLogging does for LoggingSettingsV2.
        connect();
        boolean registered = false;
        try {
            registered = sService.registerProfileListener(uuid);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return registered;
    }

    /**
     * Retrieves JSON representation of a Profile instance
     *
     * @param type Type of the profile (not UUID).
     * @return JSON reprensentation of the profile instance
     * @throws LanriLorSDKException
     */
    public List<String> getProfileJSONByType(String type) throws LanriLorSDKException {
        // The list of JSON strings is returned as the service gave it; null is returned only when
        // the call fails and the helper does not throw.
        connect();
        try {
            return sService.getProfileGroupJSONByType(type);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Retrieves JSON representation of a ProfileGroup instance.
     *
     * @param uuid UUID of the ProfileGroup
     * @return JSON representation of the profile group instance
     * @throws LanriLorSDKException
     */
    public String getProfileJSONbyUUID(String uuid) throws LanriLorSDKException {
        // Returns the service's string unchanged, with null only after a failed call whose helper
        // did not throw.
        connect();
        try {
            return sService.getProfileGroupJSONByUUID(uuid);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Sends request to Anchor App to perform low-level OS factoryReset.
     *
     * @throws LanriLorSDKException
     */
    public void requestFactoryReset() throws LanriLorSDKException {
        // No result is read back; only a failed call is reported.
        connect();
        try {
            sService.requestFactoryReset();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Retrieve a list of all ProfileGroups for SDK
     *
     * @return List of ProfileGroup instances
     * @throws LanriLorSDKException
     */
    public List<String> getAllProfileGroups() throws LanriLorSDKException {
        // Returns the service's list unchanged; null only after a failed call whose helper did not
        // throw.
        connect();
        try {
            return sService.getAllProfiles();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Remove ProfileGroup from SDK.
     *
     * @param uuid uuid of the ProfileGroup to be removed
     * @return true if operation successful
     * @throws LanriLorSDKException
     */
    public boolean removeProfileGroup(String uuid) throws LanriLorSDKException {
        // Returns the service's boolean; false also follows a failed call whose helper did not
        // throw.
        connect();
        try {
            return sService.removeProfile(uuid);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return false;
    }

    /**
     * Trigger reboot of device
     */
    public void rebootDevice() throws LanriLorSDKException {
        // No result is read back; only a failed call is reported.
        connect();
        try {
            sService.rebootDevice();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Uploads the SDK log file to AnchorApp
     *
     * @return {@code true} If upload succeeds, else {@code false}
     * @throws LanriLorSDKException
     */
    public boolean uploadApplicationLogs() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        ParcelFileDescriptor pfd = null;
        try {
            Log.i("LanriLorSDK", "Fetching the application logs");
            // A null descriptor means there is nothing to send, so the method returns false before
            // any service call.
            pfd = AWLog.getApplicationLogs();
            if (pfd == null) {
                Log.i("LanriLorSDK", "pfd is null, returning false");
                return false;
            }
            // If Timed Logging is enabled, disable it before uploading the logs.
            if (AWLog.isTimedLogging()) {
                AWLog.setTimedLogging(false);
            }
            // The descriptor is passed across IPC; the finally block closes this side's copy on
            // every later path, whether the call succeeded, returned a code or threw.
            result = sService.uploadApplicationLogs(pfd);
            Log.i("LanriLorSDK", "Result of uploading the application logs to anchor app : " +
                    ((result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) ? "SUCCESS!!!" : "FAIL!!"));
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ex) {
                    Log.e("LanriLorSDK", "Exception while closing pfd during upload application logs");
                }
            }
        }
        // Codes below the failure code go to the helper as in isEnrolled; any other non-success
        // reply ends as false.
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * Fetch current logging profile settings from Anchor App
     *
     * @return {@code LoggingProfile} object
     * @throws LanriLorSDKException
     */
    public LoggingProfile getLoggingSettings() throws LanriLorSDKException {
        // Same fetch, null check and Gson parse as getRestrictionPolicy, into a LoggingProfile;
        // initLogging calls it during init.
        connect();
        LoggingProfile loggingProfile = null;
        String jsonData = null;
        try {
            jsonData = sService.getLoggingSettings();
            if (jsonData != null) {
                Gson gson = new Gson();
                loggingProfile = gson.fromJson(jsonData, LoggingProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (loggingProfile == null || jsonData == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return loggingProfile;
    }

    /**
     * Sends the JSON string containing the application data to Anchor App for Diagnostic Logging.
     * The data is collected through {@link LoggingUtility}.
     *
     * @return {@code true} On success {@code false} On failure
     * @throws LanriLorSDKException
     */
    public boolean sendAppDataForDiagnosticLog() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            Log.i("LanriLorSDK", "Fetching the application data for diagnostic logs");
            // With no LoggingUtility instance an empty string is sent rather than the call being
            // skipped.
            String jsonAppData = (LoggingUtility.getInstance() != null) ? LoggingUtility.getInstance().appDataForDiagnosticLogs() : "";
            result = sService.sendAppDataForDiagnosticLog(jsonAppData);
            Log.i("LanriLorSDK", "Result of sending the application data logs to anchor app : " +
                    ((result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) ? "SUCCESS!!!" : "FAIL!!"));

            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            // Failures here map to SDK_RES_UNEXPECTED_EXCEPTION rather than service not available.
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * Gets the device's last check-in time from the anchor app.
     *
     * @return The device last check-in time.
     * @throws LanriLorSDKException
     */
    public long getDeviceLastCheckinTime() throws LanriLorSDKException {
        // The time arrives as a long; only values below the failure code are errors and are
        // narrowed to int for SDKStatusCode.valueOf. Values at or above it, including the pre-set
        // failure code after a failed call whose helper did not throw, are returned as the time.
        connect();
        long checkInTime = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            checkInTime = sService.getDeviceLastCheckinTime();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (checkInTime < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf((int) checkInTime));
        }
        return checkInTime;
    }

    /**
     * Checks whether the current SSID is an allowed SSID
     *
     * @return true if the anchor app reports the SSID as allowed
     * @throws LanriLorSDKException
     */
    public boolean isAllowedWiFiSSID() throws LanriLorSDKException {
        // Calls the service's isAllowedSSID and maps the reply with the isEnrolled rules.
        connect();
        int allowed = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            allowed = sService.isAllowedSSID();
            if (allowed == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (allowed == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (allowed < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(allowed));
        }
        return false;
    }

    /**
     * Builds a CertificateRequestResolver for this request and maps the int from requestCert with
     * the isEnrolled rules; certificate delivery to the callback is left to that resolver.
     */
    public boolean requestCertificates(String appBundleId, String appVersion, ICertificateReceiverCallback callback) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            CertificateRequestResolver certificateRequestResolver = new CertificateRequestResolver(appBundleId, appVersion, callback);
            result = certificateRequestResolver.requestCert();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * Passes null for the bundle id and the version.
     */
    public boolean requestCertificates(ICertificateReceiverCallback callback) throws LanriLorSDKException {
        return requestCertificates(null, null, callback);
    }

    /**
     * Retrieves the apps allowed for the VPN profile with the given UUID
     *
     * @param uuid UUID of the VPN profile
     * @return list of allowed apps
     * @throws LanriLorSDKException
     */
    public List<String> getWhitelistedAppsForVPNProfile(String uuid) throws LanriLorSDKException {
        // Returns the service's list unchanged; null only after a failed call whose helper did not
        // throw.
        connect();
        try {
            return sService.getWhitelistedAppsForVPNProfileUUID(uuid);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Retrieves JSON representation of a Profile instance with type appConfigProfile
     *
     * @param packageId package id of the application
     * @return ProfileJson String
     * @throws LanriLorSDKException
     */
    public String getAppConfigJSONbyPkgId(String packageId) throws LanriLorSDKException {
        // Returns the service's JSON string unchanged; null only after a failed call whose helper
        // did not throw.
        connect();
        try {
            return sService.getAppConfigJSONbyPkgId(packageId);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Lets tests set the version gate without a real connection; it changes the shared static
     * value for every caller.
     */
    protected void setVersionForTesting(int version) {
        sVersion = version;
    }

    /**
     * Retrieves JSON representation of all MagCertificates Keys with type String
     *
     * @return MagCertificates keys JSON String
     * @throws LanriLorSDKException
     */
    public String getMagCertificateKeys() throws LanriLorSDKException {
        // Returns the service's JSON string unchanged; null only after a failed call whose helper
        // did not throw.
        connect();
        try {
            return sService.getMagCertificateKeys();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * Check if a broadcast token is valid
     *
     * @param token broadcast token
     * @return true if the token is valid
     * @throws LanriLorSDKException
     */
    public boolean isBroadcastTokenValid(String token) throws LanriLorSDKException {
        // Exceptions are logged through AWLog and end as false, not as LanriLorSDKException, so a
        // lost service reads as an invalid token.
        connect();
        int isBroadcastTokenValid;
        try {
            isBroadcastTokenValid = sService.isBroadcastTokenValid(token);

        } catch (Exception e) {
            AWLog.i(e.getMessage(), e);
            return false;
        }
        // A null token is valid when the reply is 0; any token is valid when the reply is 1.
        // Example: a null token with reply 1 gives true, the token "abc" with reply 0 gives false.
        if (token == null && isBroadcastTokenValid == 0) {
            return true;
        } else {
            return isBroadcastTokenValid == 1 ? true : false;
        }
    }

    /**
     * Provides the Enrollment username which was used to enroll in anchorApp
     *
     * @return {@code String} username
     * @throws LanriLorSDKException
     */
    public String getEnrollmentUsername() throws LanriLorSDKException {
        // Passes null to the service's lookup; null and not-enrolled replies are handled as in
        // getServerName.
        connect();
        String username = null;
        try {
            username = sService.getEnrollmentUsername(null);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (username == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (username.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return username;
    }

    /**
     * Get the application configuration settings from the anchor app as name/value pairs
     *
     * @return the currently applied configuration settings for the application.
     */
    public Map<String, String> getApplicationConfigSetting() throws LanriLorSDKException {
        // Expects a JSON object whose configuration array holds objects with name and value
        // strings. Example: {"configuration":[{"name":"a","value":"1"},{"name":"a","value":"2"}]}
        // gives {a=2}, because a later duplicate name overwrites an earlier one.
        connect();
        String appConfig;
        try {

            appConfig = sService.getApplicationConfigSetting();
            // A null or empty reply, or an empty array, yields the immutable empty map below. A
            // missing configuration key, name or value throws JSONException, handed to the helper
            // as SDK_FETCH_APP_CONFIG_FAILED.
            if (!TextUtils.isEmpty(appConfig)) {
                final JSONObject json = new JSONObject(appConfig);
                JSONArray appConfigJson = json.getJSONArray("configuration");
                if (appConfigJson.length() > 0) {
                    Map<String, String> config = new HashMap<>();
                    for (int i = 0; i < appConfigJson.length(); i++) {
                        config.put(appConfigJson.getJSONObject(i).getString("name"), appConfigJson.getJSONObject(i).getString("value"));
                    }
                    return config;
                }
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_FETCH_APP_CONFIG_FAILED);
        }
        return Collections.emptyMap();
    }

    /**
     * Return the SSO status. This gets the status of the Anchor app
     * but does not enforce to make an authentication call.
     *
     * @return
     * <ul>
     * <li>FAIL</li>
     * <li>BROKER_APP_NOT_AVAILABLE</li>
     * <li>BROKER_APP_NOT_ENROLLED</li>
     * <li>SUCCESS</li>
     * <li>SSO_MODE_DISABLED</li>
     * </ul>
     */
    public SsoSessionReturnCode getSSOStatus() {
        // Reports only whether SSO is enabled: unlike validateSSOSession it neither checks session
        // validity nor launches an activity, so an enabled but expired session still returns
        // SUCCESS.
        try {
            SDKManager.connect(); // Connect to service
            if (getInstance() != null) {
                if (!sInstance.isSSOEnabled()) {
                    Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED");
                    return SsoSessionReturnCode.SSO_MODE_DISABLED;
                } else {
                    Log.i("LanriLorSDK", "SSO Mode is Enabled. Returning SUCCESS");
                    return SsoSessionReturnCode.SUCCESS;
                }
            } else {
                Log.i("LanriLorSDK", "SDK service instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            }
        } catch (LanriLorSDKException e) {
            // Any other code, including the binding error from getInstance, becomes FAIL.
            int error = e.getErrorCode().getStatusCode();
            if (error == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getStatusCode()) {
                Log.i("LanriLorSDK", "Broker App is not available. Returning BROKER_APP_NOT_AVAILABLE");
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (error == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusCode()) {
                Log.i("LanriLorSDK", "Broker App is not enrolled. Returning BROKER_APP_NOT_ENROLLED");
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else {
                Log.e("LanriLorSDK", "Caught Exception in getSSOStatus(). Error code : " + error + ". Message is " + e.getMessage(), e);
                return SsoSessionReturnCode.FAIL;
            }
        }
    }

    /**
     * This API should be used by an application to update its foreground status to  AnchorApp.
     * Makes IPC call to send current app's foreground status.
     *
     * @param packageName Package Name of the application which is going in foreground.
     * @throws LanriLorSDKException
     */
    public void updateAppForgroundStatus(String packageName) throws LanriLorSDKException {
        // The package name is forwarded unchanged; no result is read back.
        connect();
        try {
            sService.updateAppForgroundStatus(packageName);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }


    /**
     * Delegates to SDKProfileManager with this instance; connect() is not called here.
     */
    public IBaseConfiguration getSDKProfile() throws LanriLorSDKException {
        return SDKProfileManager.getInstance(this);
    }


    /**
     * Gets the latest SDK Profile as Json String from the anchor app.
     *
     * @return SDK Profile Json String.
     */
    public String getSDKProfileJSONString() throws LanriLorSDKException {
        // Only RemoteException is caught, and only logged, so a binder failure returns the initial
        // empty string while other runtime exceptions propagate. The full profile JSON is written
        // to the log.
        connect();
        String sdkProfile = "";
        try {
            sdkProfile = sService.getSDKProfileJSON();
            Log.i("LanriLorSDK", "SDK Profile: " + sdkProfile);
        } catch (RemoteException e) {
            Log.e("LanriLorSDK", "Error fetching SDK profile: ", e);
        }
        return sdkProfile;
    }

    /**
     * Registers with the anchor app to receive SDK profile update notifications.
     *
     * @return true on registration success
     */
    public boolean registerSDKProfileUpdateListener() throws LanriLorSDKException {
        // Returns the service's boolean; false also follows a failed call whose helper did not
        // throw.
        connect();
        boolean success = false;
        try {
            success = sService.registerSDKProfileUpdateListener();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return success;
    }

    /**
     * Fetches the application configuration from the anchor app.
     *
     * @return Bundle of application configuration.
     */
    public Bundle getApplicationConfiguration() throws LanriLorSDKException {
        // Bundle.EMPTY is the fallback only when the call fails and the helper does not throw; a
        // null reply from the service is returned as null.
        Bundle applicationConfigBundle = Bundle.EMPTY;
        connect();
        try {

            applicationConfigBundle = sService.getApplicationConfiguration();

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return applicationConfigBundle;
    }

    /**
     * Checks whether or not passcode prompt is required by app
     *
     * @return true if passcode prompting is required else returns false.
     * @throws LanriLorSDKException May throw following {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE} or {@link SDKStatusCode#SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP} error
     */
    public boolean isPasscodePromptRequired() throws LanriLorSDKException {
        connect();
        // Needs API version 5 or higher; lower versions get
        // SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP before any service call.
        if (sVersion < 5) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP);
        }
        try {
            return sService.isPasscodePromptRequired();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return false;
    }

    /**
     * This gets the current state of Anchor App.
     *
     * @return the current state of Anchor App, or -1 if the anchor app does not support it
     * @throws LanriLorSDKException
     */
    public int getAnchorAppState() throws LanriLorSDKException {
        connect();
        // Below version 6 it returns -1 rather than throwing, so callers must treat -1 as
        // unsupported.
        if(sVersion < 6){
            return -1;
        }
        try {
            return sService.getApplicationState();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return -1;
    }

    /**
     * This method is to perform direct agent enrollment.
     *
     * @param token Enrollment token.
     * @param host  Environment host name.
     * @param intentComplete Complete intent to be fired after successful enrollment
     * @param intentCancel Cancel intent to be fired after cancellation of enrollment
     * @return {@code boolean} true if enrollment is successful else false
     * @throws LanriLorSDKException May throw LanriLorSDKException
     */
    public boolean performDirectAgentEnrollment(String token, String host, Intent intentComplete, Intent intentCancel) throws LanriLorSDKException {
        connect();
        // Below version 7 it returns false without contacting the service, the same value a
        // refused enrollment gives. Call failures map to SDK_RES_UNEXPECTED_EXCEPTION.
        if(sVersion < 7){
            return false;
        }
        try {
            return sService.performDirectAgentEnrollment(token, host, intentComplete, intentCancel);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return false;
    }

    /**
     * Always returns null.
     *
     * @deprecated use {@link #getKerberosToken(String, String, String)}
     */
    @Deprecated
    public String getKerberosToken(String kerberosServer) throws LanriLorSDKException {
        // Ignores its argument and never contacts the service.
        return null;
    }

    /**
     * Always returns null.
     */
    public String getKerberosToken(String kerberosServer, String username, String principle) throws LanriLorSDKException{
        // Ignores all three arguments and never calls connect() or the service.
        return null;
    }

}
