package com.belsaro.mdc.android.app;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.debugdb.DebugDB;
import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.app.callback.syncprocess.ActivationCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.CallServerScriptFunctionCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.ChangePasswordCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.RegisterCmdCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SignupCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.UpdateUserProfileCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.UserStatusCallback;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelEnableBluetoothCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;
import com.belsaro.mdc.android.script.js.JSMCache;
import com.belsaro.mdc.android.store.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGenSegment;
import com.belsaro.mdc.android.sync.DataValues;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.sync.callback.SCActivationCallback;
import com.belsaro.mdc.android.sync.callback.SCCallServerScriptFunctionCallback;
import com.belsaro.mdc.android.sync.callback.SCChangePasswordCallback;
import com.belsaro.mdc.android.sync.callback.SCLoginCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCRegisterCmdCallback;
import com.belsaro.mdc.android.sync.callback.SCSignupCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSyncDataCallback;
import com.belsaro.mdc.android.sync.callback.SCUpdateUserProfileCallback;
import com.belsaro.mdc.android.sync.callback.SCUserStatusCallback;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.sync.model.LoginSession;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.UserProfile;
import com.belsaro.mdc.android.sync.model.UserStatus;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.HumansUtil;
import com.belsaro.mdc.android.util.ValidationUtil;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * this class is wrapper for {@link SyncClient} since it's also aware of android classes
 */
public class AppSyncProcess implements AppConfig.ParamsKeys {
    //region Constants
    private static final String TAG = "SYNC_PROCESS";
    //endregion

    //region Public Constant Values
    /** Auth provider used in {@link #loginOauthWithRedirect(String, String, String, boolean, HashMap, LoginCallback)} */
    public static final String AUTH_PROVIDER_FACEBOOK = "FACEBOOK";
    public static final String AUTH_PROVIDER_GOOGLE = "GOOGLE";
    public static final String AUTH_PROVIDER_MICROSOFT = "MICROSOFT";
    /**
     * The empty provider matches none of the three comparisons in loginOauthWithRedirect, so a
     * login made with it keeps AppLogin.LoginMethod.NONE.
     */
    public static final String AUTH_PROVIDER_MDC = "";
    //endregion

    //region Class Variables
    private static AppSyncProcess instance = null;
    /**
     * This flag is static, so it is shared by the singleton and by every callback. _syncData sets
     * it with compareAndSet(false, true), and each end path of a sync sets it back to false. A
     * second sync request made while it is true returns false at once, and its callback is never
     * invoked.
     */
    private static final AtomicBoolean mSyncDataRunning = new AtomicBoolean(false);
    /**
     * Holds the "guicustomenableappbar" value read when the sync starts. syncDataEndOK compares it
     * with the value after the server rows are applied, to tell the caller whether the app bar
     * setting changed.
     */
    private boolean mConfigEnableAppBarBeforeSync = false;
    /**
     * Cleared at the start of each sync. onDbInsertOrUpdate fills it from script rows, and
     * onDownloadTgS1ImageComplete reads it to decide whether a library download step is needed
     * before the commit.
     */
    private ArrayList<IncludedLibFile> mListOfMdcGlobalScriptAndResources = null;
    /**
     * Reset to false at sync start and set to true once any inserted tabgen row has a tabname
     * listed by getTabgenListPlayAlarm. syncDataEndOK then plays the notification sound unless the
     * sync was get-data-only.
     */
    private boolean mIsPlayAlarm = false;
    //endregion

    //region Constructor
    private AppSyncProcess() {
        // The list is created once and reused for every sync; _syncData clears it instead of
        // replacing it, so the field is never null after construction.
        mListOfMdcGlobalScriptAndResources = new ArrayList<>();
    }
    //endregion

    //region Public Static Methods
    public static AppSyncProcess getInstance() {
        // The instance is created lazily on first use, and later calls return the same object.
        // This matters because the per-sync fields above live on it.
        if (instance == null) {
            instance = new AppSyncProcess();
        }
        return instance;
    }
    //endregion

    //region Public Methods
    public boolean isSyncDataRunning() {
        // Reads the shared AtomicBoolean, so the result reflects any sync started through any
        // method of this class.
        return mSyncDataRunning.get();
    }

    /**
     * Delegates to a new SyncClientImpl; the token check happens inside SyncClient and keeps no
     * state here.
     */
    public boolean sessionTokenExists() {
        //wrapper for SyncClient.sessionTokenExists()
        return new SyncClientImpl().sessionTokenExists();
    }

    /**
     * allow invocation of activation through token
     * @param activationToken activation token
     * @param cb ActivationCallback
     */
    public void activationByToken(final String activationToken, final ActivationCallback cb) {
        // The last logged server user and the last-updated timestamp are sent along with the token
        // so the server call has the previous session context.
        final AppLogin appLogin = AppLogin.getInstance();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String lastUpdatedTs = appLogin.getConnectionParams().getLastUpdatedTs();
        new SyncClientImpl().activationByToken(activationToken, lastLoggedServerUser, lastUpdatedTs, new SCActivationCallback() {
            @Override
            public void onRedirectSuccess(RedirectActivation redirect) {
                AppLogin appLogin = AppLogin.getInstance();
                // A redirect replaces the stored server URL and area, so later calls built from
                // getConnectionParams go to the server that answered the activation.
                appLogin.setConnectionParams(redirect.getServerUrl(), redirect.getServerArea());
            }

            @Override
            public void onLoginSuccess(Login login) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                // Token activation stores the real token, while the two user/password activations
                // below store "-" as the token value.
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, activationToken);
                appLogin.login(AppLogin.LoginMethod.B2B);
                appLogin.setRememberMe(true);
                // When the profile has no extra info, its description is used for both the name
                // and the surname, so those two fields can end up identical.
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                // getUserEmail chooses the first usable value: the verified email, then a display
                // user name shaped like an email, then a user name shaped like an email. If none
                // fits, an empty string is stored.
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess();
            }

            @Override
            public void onFailure(String status, String error){
                cb.onFailure(status, error);
            }
        });
    }

    /**
     * allow invocation of activation through Smart Vodafone credentials
     * @param user user name
     * @param password password
     * @param cb ActivationCallback
     */
    public void activationSmartVodafone(final String user, final String password, final ActivationCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String lastUpdatedTs = appLogin.getConnectionParams().getLastUpdatedTs();
        new SyncClientImpl().activationSmartVodafone(user, password, lastLoggedServerUser, lastUpdatedTs, new SCActivationCallback() {
            @Override
            public void onRedirectSuccess(RedirectActivation redirect) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setConnectionParams(redirect.getServerUrl(), redirect.getServerArea());
            }

            @Override
            public void onLoginSuccess(Login login) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                // This activation keeps the TOKEN activation type but records "-" instead of a
                // real token. The user name and password returned by the server become the stored
                // credentials, and remember-me is forced on.
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, "-");
                appLogin.login(AppLogin.LoginMethod.B2B);
                appLogin.setRememberMe(true);
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess();
            }

            @Override
            public void onFailure(String status, String error) {
                cb.onFailure(status, error);
            }
        });
    }

    /**
     * allow invocation of activation through GProducts credentials
     * @param user user name
     * @param password password
     * @param cb ActivationCallback
     */
    public void activationGProducts(final String user, final String password, final ActivationCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String lastUpdatedTs = appLogin.getConnectionParams().getLastUpdatedTs();
        new SyncClientImpl().activationGProducts(user, password, lastLoggedServerUser, lastUpdatedTs, new SCActivationCallback() {
            @Override
            public void onRedirectSuccess(RedirectActivation redirect) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setConnectionParams(redirect.getServerUrl(), redirect.getServerArea());
            }

            @Override
            public void onLoginSuccess(Login login) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                // Same sequence as the other user/password activation: TOKEN type with "-" as the
                // token, B2B login method, and remember-me turned on.
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, "-");
                appLogin.login(AppLogin.LoginMethod.B2B);
                appLogin.setRememberMe(true);
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess();
            }

            @Override
            public void onFailure(String status, String error) {
                cb.onFailure(status, error);
            }
        });
    }

    /** Allow registration of Messaging Service registration id on server
     * @param cb RegisterCmdCallback
     */
    public void cmRegister(final RegisterCmdCallback cb) {

        // Get user params
        AppLogin appLogin = AppLogin.getInstance();
        // The server base URL, the area and the server user all come from AppLogin, so they must
        // already be set, for example by a login or activation.
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        AppLogin.UserParams userParams = appLogin.getUserParams();

        // Get registration id
        AppConfig appConfig = AppConfig.getInstance();
        // Reads the messaging registration id stored in AppConfig under "cmregisterid" and sends
        // it to the server for the current user.
        String messagingServiceId = appConfig.getStringValue("cmregisterid");

        new SyncClientImpl().registerCmId(connParams.getServerBaseUrl(), connParams.getServerArea(), userParams.getServerUser(), messagingServiceId, new SCRegisterCmdCallback() {
            @Override
            public void onSuccess() {
                cb.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                // The error string from the client is dropped; callers only learn that
                // registration failed.
                cb.onFailure();
            }
        });
    }

    /**
     * allow synchronization of data.
     * @param frmModel used to show messages and to reconfigure location and beacon
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    public boolean syncData(FrmModel frmModel, SyncDataCallback cb) {
        boolean isOk = true;
        // Only full syncs check free space. When checkFreeSpace fails, the user sees a dialog, the
        // method returns false and the callback is not invoked.
        if (checkFreeSpace()) {
            isOk = _syncData(frmModel, SyncClient.SyncType.SYNC_DATA, cb);
        } else {
            String msg = frmModel.getResources().getString(R.string.msgNotEnoughFreeSpaceToSync);
            String okTxt = frmModel.getResources().getString(R.string.ok);
            frmModel.showDialog(msg, okTxt);
            isOk = false;
        }
        return isOk;
    }

    /**
     * allow synchronization of all data
     * @param frmModel used to show messages and to reconfigure location and beacon
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    public boolean syncDataAll(FrmModel frmModel, SyncDataCallback cb) {
        boolean isOk = true;
        if (checkFreeSpace()) {
            isOk = _syncData(frmModel, SyncClient.SyncType.SYNC_DATA_ALL, cb);
        } else {
            String msg = frmModel.getResources().getString(R.string.msgNotEnoughFreeSpaceToSync);
            String okTxt = frmModel.getResources().getString(R.string.ok);
            frmModel.showDialog(msg, okTxt);
            isOk = false;
        }
        return isOk;
    }

    /**
     * allow synchronization of only sent data.
     * @param frmModel used to reconfigure location and beacon
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    public boolean syncDataSendDataOnly(FrmModel frmModel, SyncDataCallback cb) {
        // Send-only syncs skip the free-space check and go straight to _syncData. Its false result
        // here only means another sync is already running or the network is down.
        return _syncData(frmModel, SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY, cb);
    }

    /**
     * allow synchronization of only sent media.
     * @param frmModel used to reconfigure location and beacon
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    public boolean syncDataSendMediaOnly(FrmModel frmModel, SyncDataCallback cb) {
        return _syncData(frmModel, SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY, cb);
    }

    /**
     * allow synchronization of only data download
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    public boolean syncDataGetDataOnly(SyncDataCallback cb) {
        // There is no FrmModel here, so syncDataEndOK skips the location and beacon
        // reconfiguration. This sync type is also excluded from that step by its type check.
        return _syncData(null, SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY, cb);
    }

    /**
     * allow changing user password
     * @param oldPwd old user password
     * @param newPwd new user password
     * @param confirmNewPwd new user password confirmed
     * @param cb ChangePasswordCallback
     */
    public void changePassword(String oldPwd, String newPwd, String confirmNewPwd, final ChangePasswordCallback cb) {
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        // Only the base URL is passed; the password fields go to the server unchecked, and any
        // validation of them happens in SyncClient or on the server.
        new SyncClientImpl().changePassword(connParams.getServerBaseUrl(), oldPwd, newPwd, confirmNewPwd, new SCChangePasswordCallback() {
            @Override
            public void onFailure(String status, String error) {
                cb.onFailure(status, error);
            }

            @Override
            public void onSuccess() {
                cb.onSuccess();
            }
        });
    }

    /**
     * allow checking of user status from server
     * @param cb UserStatusCallback
     */
    public void getUserStatus(final UserStatusCallback cb) {
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        new SyncClientImpl().getUserStatus(connParams.getServerBaseUrl(), new SCUserStatusCallback() {
            @Override
            public void onSuccess(UserStatus status) {
                cb.onSuccess(status);
            }

            @Override
            public void onFailure(String error, String message) {
                cb.onFailure(error, message);
            }
        });
    }
    //endregion

    //region Public Methods - Login
    /**
     * allow performing user login
     * @param user user name
     * @param password password
     * @param loginMethod see {@link AppLogin.LoginMethod}
     * @param logged user logged all the time
     * @param cb LoginCallback
     */
    public void login(String user, String password, final AppLogin.LoginMethod loginMethod, final boolean logged, final LoginCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        String baseUrl = connParams.getServerBaseUrl();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String activationToken = appLogin.getActivationToken();
        String lastUpdatedTs = connParams.getLastUpdatedTs();
        // The stored activation token and last-updated timestamp are sent with the credentials. On
        // failure the server's LoginExtraData is passed through unchanged to the caller.
        new SyncClientImpl().login(baseUrl, user, password, lastLoggedServerUser, activationToken, lastUpdatedTs, new SCLoginCompleteCallback() {
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {
                cb.onFailure(status, error, loginExtraData);
            }

            @Override
            public void onSuccess(RedirectLogin redirect, Login login) {
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                // The caller's loginMethod is recorded as is, and remember-me follows the logged
                // flag instead of being forced on as in the activation flows.
                appLogin.login(loginMethod);
                appLogin.setRememberMe(logged);
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess(login);
            }
        });
    }

    /**
     * allow login with redirect to get server url and server area
     * @param user user name
     * @param password password
     * @param loginMethod see {@link AppLogin.LoginMethod}
     * @param logged user logged all the time
     * @param cb LoginCallback
     */
    public void loginWithRedirect(String user, String password, final AppLogin.LoginMethod loginMethod, final boolean logged, final LoginCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        String serverArea = connParams.getServerArea();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String activationToken = appLogin.getActivationToken();
        String lastUpdatedTs = connParams.getLastUpdatedTs();
        new SyncClientImpl().loginWithRedirect(user, password, serverArea, lastLoggedServerUser, activationToken, lastUpdatedTs, new SCLoginCompleteCallback() {
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {
                cb.onFailure(status, error, loginExtraData);
            }

            @Override
            public void onSuccess(RedirectLogin redirect, Login login) {
                String userName = login.getUserProfile().getUserName();
                String pwd = login.getUserProfile().getPwd();

                String serverUrl = "";
                String serverArea = "";

                // Unlike the OAuth and signup flows, this path takes the server URL and area from
                // the login session, not from the redirect object. When no session is returned,
                // both are stored as empty strings.
                LoginSession loginSession = login.getLoginSession();
                if (loginSession != null) {
                    // A non-empty sync URL is kept and an empty one becomes an empty string, so
                    // the result always equals the session value.
                    serverUrl = !loginSession.getSyncUrl().isEmpty() ? loginSession.getSyncUrl() : "";
                    serverArea = !loginSession.getSyncArea().isEmpty() ? loginSession.getSyncArea() : "";
                }

                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(userName, pwd);
                // Connection parameters are written before login(loginMethod) is called, so
                // anything that reads them during login already sees the new server.
                appLogin.setConnectionParams(serverUrl, serverArea);
                appLogin.login(loginMethod);
                appLogin.setRememberMe(logged);
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess(login);
            }
        });
    }

    /**
     * allow social login with redirect to get server url and server area; the user stays logged
     * @param extraParams is provided if there's to send extra info to server
     * @param cb LoginCallback
     */
    public void loginSocialWithRedirect(final String oauthId, final String authProvider, final String oauthToken, HashMap<String, String> extraParams, final LoginCallback cb) {
        // Social login is OAuth login with remember-me fixed to true.
        loginOauthWithRedirect(oauthId, authProvider, oauthToken, true, extraParams, cb);
    }

    /**
     * allow oauth login with redirect to get server url and server area
     * @param logged user logged all the time
     * @param extraParams is provided if there's to send extra info to server
     * @param cb LoginCallback
     */
    public void loginOauthWithRedirect(final String oauthId, final String authProvider, final String oauthToken, final boolean logged, HashMap<String, String> extraParams, final LoginCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        String serverArea = connParams.getServerArea();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String activationToken = appLogin.getActivationToken();
        String lastUpdatedTs = connParams.getLastUpdatedTs();
        new SyncClientImpl().loginOauthWithRedirect(oauthId, serverArea, authProvider, oauthToken, lastLoggedServerUser, activationToken, lastUpdatedTs, extraParams, new SCLoginCompleteCallback() {
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {
                cb.onFailure(status, error, loginExtraData);
            }

            @Override
            public void onSuccess(RedirectLogin redirect, Login login) {
                // The login method is derived from the provider string with equals, so the match
                // is case-sensitive. For example "GOOGLE" maps to B2C_GOOGLE, while "google" or
                // the empty MDC provider leaves NONE.
                AppLogin.LoginMethod loginMethod = AppLogin.LoginMethod.NONE;
                if (authProvider.equals(AUTH_PROVIDER_FACEBOOK)) {
                    loginMethod = AppLogin.LoginMethod.B2C_FACEBOOK;
                } else if (authProvider.equals(AUTH_PROVIDER_GOOGLE)) {
                    loginMethod = AppLogin.LoginMethod.B2C_GOOGLE;
                } else if (authProvider.equals(AUTH_PROVIDER_MICROSOFT)) {
                    loginMethod = AppLogin.LoginMethod.B2C_MICROSOFT;
                }

                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                // The server URL and area come from the redirect object here, replacing whatever
                // AppLogin held before the call.
                appLogin.setConnectionParams(redirect.getServerUrl(), redirect.getServerArea());
                appLogin.login(loginMethod);
                appLogin.setRememberMe(logged);
                appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                cb.onSuccess(login);
            }
        });
    }
    //endregion

    //region Public Methods - Signup
    /**
     * allow user signup
     * @param user user name
     * @param password password
     * @param name real user name
     * @param surname real user surname
     * @param email email address
     * @param loginMethod see {@link AppLogin.LoginMethod}
     * @param logged user logged all the time
     * @param cb SignupCallback
     */
    public void signup(String user, String password, String name, String surname, String email, final AppLogin.LoginMethod loginMethod, final boolean logged, final SignupCallback cb) {
        final AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        String lastUpdatedTs = connParams.getLastUpdatedTs();
        new SyncClientImpl().signup(user, password, "", lastLoggedServerUser, name, surname, email, lastUpdatedTs, new SCSignupCompleteCallback() {
            @Override
            public void onFailure(String status, String error, SignupExtraData signupExtraData) {
                cb.onFailure(status, error, signupExtraData);
            }

            @Override
            public void onSuccess(RedirectSignup redirect, Signup signup, Login login) {

                // Log the user in unless a verification code has been sent
                if(!signup.isVerificationCodeSent()) {
                    // This block runs only when no verification code was sent; otherwise nothing
                    // is stored locally, but onSuccess is still called with the signup and login
                    // objects.
                    AppLogin appLogin = AppLogin.getInstance();
                    appLogin.setUserParams(login.getUserProfile().getUserName(), login.getUserProfile().getPwd());
                    // Signup passes an empty string as its third argument and uses the redirect
                    // returned by the server to set the stored connection parameters.
                    appLogin.setConnectionParams(redirect.getServerUrl(), redirect.getServerArea());
                    appLogin.login(loginMethod);
                    appLogin.setRememberMe(logged);
                    appLogin.setUserParamsExtName(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getName() : login.getUserProfile().getDescrizione());
                    appLogin.setUserParamsExtSurname(login.getUserProfile().getExtraInfo() != null ? login.getUserProfile().getExtraInfo().getSurname() : login.getUserProfile().getDescrizione());
                    appLogin.setUserParamsExtEmail(getUserEmail(login.getUserProfile()));
                    appLogin.setUserParamsExtPhoto(login.getUserProfile().getB64profilePhoto());
                }

                // Success - Callback
                cb.onSuccess(signup, login);
            }
        });
    }

    /**
     * allow update user profile data
     */
    public void updateUserProfile(final UpdateUserProfileCallback cb) {

        // Get user params
        final AppLogin appLogin = AppLogin.getInstance();
        // The name, surname, photo and extra profile data are all read from the locally stored
        // user params, so the local values must be updated before this call.
        final AppLogin.UserParams userParams = appLogin.getUserParams();
        String profileName = userParams.getName();
        String profileSurname = userParams.getSurname();
        String profileImgB64 = userParams.getProfilePhotoB64();
        String profileExtra = userParams.getProfileExtra();
        String serverBaseUrl = appLogin.getConnectionParams().getServerBaseUrl();

        //wrapper for SyncClient.updateUserProfile()
        new SyncClientImpl().updateUserProfile(serverBaseUrl, profileName, profileSurname, profileImgB64, profileExtra, new SCUpdateUserProfileCallback() {
            @Override
            public void onSuccess() {
                // The to-sync flag is reset only after the server accepts the update; on failure
                // it stays set, so a later call sends the same data again.
                appLogin.resetUserParamsIsToSync();
                cb.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                cb.onFailure(error);
            }
        });
    }
    //endregion

    //region Public Methods - Script Invocation
    /**
     * allow invocation of a predefined function on server, synchronously
     * @param function predefined function on server
     * @param args function arguments to pass
     * @param cb CallServerScriptFunctionCallback
     */
    public void callServerScriptFunction(final String function, final String args, final CallServerScriptFunctionCallback cb) {
        // Both public variants share one body and differ only in the async flag passed down.
        _callServerScriptFunction(function, args, false, cb);
    }

    /**
     * allow invocation of a predefined function on server, asynchronously
     * @param function predefined function on server
     * @param args function arguments to pass
     * @param cb CallServerScriptFunctionCallback
     */
    public void callServerScriptFunctionAsync(final String function, final String args, final CallServerScriptFunctionCallback cb) {
        _callServerScriptFunction(function, args, true, cb);
    }
    //endregion

    //region Private Methods - Synch Client Implementation
    private final class SyncClientImpl extends SyncClient {

        /**
         * Each wrapper method builds a new instance, so no SyncClient state is carried from one
         * call to the next through this class.
         */
        SyncClientImpl() {}

    }
    //endregion

    //region Private Methods
    private void _callServerScriptFunction(final String function, final String args, boolean async, final CallServerScriptFunctionCallback cb) {
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        AppLogin.UserParams userParams = appLogin.getUserParams();

        // Get params
        String serverBaseUrl = connParams.getServerBaseUrl();
        // Server area and user are read at call time, so a login or redirect done earlier changes
        // where the script function runs.
        String serverArea = connParams.getServerArea();
        String serverUser = userParams.getServerUser();

        // Call server script function
        SyncClientImpl sci = new SyncClientImpl();
        // The flag only chooses between the client's two entry points; both forward requestId and
        // message unchanged to the same callback.
        if(async) {
            sci.callServerScriptFunctionAsync(serverBaseUrl, serverArea, serverUser, function, args, new SCCallServerScriptFunctionCallback() {
                @Override
                public void onSuccess(int requestId, String message) {
                    cb.onSuccess(requestId, message);
                }

                @Override
                public void onFailure(String message) {
                    cb.onFailure(message);
                }
            });
        } else {
            sci.callServerScriptFunction(serverBaseUrl, serverArea, serverUser, function, args, new SCCallServerScriptFunctionCallback() {
                @Override
                public void onSuccess(int requestId, String message) {
                    cb.onSuccess(requestId, message);
                }

                @Override
                public void onFailure(String message) {
                    cb.onFailure(message);
                }
            });
        }
    }

    // Free space on the data partition in Mb
    private long getFreeDiskSpace() {
        try {
            // Measures the partition behind Environment.getDataDirectory. For example,
            // 5,368,709,120 available bytes divided by 1024 twice gives 5120 Mb.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes() / 1024L / 1024L;
        } catch (Exception e) {
            Logger.e(e);
            // A failure reports 0 Mb. With any positive configured minimum, checkFreeSpace then
            // returns false and the sync is refused.
            return 0L;
        }
    }

    // Returns false if the configured minimum free space (Mb) is not available
    private boolean checkFreeSpace() {
        int minFreeSpaceToSync = AppConfig.getInstance().getIntValue("minfreespacetosync");
        boolean isOk = true;
        // A minimum of zero or less turns the check off, and no disk query is made.
        if (minFreeSpaceToSync > 0) {
            long freeDiskSpace = getFreeDiskSpace();
            Logger.d(TAG, "checkFreeSpace: " + freeDiskSpace + " Mb");
            // Example: with a minimum of 200 and 150 Mb free, the check fails; with exactly 200 Mb
            // free it passes, because the comparison is strict.
            if (freeDiskSpace < minFreeSpaceToSync) {
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * allow synching data between device and server
     * @param syncType is one of {@link SyncClient.SyncType}
     * @param cb SyncDataCallback
     * @return false if sync operation could not be started, else true
     */
    private boolean _syncData(final FrmModel frmModel, final SyncClient.SyncType syncType, final SyncDataCallback cb) {
        // The atomic compare-and-set makes starting a sync all-or-nothing: only the caller that
        // flips the flag from false to true proceeds, and any other caller gets false.
        if (!mSyncDataRunning.compareAndSet(false, true)) {
            Logger.d(TAG, "AppSyncProcess._syncData sync skip already running  (syncType " + SyncClient.SyncType.nameOf(syncType) + ")");
            return false;
        }

        Logger.d(TAG, "AppSyncProcess._syncData start (syncType " + SyncClient.SyncType.nameOf(syncType) + ")");
        final long timeStart = System.currentTimeMillis();

        // Reset
        EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_START));
        // The START event is posted before the network check, and that early-return path posts
        // END, so listeners always receive a start and end pair for a sync that got past the
        // running check.
        mConfigEnableAppBarBeforeSync = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");
        // Library entries collected by a previous sync are discarded, so only script rows received
        // in this sync trigger downloads.
        mListOfMdcGlobalScriptAndResources.clear();
        mIsPlayAlarm = false;
        // These lists are filled in onGetData with the ids that were sent. syncDataEndOK uses them
        // to stamp the questionnaires' last sync time and reports the group count to the caller.
        final ArrayList<Integer> listOfIdgrSended = new ArrayList<>();
        final ArrayList<Integer> listOfIdqSended = new ArrayList<>();
        // A single AppSyncProcessDb serves the unload, clear, insert and delete steps of this
        // sync, and the captured set of tabgen names is read from it before any row changes.
        final AppSyncProcessDb appSyncProcessDb = new AppSyncProcessDb();

        // Resources
        final Set<String> listOfTabgenPlayAlarm = appSyncProcessDb.getTabgenListPlayAlarm();

        // Params
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
        AppLogin.UserParams userParams = appLogin.getUserParams();
        // The result of the previous sync is passed to the server call; syncDataEndOK sets it to
        // true and syncDataEndKO sets it to false except for media-only.
        boolean lastSyncDone = AppConfig.getInstance().getBooleanValue("lastsyncdone");
        String deviceId = App.getInstance().getDeviceIdAsString();

        // Sync type
        // Media-only syncs never call onGetData, so they open no transaction to commit.
        final boolean useFullDbTransaction = syncType != SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY && syncType != SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY && syncType != SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND; //Whole sync runs in one db transaction, except for get-data-only and media-only
        // Get-data-only caches writes in memory and applies them in onSuccess, each step in its
        // own short transaction. Both flags are false for media-only; otherwise they are opposites.
        final boolean writeAllDbDataAtTheEndOfSync = syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY; //Db writes are cached and done at end of sync only for SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY

        // Check connection
        boolean connectionAvailable = App.getInstance().isNetworkAvailable();
        // Without a network the sync is recorded as failed through syncDataEndKO, which also
        // unmarks records to send and sets lastsyncdone to false. After that the flag is cleared
        // and END is posted before returning false.
        if (!connectionAvailable) {
            Logger.d(TAG, "_syncData.onFailure status: network connection unavailable");
            syncDataEndKO("Network connection unavailable", syncType, cb);
            persistUsageData();
            mSyncDataRunning.set(false);
            EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
            return false;
        }

        // Everything after this call happens in the SCSyncDataCallback methods; the method returns
        // true as soon as the request is handed to the client.
        new SyncClientImpl().syncData(connParams.getServerBaseUrl(), connParams.getServerArea(), userParams.getServerUser(), deviceId, syncType, lastSyncDone, new SCSyncDataCallback() {

            // These two maps are used only when writes are cached for get-data-only syncs, keyed
            // by table name. A later callback for the same table replaces the earlier list for
            // that table.
            private final HashMap<String,ArrayList<DataValues>> hmInsDbVals = new HashMap<>();
            private final HashMap<String,ArrayList<DataValues>> hmDelDbVals = new HashMap<>();

            /**
             * unload the data to send and, if needed, begin the full db transaction
             * @return the data to send
             */
            @Override
            public String onGetData()  {
                Logger.d(TAG, "_syncData.onGetData");
                // Unloading gathers the local data to send and the ids of the sent groups and
                // questionnaires, which are kept for the end-of-sync bookkeeping.
                AppSyncProcessDb.UnloadData unloadData = appSyncProcessDb.unloadData();
                listOfIdgrSended.addAll(unloadData.getListOfIdgrSended());
                listOfIdqSended.addAll(unloadData.getListOfIdqSended());
                // The transaction begins after the unload, so everything written by the later
                // callbacks up to the commit in the completion handlers belongs to one SQLite
                // transaction.
                if (useFullDbTransaction) {
                    Logger.d(TAG, "_syncData.beginTransaction");
                    AppDb.getInstance().getSqliteDb().beginTransaction();
                }
                return unloadData.getData();
            }

            /**
             * clear database
             */
            @Override
            public void onDbClear() {
                Logger.d(TAG, "_syncData.onDbClear");
                // After a clear, the set of alarm tabgen names is emptied too, so no tabgen row
                // received later in this sync can raise the alarm.
                listOfTabgenPlayAlarm.clear();
                appSyncProcessDb.clearDb();
            }

            /**
             * allow writing to database
             */
            @Override
            public void onDbInsertOrUpdate(String table, ArrayList<DataValues> listOfDataValues) {
                Logger.d(TAG, "_syncData.onDbInsertOrUpdate " + table + " " + listOfDataValues.size() + " records");
                long timeStartTable = System.currentTimeMillis();

                // Write on database
                if (writeAllDbDataAtTheEndOfSync) {
                    // In cached mode the same list is also stored for deletion, so at the end each
                    // table's rows are deleted before they are inserted again.
                    hmInsDbVals.put(table, listOfDataValues);
                    hmDelDbVals.put(table, listOfDataValues);
                } else {
                    // With the full transaction already open, rows join it directly; otherwise
                    // each call wraps its own write in a short transaction that commits right
                    // away.
                    boolean isInTransaction = useFullDbTransaction;
                    if(!isInTransaction) AppDb.getInstance().getSqliteDb().beginTransaction();
                    appSyncProcessDb.insertOrUpdateDb(table, listOfDataValues);
                    if(!isInTransaction) {
                        AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
                        AppDb.getInstance().getSqliteDb().endTransaction();
                    }
                }

                // Global scripts and alarm
                if (table.equals(AppDb.TABLE_SCRIPTS.getName())) {
                    // Script rows are scanned whether the write was cached or done immediately, so
                    // library entries are collected in both modes.
                    for (DataValues dt : listOfDataValues) {
                        String custom1 = dt.getStringValue("custom1");
                        int typeField = dt.getIntValue("type");

                        // Only rows of type 300 with a non-empty custom1 are parsed, as a JSON
                        // array of IncludedLibFile; an empty array or a parse error adds nothing.
                        if (typeField == 300 && !custom1.isEmpty()) {
                            try {
                                // A parse failure is logged and skipped, so one bad row does not
                                // stop the other rows or the sync.
                                IncludedLibFile[] includedLibFileArray = new Gson().fromJson(custom1, IncludedLibFile[].class);
                                if (includedLibFileArray != null && includedLibFileArray.length > 0) {
                                    Collections.addAll(mListOfMdcGlobalScriptAndResources, includedLibFileArray);
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }
                } else if(table.equals(AppDb.TABLE_TABGEN.getName())) {

                    // Only if the alarm is not set yet and some tabgen can raise it
                    if (!mIsPlayAlarm && !listOfTabgenPlayAlarm.isEmpty()) {

                        // Check all new records and check if alarm can be activated
                        loopNewRecords:
                        for (DataValues dt : listOfDataValues) {
                            // The scan stops at the first row whose tabname is in the alarm set;
                            // later tabgen batches are skipped once mIsPlayAlarm is true.
                            String tabgenName = dt.getStringValue("tabname");
                            if (listOfTabgenPlayAlarm.contains(tabgenName)) {
                                mIsPlayAlarm = true;
                                break loopNewRecords;
                            }
                        }
                    }
                }

                Logger.d(TAG, "_syncData.onDbInsertOrUpdate " + table + " timespent " + (System.currentTimeMillis() - timeStartTable));
            }

            /**
             * allow deleting records from database
             */
            @Override
            public void onDbDelete(String table, ArrayList<DataValues> listOfDataValues) {

                Logger.d(TAG, "_syncData.onDbDelete " + table + " " + listOfDataValues.size() + " using cache: " + writeAllDbDataAtTheEndOfSync);

                // Write on database
                if (writeAllDbDataAtTheEndOfSync) {
                    // A delete batch overwrites any list stored for the same table by an earlier
                    // insert callback in this sync.
                    hmDelDbVals.put(table, listOfDataValues);
                } else {
                    boolean isInTransaction = useFullDbTransaction;
                    if(!isInTransaction) AppDb.getInstance().getSqliteDb().beginTransaction();
                    appSyncProcessDb.deleteDb(table, listOfDataValues);
                    if(!isInTransaction) {
                        AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
                        AppDb.getInstance().getSqliteDb().endTransaction();
                    }
                }
            }

            /**
             * allow finalize sync operation, downloading files and resources if any
             */
            @Override
            public void onSuccess(boolean clearStatus, boolean clearCache, String status, Set<String> listNinsTables, int sentDataNumber) {
                Logger.d(TAG, "_syncData.onSuccess timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStart));

                // Write all cached data on DB
                if (writeAllDbDataAtTheEndOfSync && (!hmInsDbVals.isEmpty() || !hmDelDbVals.isEmpty())) {
                    // Only get-data-only syncs reach here, and for that type useFullDbTransaction
                    // is false, so this block opens and commits its own transaction.
                    long db_timeStart = System.currentTimeMillis();
                    boolean isInTransaction = useFullDbTransaction;
                    if(!isInTransaction) AppDb.getInstance().getSqliteDb().beginTransaction();
                    // All cached deletes run before any cached insert, so a row listed in both
                    // maps ends up present with its inserted values.
                    for (String table : hmDelDbVals.keySet()) {
                        appSyncProcessDb.deleteDb(table, hmDelDbVals.get(table));
                    }
                    for (String table : hmInsDbVals.keySet()) {
                        appSyncProcessDb.insertOrUpdateDb(table, hmInsDbVals.get(table));
                    }
                    if(!isInTransaction) {
                        AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
                        AppDb.getInstance().getSqliteDb().endTransaction();
                    }
                    Logger.d(TAG, "_syncData.onSuccess db timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - db_timeStart));
                }

                // Download TgS1 image
                final long timeStartPostDb = System.currentTimeMillis();
                // The rest of the completion runs in onDownloadTgS1ImageComplete, which receives
                // this sync's values so the commit and final step happen only after the image
                // download reports.
                downloadTgS1Image(isOk -> onDownloadTgS1ImageComplete(timeStartPostDb, useFullDbTransaction, frmModel, clearCache, listNinsTables, listOfIdqSended, listOfIdgrSended, sentDataNumber, syncType, cb, isOk));
                Logger.d(TAG, "_syncData.onSuccess post db timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStartPostDb));

                // Log
                Logger.d(TAG, "_syncData.onSuccess total timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStart));
            }

            // Continues the success path after the TgS1 images. If there are libraries to fetch it
            // chains to onDownloadGlobalScriptComplete; otherwise it commits and finishes here.
            // Its parameters carry the same values as the enclosing sync.
            void onDownloadTgS1ImageComplete(long timeStartPostDb, boolean useFullDbTransaction, FrmModel frmModel, boolean clearCache, Set<String> listNinsTables, ArrayList<Integer> listOfIdqSended, ArrayList<Integer> listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType, SyncDataCallback cb, boolean isOk) {
                Logger.d(TAG, "_syncData.onSuccess downloadTgS1Image timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStartPostDb));

                if (isOk) {

                    // Download scripts and resources
                    if (!mListOfMdcGlobalScriptAndResources.isEmpty()) {
                        // Library downloads happen before the commit, so a failed library download
                        // leaves the whole sync transaction uncommitted.
                        final long timeStartResources = System.currentTimeMillis();
                        downloadGlobalScriptAndResources(mListOfMdcGlobalScriptAndResources, (isOk1) ->
                                onDownloadGlobalScriptComplete(timeStartResources, useFullDbTransaction, frmModel, clearCache, listNinsTables, listOfIdqSended, listOfIdgrSended, sentDataNumber, syncType, cb, isOk1));
                    } else {
                        final long timeStart = System.currentTimeMillis();

                        // Commit transaction
                        boolean transactionDone = true;
                        // For syncs without a full transaction transactionDone stays true, and the
                        // final step depends only on the downloads.
                        if (useFullDbTransaction) {
                            try {
                                Logger.d(TAG, "_syncData.onSuccess.setTransactionSuccessful 3");
                                // setTransactionSuccessful marks the transaction for commit; the
                                // endTransaction in the finally block then commits it. If marking
                                // fails, endTransaction rolls the changes back and the sync is
                                // reported as failed.
                                AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
                                transactionDone = true;
                                Logger.d(TAG, "_syncData.onSuccess.setTransactionSuccessful 3 done, transactioDone = " + transactionDone);
                            } catch (Exception e) {
                                transactionDone = false;
                                Logger.e(e);
                            } finally {
                                try {
                                    Logger.d(TAG, "_syncData.onSuccess.endTransaction 3");
                                    AppDb.getInstance().getSqliteDb().endTransaction();
                                    Logger.d(TAG, "_syncData.onSuccess.endTransaction 3 done, transactioDone = " + transactionDone);
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }

                        // Final step
                        if (transactionDone) {
                            // The alarm flag is passed by value here, so syncDataEndOK sees the
                            // state reached after all row callbacks.
                            syncDataEndOK(frmModel, mIsPlayAlarm, clearCache, listNinsTables, listOfIdqSended, listOfIdgrSended, sentDataNumber, syncType, cb);
                        } else {
                            syncDataEndKO("_syncData.onSuccess.endTransaction.transactionDone = false", syncType, cb);
                        }
                        persistUsageData();
                        Logger.d(TAG, "_syncData.onSuccess complete sync operation timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStart));

                        // The running flag is cleared only after the end step and usage
                        // persistence, so a new sync cannot start while these are still in
                        // progress.
                        mSyncDataRunning.set(false);
                        EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
                    }
                } else {
                    final long timeStart = System.currentTimeMillis();

                    // Stop db transaction
                    if (useFullDbTransaction) {
                        // endTransaction without a prior setTransactionSuccessful rolls back every
                        // row written in this sync.
                        try {
                            Logger.d(TAG, "_syncData.onSuccess.endTransaction 4");
                            AppDb.getInstance().getSqliteDb().endTransaction();
                            Logger.d(TAG, "_syncData.onSuccess.endTransaction 4 done");
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }

                    // An image download failure marks the whole sync as failed, even though the
                    // server exchange itself succeeded.
                    syncDataEndKO("Download image error", syncType, cb);
                    persistUsageData();
                    Logger.d(TAG, "_syncData.onSuccess complete sync operation timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStart));

                    mSyncDataRunning.set(false);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
                }
            }

            // Final step after the library downloads. On success it commits the full transaction
            // and calls syncDataEndOK; on failure it rolls back and calls syncDataEndKO. Both
            // branches persist usage data, clear the flag and post END.
            void onDownloadGlobalScriptComplete(long timeStartResources, boolean useFullDbTransaction, FrmModel frmModel, boolean clearCache, Set<String> listNinsTables, ArrayList<Integer> listOfIdqSended, ArrayList<Integer> listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType, SyncDataCallback cb, boolean isOk) {
                Logger.d(TAG, "_syncData.onSuccess downloadGlobalScriptAndResources timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStartResources));

                final long timeStart = System.currentTimeMillis();
                // isOk is false when any library download failed or the download setup threw; the
                // reportingOnce wrapper guarantees only one result arrives here.
                if (isOk) {

                    // Commit transaction
                    boolean transactionDone = true;
                    if (useFullDbTransaction) {
                        try {
                            Logger.d(TAG, "_syncData.onSuccess.setTransactionSuccessful 1");
                            // Same commit pattern as the no-library path: mark the transaction
                            // successful, then always end it in finally.
                            AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
                            transactionDone = true;
                            Logger.d(TAG, "_syncData.onSuccess.setTransactionSuccessful 1 done, transactioDone = " + transactionDone);
                        } catch (Exception e) {
                            transactionDone = false;
                            Logger.e(e);
                        } finally {
                            try {
                                Logger.d(TAG, "_syncData.onSuccess.endTransaction 1");
                                AppDb.getInstance().getSqliteDb().endTransaction();
                                Logger.d(TAG, "_syncData.onSuccess.endTransaction 1 done, transactioDone = " + transactionDone);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }

                    // Final step
                    if (transactionDone) {
                        syncDataEndOK(frmModel, mIsPlayAlarm, clearCache, listNinsTables, listOfIdqSended, listOfIdgrSended, sentDataNumber, syncType, cb);
                    } else {
                        syncDataEndKO("_syncData.onSuccess.endTransaction.transactionDone = false", syncType, cb);
                    }
                    persistUsageData();
                    mSyncDataRunning.set(false);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
                } else {

                    // Stop db transaction
                    if (useFullDbTransaction) {
                        try {
                            Logger.d(TAG, "_syncData.onSuccess.endTransaction 2");
                            // Ending the transaction without marking it successful discards the
                            // server rows written in this sync.
                            AppDb.getInstance().getSqliteDb().endTransaction();
                            Logger.d(TAG, "_syncData.onSuccess.endTransaction 2 done");
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }

                    // A library download error fails the whole sync and, through syncDataEndKO,
                    // unmarks the records that were flagged to send.
                    syncDataEndKO("Download lib error", syncType, cb);
                    persistUsageData();
                    mSyncDataRunning.set(false);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
                }
                Logger.d(TAG, "_syncData.onSuccess complete sync operation timespent " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - timeStart));
            }

            /**
             * handle sync failure
             */
            @Override
            public void onFailure(String status, String error) {
                // A server-side failure can arrive after onGetData opened the transaction, so it
                // must be ended here to release it.
                Logger.d(TAG, "_syncData.onFailure status: " + status + " error: " + error);

                // Stop db transaction
                if (useFullDbTransaction) {
                    try {
                        Logger.d(TAG, "_syncData.onFailure.endTransaction 4");
                        // The transaction was never marked successful, so this call rolls back any
                        // rows already written.
                        AppDb.getInstance().getSqliteDb().endTransaction();
                        Logger.d(TAG, "_syncData.onFailure.endTransaction 4 done");
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                // The status and error are joined with " - " and stored in the sync log entry.
                syncDataEndKO(status + " - " + error, syncType, cb);
                persistUsageData();
                mSyncDataRunning.set(false);
                EventBus.getDefault().post(new SyncEvent(SyncEvent.EVENT_CODE_END));
            }
        });
        return true;
    }
    //endregion

    //region Private Methods
    /**
     * allow getting user email from user profile data. If there is a verified email ({@link UserProfile#getVerifiedEmail()})
     * it is returned, else
     * it will try looking it in {@link UserProfile#getDisplayUsername()} or {@link UserProfile#getUserName()}
     * @param profile user profile
     * @return user email or empty string
     */
    private String getUserEmail(UserProfile profile) {
        // StringUtils.trim is applied before any emptiness or email check, so values with only
        // spaces count as empty.
        String email = StringUtils.trim(profile.getVerifiedEmail());
        String username = StringUtils.trim(profile.getDisplayUsername());
        String userName = StringUtils.trim(profile.getUserName());
        if (profile != null) {
            // A non-empty verified email is returned as is, without checking its format.
            if (!email.isEmpty()) {
                return email;
            } else if (ValidationUtil.isEmail(username)) {
                return username;
            } else if (ValidationUtil.isEmail(userName)) {
                return userName;
            }
        }

        return "";
    }

    /**
     * Chooses the second beep argument: 2000 when the server asked for the beep and 0 otherwise.
     * Its only caller here passes true.
     */
    private void playNotificationSound(boolean serverBeepRequested) {
        BeepUtil beepUtil = new BeepUtil(App.getInstance());
        // The flag only changes the numeric argument passed to BeepUtil; the beep type is
        // NOTIFICATION in both cases.
        if (serverBeepRequested) {
            beepUtil.beep(BeepUtil.BeepType.NOTIFICATION, 2000);
        } else {
            beepUtil.beep(BeepUtil.BeepType.NOTIFICATION, 0);
        }
    }

    /**
     * Reloads the location settings and then either stops the tracker or asks for foreground and
     * then background permission before starting it. The chain stops at the first denial, which is
     * only logged.
     */
    private void reconfigureLocation(FrmModel frmModel) {
        final AppLocation appLocation = AppLocation.getInstance();

        // Always reload the configuration
        LocationParams.getInstance().reload();

        // If the device cannot detect its location, stop location tracker
        if (!appLocation.isDeviceLocationEnabled("")) {
            // The tracker is stopped here even if it is enabled; it is restarted later by the
            // permission chain when location becomes available.
            appLocation.stopLocationTracker();
        }

        // Start tracker if location tracker is enabled
        if (appLocation.isLocationTrackerEnabled()) {
            // The background check runs only inside the foreground grant callback, so a denied
            // foreground permission never leads to a background request.
            appLocation.checkForegroundLocationPermissions(frmModel, new AppLocation.LocationPermissionsCallBack() {
                @Override public void onPermissionsGranted() {
                    appLocation.checkBackgroundLocationPermission(frmModel, new AppLocation.LocationPermissionsCallBack() {
                        @Override public void onPermissionsGranted() {
                            appLocation.verifyLocationEnabledAndStartLocationTracker(frmModel);
                        }

                        @Override public void onPermissionsDenied() {
                            Logger.e("checkLocation(): Location permissions were denied!");
                        }
                    });
                }

                @Override public void onPermissionsDenied() {
                    Logger.e("checkLocation(): Location permissions were denied!");
                }
            });
        } else {
            appLocation.stopLocationTracker();
        }
    }

    /**
     * Reloads the beacon settings and always stops discovery first, so a disabled configuration
     * leaves discovery off.
     */
    private void reconfigureBeacon(final FrmModel frmModel) {
        BeaconParams.getInstance().reload();
        final AppBeacon appBeacon = AppBeacon.getInstance();
        appBeacon.stopDiscovering();
        // Discovery restarts only when beacons are enabled and at least one service is enabled,
        // and only after Bluetooth is turned on through the FrmModel.
        if (appBeacon.isBeaconEnabled() && appBeacon.isOneServiceEnabled()) {
            // The alarm-beacon setting is passed when Bluetooth is enabled; an enable error is
            // shown to the user and discovery stays stopped.
            frmModel.enableBluetooth(appBeacon.isAlarmBeaconEnable(), new FrmModelEnableBluetoothCallback() {
                @Override
                public void onBluetoothEnabled() {
                    appBeacon.startDiscovering();
                }

                @Override
                public void onBluetoothEnableError(int errorId) {
                    frmModel.showBluetoothErrorMessage(errorId);
                }
            });
        }
    }

    /**
     * Always shuts DebugDB down and starts it again only when "landbdebugport" is above 0; a
     * missing value uses the default 0.
     */
    private void reconfigureDebugDb() {
        // DebugDB is enabled only if a non zero port is set in config table
        try {
            DebugDB.shutDown();
            if (AppConfig.getInstance().getIntValue("landbdebugport", 0) > 0) {
                DebugDB.start();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Prepends the current timestamp to the JSON list stored under "syncusagedata" and trims old
     * entries, so each sync end adds one record, newest first.
     */
    @SuppressWarnings("unchecked")
    private void persistUsageData() {
        try {
            AppConfig appConfig = AppConfig.getInstance();

            // Get existing data if any
            String jsonString = appConfig.getStringValue("syncusagedata");
            ArrayList<String> syncUsageDataList = null;
            Gson gson = new Gson();
            try {
                // Unreadable stored data is ignored, and the code starts a new list instead of
                // failing the sync end.
                syncUsageDataList = gson.fromJson(jsonString, ArrayList.class);
            } catch (Exception e) {
                // Ignore
            }
            if (syncUsageDataList == null) {
                syncUsageDataList = new ArrayList<>();
            }

            // Add new value at index 0 and keep only the last 20 items
            syncUsageDataList.add(0, String.valueOf(DateTimeUtil.getTimeStampFromDate(new Date())));
            // When the list reaches 21 entries after the insert, the loop removes index 20 once
            // and leaves 20 entries, dropping the oldest.
            if (syncUsageDataList.size() > 20) {
                for (int i = 20; i <= syncUsageDataList.size(); i++) {
                    syncUsageDataList.remove(20);
                }
            }

            // Update value in App config
            appConfig.setValue("syncusagedata", gson.toJson(syncUsageDataList));
        } catch (Exception e) {
            //nothing
        }
    }

    /**
     * Deletes the rows already sent from the answers, answer extensions, answer extras, answer
     * groups and action log tables, and clears the to-send mark on calendar events instead of
     * deleting them.
     */
    private void deleteSentRecord() {


        AppDb.getInstance().getDAOFactory().getDAOAnswers().deleteSent();
        AppDb.getInstance().getDAOFactory().getDAOAnswersExt().deleteSent();
        AppDb.getInstance().getDAOFactory().getDAOAnswersExtra().deleteSent();
        AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().deleteSent();
        AppDb.getInstance().getDAOFactory().getDAOActionLog().deleteSent();
        AppDb.getInstance().getDAOFactory().getDAOCalendarEvents().unmarkAllToSend();
    }

    /**
     * Clears the to-send marks on the same six tables without deleting anything, so a failed sync
     * leaves the rows in place to be gathered again by a later sync.
     */
    private void unmarkAllRecordToSend() {

        AppDb.getInstance().getDAOFactory().getDAOAnswers().unmarkAllToSend();
        AppDb.getInstance().getDAOFactory().getDAOAnswersExt().unmarkAllToSend();
        AppDb.getInstance().getDAOFactory().getDAOAnswersExtra().unmarkAllToSend();
        AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().unmarkAllToSend();
        AppDb.getInstance().getDAOFactory().getDAOActionLog().unmarkAllToSend();
        AppDb.getInstance().getDAOFactory().getDAOCalendarEvents().unmarkAllToSend();
    }

    /**
     * Runs the bookkeeping for a successful sync: it updates the config counters and timestamps,
     * removes the sent data, reconfigures services when the config table changed, and works out
     * which data changed before calling cb.onSuccess.
     */
    private void syncDataEndOK(FrmModel frmModel, boolean isPlayAlarm, boolean clearCache, Set<String> listNinsTables, ArrayList<Integer> listOfIdqSended, ArrayList<Integer> listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType, SyncDataCallback cb) {

        // Init
        AppSyncLog appSyncLog = AppSyncLog.getInstance();
        SyncDataCallback.DataChanged dataChanged = SyncDataCallback.DataChanged.NONE;
        // The three send-only types skip the config reload, because they bring no new config rows.
        boolean sendDataChk = (syncType == SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY || syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY || syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND);
        boolean getDataChk = syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY;
        AppConfig appConfig = AppConfig.getInstance();

        // Reload config
        if (!sendDataChk) {
            // The config is reloaded and observers are notified before any value below is read, so
            // the app bar comparison and remote-log setting use the synced values.
            appConfig.reload();
            appConfig.notifyChange();
        }

        // Set config params
        appConfig.setValue("lastsyncdone", true);
        appConfig.setValue("lastsyncdatedone", DateTimeUtil.getTimeStampFromDate(new Date()));
        // synccount increases here before the vacuum check below, so the modulo test uses the
        // count that includes this sync.
        appConfig.setValue("synccount", appConfig.getIntValue("synccount") + 1);
        appConfig.setValue("lastsyncdatetime", DateTimeUtil.getTimeStampFromDate(new Date()));

        // Delete sent rows
        if (!getDataChk) {
            // Get-data-only syncs send nothing, so only the other types delete sent rows and stamp
            // the questionnaires.
            deleteSentRecord();
            Logger.setRemoteLogEnabled(appConfig.getBooleanValue("remotelogenabled"));
            try {

                //update Questionnaire "lastsend"
                AExtDAOQuestionnaires daoQuestionnaires = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
                // Questionnaires missing from the database are skipped. An exception from the DAO
                // abandons the remaining ids and is only logged.
                for (Integer idq : listOfIdqSended) {
                    AExtQuestionnaire questionnaire = daoQuestionnaires.getRecord(idq);
                    if (questionnaire != null) {
                        questionnaire.setmLastSyncTime(new Date());
                        daoQuestionnaires.updateRecord(questionnaire, true);
                    }
                }
            } catch (Exception e) {
                Logger.d("SYNC_PROCESS", "Unable to update questionnaire 'lastsend', questionnaire is not available");
            }
        }

        // Check location parameters
        if (!sendDataChk && !getDataChk && listNinsTables.contains(AppDb.TABLE_CONFIGTABLE.getName())) {

            // Reconfigure location and beacon
            if (frmModel != null) {
                // Location and beacon are reconfigured only when the config table was among the
                // changed tables and a FrmModel is available.
                reconfigureLocation(frmModel);
                reconfigureBeacon(frmModel);
            }

            // Reconfigure Debug DB
            reconfigureDebugDb();
        }

        // Clear global script cache
        if (clearCache) {
            // clearCache comes from the server's success result; it empties the global script
            // cache and also enables the vacuum check below.
            JSMCache.clearGlobalCache();
        }

        // Add to log
        appSyncLog.addSyncLog(appSyncLog.new LogSync(true, App.getInstance().getResources().getString(R.string.msgSyncEndOk), ""));

        // Play alarm
        if (!getDataChk && isPlayAlarm) {
            // The alarm plays only when a tabgen row in the alarm set arrived, and never for
            // get-data-only syncs.
            playNotificationSound(true);
        }

        // Check which data changed
        boolean tabgenTableChanged = listNinsTables.contains(AppDb.TABLE_TABGEN.getName()) || listNinsTables.contains(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName()) || listNinsTables.contains(AppDb.TABLE_TABGENEXT.getName());
        // These are the definition tables; any one of them in listNinsTables counts as a
        // definition change.
        boolean defQaChanged = listNinsTables.contains(AppDb.TABLE_QUESTIONNAIRES.getName()) || listNinsTables.contains(AppDb.TABLE_QUESTIONNAIRESEXT.getName()) || listNinsTables.contains(AppDb.TABLE_QUESTIONS.getName()) || listNinsTables.contains(AppDb.TABLE_QUESTIONSEXT.getName()) || listNinsTables.contains(AppDb.TABLE_QUESTIONSACTIONS.getName()) || listNinsTables.contains(AppDb.TABLE_ANSWERSITEMS.getName()) || listNinsTables.contains(AppDb.TABLE_TABGENDEF.getName()) || listNinsTables.contains(AppDb.TABLE_TABGENACQ.getName()) || listNinsTables.contains(AppDb.TABLE_SCRIPTS.getName());
        // Example: listNinsTables holding a tabgen table and the scripts table gives TABGEN first,
        // then DEFINITION, and finally BOTH. With neither kind of table the result stays NONE.
        if (tabgenTableChanged) {
            dataChanged = SyncDataCallback.DataChanged.TABGEN;
        }
        if (defQaChanged) {
            dataChanged = SyncDataCallback.DataChanged.DEFINITION;
        }

        // If both definition and tabgen are changed
        if (tabgenTableChanged && defQaChanged) {
            dataChanged = SyncDataCallback.DataChanged.BOTH;
        }

        // Check if enabled app bar has been changed
        boolean changedEnableAppBarConfig = false;
        if (!getDataChk) {
            boolean configEnableAppBarAfterSync = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");
            // A change between the value captured at sync start and the reloaded value stops
            // AppSyncLiveData and is reported to the caller.
            changedEnableAppBarConfig = (mConfigEnableAppBarBeforeSync != configEnableAppBarAfterSync);
        }
        if (changedEnableAppBarConfig) {
            AppSyncLiveData.getInstance().stop();
        }

        // Each 10 sync operation I do the vacuum operation.
        if (!getDataChk && clearCache) {
            // Vacuum runs when the new count divides evenly by VACUUM_EVERY_SYNC_ALLDATA_COUNT;
            // with a divisor of 10, syncs 10, 20 and 30 would vacuum when clearCache is true. Free
            // space is logged before and after.
            if (appConfig.getIntValue("synccount") % AppGlobalConstant.VACUUM_EVERY_SYNC_ALLDATA_COUNT == 0) {
                long freeSpaceBeforeVacuum = getFreeDiskSpace();
                AppDb.getInstance().vacuum();
                Logger.d(TAG, "Free disk space before vacuum " + freeSpaceBeforeVacuum + " Mb, after vacuum " + getFreeDiskSpace() + " Mb", false);
            }
        }

        // Return message to caller
        cb.onSuccess(clearCache, changedEnableAppBarConfig, listOfIdgrSended.size(), sentDataNumber, dataChanged);
    }

    /**
     * Runs the bookkeeping for a failed sync: it unmarks records to send, updates the counters,
     * writes a failed entry to the sync log with the error text and calls cb.onFailure.
     */
    private void syncDataEndKO(String error, SyncClient.SyncType syncType, SyncDataCallback cb) {

        // Init
        AppSyncLog appSyncLog = AppSyncLog.getInstance();
        boolean getDataChk = syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY;
        AppConfig appConfig = AppConfig.getInstance();

        // Set config parameters
        if (!getDataChk) {
            // Unmarking rather than deleting keeps unsent rows for a later sync; get-data-only
            // syncs have nothing marked, so they skip this.
            unmarkAllRecordToSend();
        }
        // Only SYNC_DATA_SEND_MEDIA_ONLY keeps the previous lastsyncdone value; every other type,
        // including the background media-only type, sets it to false.
        if (syncType != SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY) {
            appConfig.setValue("lastsyncdone", false);
        }
        // Failed syncs also raise synccount and update lastsyncdatetime, so these values count
        // attempts, not only successes.
        appConfig.setValue("synccount", appConfig.getIntValue("synccount") + 1);
        appConfig.setValue("lastsyncdatetime", DateTimeUtil.getTimeStampFromDate(new Date()));

        // Add to log
        appSyncLog.addSyncLog(appSyncLog.new LogSync(false, App.getInstance().getResources().getString(R.string.msgSyncEndNoOk), error));

        // Return message to caller
        cb.onFailure();
    }
    //endregion


    //region Download Methods
    private long getTsFromDateFile(String path) {
        // Reads the first line of a sidecar file as a long; a missing file, an unreadable value or
        // an exception all give 0.
        long ts = 0;
        File file = new File(path);
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                line = br.readLine();
                // NumberUtils.convertStringToLong returns the 0 default for a line it cannot
                // parse, and callers treat that as "never downloaded".
                ts = NumberUtils.convertStringToLong(line, 0L);
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ts;
    }

    /**
     * Overwrites the sidecar file with the timestamp followed by a newline, which
     * getTsFromDateFile reads back. Write errors are only printed.
     */
    private void setTsToDateFile(String path, long date_ts) {
        File file = new File(path);
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(date_ts + "\n");
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports once: an exception after the result was given does not report it again.
     */
    private static FinishCallback reportingOnce(FinishCallback cb) {
        // Each wrapper has its own flag, so a first result is passed on and any later call on the
        // same wrapper is dropped.
        final AtomicBoolean finished = new AtomicBoolean(false);
        // Example: if the listener reports true and a later exception reaches the catch that calls
        // onFinish(false), the caller still sees only true.
        return isOk -> { if (finished.compareAndSet(false, true)) cb.onFinish(isOk); };
    }

    /**
     * Downloads library files one at a time through AppResources and keeps a ".ts" sidecar per
     * file to skip files that are already current. The wrapped callback reports true when all
     * needed files downloaded or none were needed, and false at the first failure.
     */
    private void downloadGlobalScriptAndResources(ArrayList<IncludedLibFile> listOfLibFileToDownload, final FinishCallback finishCb) {
        // All reporting below goes through the wrapped callback, so the listener and the outer
        // catch cannot both reach finishCb.
        final FinishCallback cb = reportingOnce(finishCb);
        try {

            // No files to download
            if (listOfLibFileToDownload == null || listOfLibFileToDownload.isEmpty()) {
                // An empty or null list counts as success, so the sync can go on to the commit.
                cb.onFinish(true); //no file to download
                return;
            }

            // Get the list of files to download
            ArrayList<IncludedLibFile> downloadLibsFileList = new ArrayList<>();
            for (IncludedLibFile lib : listOfLibFileToDownload) {

                //Check if DOWNLOAD file
                String filePath = getMdcGlobalScriptFolder().getAbsolutePath() + "/" + lib.getFilename() + ".ts";
                // Example: a lib named "core" is checked against appsdata/core.ts. With a stored
                // 1000 and a lib date of 1200 it is downloaded, while a lib date of 1000 skips it.
                long fileTs = getTsFromDateFile(filePath);
                // A zero or missing stored timestamp forces the download, which covers first runs
                // and unreadable sidecars.
                if (fileTs <= 0 || lib.getDate_ts() > fileTs) {
                    downloadLibsFileList.add(lib);
                }
            }

            // No files to download
            final int downloadLibsFileCount = downloadLibsFileList.size();
            // When every file is current, nothing is downloaded and the step reports success.
            if (downloadLibsFileCount <= 0) {
                cb.onFinish(true); //no file to download
                return;
            }

            // Download first file
            final ArrayList<Integer> currentIndex = new ArrayList<>();
            // A one-element list holds the index because the listener's anonymous class can only
            // capture effectively final locals but must advance a counter.
            currentIndex.add(0, 0);

            // At the finish download next file (or stop download process)
            AppResources.Callback listener = new AppResources.Callback() {
                @Override
                public void onFinish(boolean isOk, Uri localUri, Object optionalTag) {
                    // The index advances before isOk is checked, so on success it already points
                    // at the next file to request.
                    currentIndex.set(0, currentIndex.get(0) + 1);
                    if (isOk) {

                        // Set date ts to file
                        try {
                            // The tag attached to each request is the IncludedLibFile itself, so
                            // the timestamp written belongs to the file just downloaded, not the
                            // one at the current index.
                            IncludedLibFile lib = (IncludedLibFile) optionalTag;
                            String filePath = getMdcGlobalScriptFolder().getAbsolutePath() + "/" + lib.getFilename() + ".ts";
                            // The sidecar is written only after a successful download, so a failed
                            // file is fetched again on the next sync.
                            setTsToDateFile(filePath, lib.getDate_ts());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Start next download if it's possible
                        if (currentIndex.get(0) < downloadLibsFileCount) {
                            // Passing this as the listener chains the downloads, and each finish
                            // starts the next request until the count is reached.
                            IncludedLibFile lib = downloadLibsFileList.get(currentIndex.get(0));
                            AppResources.build().loadDefault(lib.getSource())
                                    .forceDownload(true)
                                    .tag(lib)
                                    .listener(this)
                                    .getResource();

                        } else {
                            // The waiting dialog is dismissed both after the last file and on the
                            // first failure; other failures in this method do not dismiss it.
                            ProgressDialog.dismissWaitingDialog();
                            cb.onFinish(true);
                        }
                    } else {
                        ProgressDialog.dismissWaitingDialog();
                        cb.onFinish(false);
                    }
                }
            };

            // Start to download first lib. At the first download the OnFinish method is raised so next download will be "automatically" started by using the Listener
            IncludedLibFile lib = downloadLibsFileList.get(currentIndex.get(0));
            // Only the first request is started here; every later one is started from the
            // listener. forceDownload(true) bypasses any cached copy.
            AppResources.build().loadDefault(lib.getSource())
                    .forceDownload(true)
                    .tag(lib)
                    .listener(listener)
                    .getResource();
        } catch (Exception e) {
            Logger.e(e);
            // A setup error such as a bad path or missing folder reports false, unless the
            // listener already reported a result.
            cb.onFinish(false);
        }
    }

    /**
     * Returns the "appsdata" folder under the AppResources download folder and creates it if
     * missing, so the sidecar reads and writes have a directory.
     */
    private File getMdcGlobalScriptFolder() {
        File dir = new File(AppResources.getDownloadFolder() + "/appsdata");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    private String getLocalFileNameFromUrl(String resourcePathOrUrl) throws Exception {
        // new URL throws for strings without a valid protocol, and that exception reaches the
        // catch in downloadTgS1Image, which then reports false.
        String url = new URL(resourcePathOrUrl).getPath();
        url = StringUtils.replace(url, "/", "_");
        url = StringUtils.replace(url, "\\", "_");
        return url.toLowerCase();
    }

    /**
     * Downloads images named by TgS1 records marked for download sync, one at a time, and
     * afterwards deletes local LIST and DETAIL images no longer named by any record. Records of
     * other types are ignored, and failures report false without deleting anything.
     */
    private void downloadTgS1Image(FinishCallback finishCb) {
        // The same once-only wrapper is used here, so the listener and the outer catch cannot both
        // report.
        final FinishCallback cb = reportingOnce(finishCb);
        try {
            AExtDAOTabGenSegment daoTgS1 = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment();
            // All records returned here are scanned to build the lists of files to keep, but only
            // those with a positive download-sync value are queued for download.
            final List<TabGenSegment> listOfAllTgS1ToSync = daoTgS1.getRecordDownloadSync();

            // Check files
            ArrayList<DownloadTgS1File> listOfImageFilesToDownload = new ArrayList<>();
            ArrayList<String> listOfAllListFiles = new ArrayList<>();
            ArrayList<String> listOfAllDetailFiles = new ArrayList<>();
            if (listOfAllTgS1ToSync != null && listOfAllTgS1ToSync.size() > 0) {

                for (TabGenSegment tgS1 : listOfAllTgS1ToSync) {
                    // Only DETAIL and LIST records have images; any other record type is skipped.
                    TabGenSegment.RecType recType = TabGenSegment.getRecTypeFromString(tgS1.getRectype());
                    if (recType != TabGenSegment.RecType.DETAIL && recType != TabGenSegment.RecType.LIST) {
                        continue;
                    }

                    // Value count
                    int valueCount = 1;
                    // A LIST record contributes only value 0, while a DETAIL record contributes
                    // values 0 to 9.
                    if (recType == TabGenSegment.RecType.DETAIL) {
                        valueCount = 10;
                    }

                    // Check values
                    for (int i = 0; i < valueCount; i++) {
                        // Values starting with "/" fall through both branches and are neither kept
                        // nor downloaded.
                        String imgPath = tgS1.getVal(i);

                        // Absolute path (from server)
                        if (!imgPath.isEmpty() && (imgPath.toLowerCase().startsWith("http://") || imgPath.toLowerCase().startsWith("https://"))) {

                            // Save the current files
                            if (recType == TabGenSegment.RecType.LIST) {
                                // For absolute URLs the kept name is the flattened form from
                                // getLocalFileNameFromUrl, which matches the file names later
                                // compared in deleteLocalTgS1Image.
                                listOfAllListFiles.add(getLocalFileNameFromUrl(imgPath).toLowerCase());
                            } else if (recType == TabGenSegment.RecType.DETAIL) {
                                listOfAllDetailFiles.add(getLocalFileNameFromUrl(imgPath).toLowerCase());
                            }

                            // Only segments marked for download sync are downloaded
                            if (tgS1.getDownloaSync() > 0) {
                                // For absolute URLs, this rectype-prefixed path goes into the
                                // unread localPath field, while the URL itself is what gets
                                // requested.
                                String resourcePath = tgS1.getRectype() + "/" + imgPath;
                                // The absolute flag makes the listener use AppResources load with
                                // the full URL instead of loadDefault.
                                listOfImageFilesToDownload.add(new DownloadTgS1File(imgPath, true, resourcePath, tgS1));
                            }
                        }

                        // Relative path (downloaded and local file)
                        else if (!imgPath.isEmpty() && !imgPath.startsWith("/")) {

                            // Save the current files
                            if (recType == TabGenSegment.RecType.LIST) {
                                // Relative values are kept lowercased as they stand, so a file
                                // name in the folder must match that lowercased value to survive
                                // deletion.
                                listOfAllListFiles.add(imgPath.toLowerCase());
                            } else if (recType == TabGenSegment.RecType.DETAIL) {
                                listOfAllDetailFiles.add(imgPath.toLowerCase());
                            }

                            // Only segments marked for download sync are downloaded
                            if (tgS1.getDownloaSync() > 0) {
                                String resourcePath = tgS1.getRectype() + "/" + imgPath;
                                // Relative images are requested through loadDefault with a rectype
                                // prefix, for example "list/photo.jpg" for a LIST record whose
                                // rectype string is "list".
                                listOfImageFilesToDownload.add(new DownloadTgS1File(resourcePath, false, "", tgS1));
                            }
                        }
                    }
                }
            }

            // List
            Logger.d(TAG, "downloadTgS1Image() files to download count: " + listOfImageFilesToDownload.size());
            Logger.d(TAG, "\n");

            // List
            Logger.d(TAG, "downloadTgS1Image() list files count: " + listOfAllListFiles.size());
            for (String file : listOfAllListFiles) {
                Logger.d(TAG, "downloadTgS1Image() file: " + file);
            }
            Logger.d(TAG, "\n");

            // Detail
            Logger.d(TAG, "downloadTgS1Image() detail files count: " + listOfAllDetailFiles.size());
            for (String file : listOfAllDetailFiles) {
                Logger.d(TAG, "downloadTgS1Image() file: " + file);
            }
            Logger.d(TAG, "\n");

            // Empty list, finish to download
            if (listOfImageFilesToDownload.isEmpty()) {
                // With nothing to download, stale files are still removed before success is
                // reported.
                deleteLocalTgS1Image(listOfAllListFiles, listOfAllDetailFiles);
                cb.onFinish(true);
                return;
            }

            // Download first file
            final int downloadFilesCount = listOfImageFilesToDownload.size();
            final ArrayList<Integer> currentIndex = new ArrayList<>();
            // A one-element list again serves as the mutable index shared with the anonymous
            // listener.
            currentIndex.add(0, 0);

            // At the finish download next file (or stop download process)
            AppResources.Callback listener = new AppResources.Callback() {
                @Override
                public void onFinish(boolean isOk, Uri localUri, Object tag) {
                    if (isOk) {

                        // Set is_updated to false for current downloaded file
                        int currentProcessedIndex = currentIndex.get(0);
                        // The record is looked up by the current index, not from the callback's
                        // tag, so results must arrive in request order, which the one-at-a-time
                        // chain provides.
                        final TabGenSegment tgS1 = listOfImageFilesToDownload.get(currentProcessedIndex).getTgS1();
                        // After a successful download the updated flag is cleared and saved, so
                        // the next sync does not force this image again. A failed save is only
                        // logged.
                        if (tgS1.isUpdated()) {
                            tgS1.setIsUpdated(0);
                            try {
                                daoTgS1.updateRecord(tgS1, true);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }

                        // Start download next file
                        currentIndex.set(0, currentProcessedIndex + 1); //update current index
                        // The index advances only on success; a failure stops the chain without
                        // trying the remaining files.
                        if (currentIndex.get(0) < downloadFilesCount) {

                            // Download next file
                            DownloadTgS1File imageFile = listOfImageFilesToDownload.get(currentIndex.get(0));
                            // forceDownload follows the record's updated flag, so an unchanged
                            // record can be served from an existing local copy.
                            if (imageFile.isAbsolutePath()) {
                                AppResources.build().load(imageFile.getResourcePath())
                                        .forceDownload(imageFile.getTgS1().isUpdated())
                                        .listener(this)
                                        .getResource();
                            } else {
                                AppResources.build().loadDefault(imageFile.getResourcePath())
                                        .forceDownload(imageFile.getTgS1().isUpdated())
                                        .listener(this)
                                        .getResource();

                            }
                        } else {
                            // Stale files are deleted only after every download succeeded, so a
                            // failed sync keeps the old images.
                            deleteLocalTgS1Image(listOfAllListFiles, listOfAllDetailFiles);
                            cb.onFinish(true);
                        }
                    } else {
                        // The first failed download reports false, and _syncData then rolls back
                        // the sync and records it as failed.
                        cb.onFinish(false);
                    }
                }
            };

            // Start download
            DownloadTgS1File imageFile = listOfImageFilesToDownload.get(0);
            // Only the first request is started here; the listener starts each following one.
            if (imageFile.isAbsolutePath()) {
                AppResources.build().load(imageFile.getResourcePath())
                        .forceDownload(imageFile.getTgS1().isUpdated())
                        .listener(listener)
                        .getResource();
            } else {
                AppResources.build().loadDefault(imageFile.getResourcePath())
                        .forceDownload(imageFile.getTgS1().isUpdated())
                        .listener(listener)
                        .getResource();

            }
        } catch (Exception e) {
            Logger.e(e);
            // Any setup error, including an unparsable image URL, reports false unless a result
            // was already given.
            cb.onFinish(false);
        }
    }

    /**
     * Deletes files in the LIST and DETAIL download folders whose names are not in the matching
     * keep list. A null or empty keep list skips that folder entirely, so no files are removed
     * from it.
     */
    private void deleteLocalTgS1Image(ArrayList<String> listOfAllListFiles, ArrayList<String> listOfAllDetailFiles) {

        // Both folder paths are built under this root and then lowercased as a whole, including
        // the root.
        String rootFilePath = AppResources.getDownloadFolder();
        //List
        {
            // Check files
            if (listOfAllListFiles != null && !listOfAllListFiles.isEmpty()) {
                // Example: with the root "/data/dl" and a LIST rectype string of "List", the
                // folder checked is "/data/dl/list".
                String folerPath = (rootFilePath + "/" + TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST)).toLowerCase();
                File folder = new File(folerPath);

                // listFiles returns null for a missing folder, and that case is skipped.
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {

                        // File name is not found, so delete it
                        if (!listOfAllListFiles.contains(file.getName())) {
                            // The comparison is case-sensitive against the lowercased keep list,
                            // so a file whose name has uppercase letters is deleted even if it
                            // matches otherwise.
                            Logger.d(TAG, "deleteLocalTgS1Image() deleting file " + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
        }

        //Detail
        {
            // Check files
            if (listOfAllDetailFiles != null && !listOfAllDetailFiles.isEmpty()) {
                String folerPath = (rootFilePath + "/" + TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL)).toLowerCase();
                File folder = new File(folerPath);

                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {

                        // File name is not found, so delete it
                        if (!listOfAllDetailFiles.contains(file.getName())) {
                            Logger.d(TAG, "deleteLocalTgS1Image() deleting file " + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Describes one queued image download: the path to request, whether that path is a full URL, a
     * second path kept for reference, and the record whose updated flag is cleared after a
     * successful download.
     */
    private final class DownloadTgS1File {

        private String resourcePath;
        private boolean isAbsolutePath;
        private String localPath;
        private TabGenSegment tgS1;

        /**
         * For a full URL the resource path is the URL and the local path holds the
         * rectype-prefixed value; for a relative value the resource path carries the rectype
         * prefix and the local path is empty.
         */
        public DownloadTgS1File(String resourcePath, boolean isAbsolutePath, String localPath, TabGenSegment tgS1) {
            this.resourcePath = resourcePath;
            this.isAbsolutePath = isAbsolutePath;
            this.localPath = localPath;
            this.tgS1 = tgS1;
        }

        public String getResourcePath() {
            return resourcePath;
        }

        public boolean isAbsolutePath() {
            return isAbsolutePath;
        }

        public String getLocalPath() {
            return localPath;
        }

        public TabGenSegment getTgS1() {
            return tgS1;
        }
    }

    /** The two sync-end steps that SyncSuccessFinishedCallback and SyncSuccessFinishedAltCallback hand their captured values to. */
    public interface SyncDataSuccessListener {
        /**
         * Same parameter list as onDownloadTgS1ImageComplete, with raw Set and ArrayList types;
         * isOk carries the result of the step that just finished.
         */
        void onSuccessFinished(long timeStart, boolean useFullDbTransaction, FrmModel frmModel, boolean clearCache, Set listNinsTables, ArrayList listOfIdqSended, ArrayList listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType, SyncDataCallback cb, boolean isOk);
        /**
         * The alternate step takes the same values in the same order, so an implementation can
         * route both to one shared finish routine.
         */
        void onSuccessFinishedAlt(long timeStart, boolean useFullDbTransaction, FrmModel frmModel, boolean clearCache, Set listNinsTables, ArrayList listOfIdqSended, ArrayList listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType, SyncDataCallback cb, boolean isOk);
    }
    //endregion
}
