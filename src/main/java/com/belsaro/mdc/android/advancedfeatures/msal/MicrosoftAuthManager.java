package com.belsaro.mdc.android.advancedfeatures.msal;

import android.app.Activity;
import android.content.Context;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.microsoft.graph.logger.DefaultLogger;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.serializer.DefaultSerializer;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import okhttp3.Request;

/**
 * Microsoft sign-in of the app (single account) with MSAL (configuration res/raw/msal_config.json): signs
 * the user in with a prompt, reads the user's profile from Microsoft Graph (GET /me at the service root of
 * config "msgraphurl"), and signs the account out again.
 */
public class MicrosoftAuthManager {

    private static final String TAG = "MICROSOFT_AUTH_MANAGER";
    /**
     * User.Read is the scope the Graph /me profile read needs.
     */
    private static final String[] SCOPES = {"User.Read"};

    private static MicrosoftAuthManager instance;

    private final Context mContext;
    private ISingleAccountPublicClientApplication mApplication;

    private MicrosoftAuthManager(Context context) {
        // Keeps the application context so the singleton does not hold an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static synchronized MicrosoftAuthManager getInstance(Context context) {
        if (instance == null) instance = new MicrosoftAuthManager(context);
        return instance;
    }

    /**
     * Signs the user in with a prompt; the listener is called on the main thread with the token and
     * the user's profile (null when Graph doesn't give it), or onCancel when the user gives up.
     */
    public void acquireTokenWithPrompt(final Activity activity, final MicrosoftLoginListener listener) {
        // Every sign-in creates a new client application; mApplication keeps the latest one for
        // removeAccount.
        PublicClientApplication.createSingleAccountPublicClientApplication(mContext, R.raw.msal_config,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        // Uses the same lock as removeAccount, which reads this field.
                        synchronized (MicrosoftAuthManager.this) {
                            mApplication = application;
                        }
                        // A null login hint lets the user choose or type the account.
                        application.signIn(activity, null, SCOPES, new AuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationResult result) {
                                Logger.d(TAG, "acquireTokenWithPrompt: signed in " + result.getAccount().getUsername());
                                // Success reaches the listener later, through readProfile on the
                                // main thread. Errors and cancel are passed on directly from this
                                // callback.
                                readProfile(result, listener);
                            }

                            @Override
                            public void onError(MsalException exception) {
                                Logger.e(TAG, "acquireTokenWithPrompt", exception);
                                listener.onError(exception);
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }
                        });
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Logger.e(TAG, "createSingleAccountPublicClientApplication", exception);
                        listener.onError(exception);
                    }
                });
    }

    /**
     * Reads the signed-in user's profile from Graph (GET {msgraphurl}/me with the token) off the main thread,
     * then hands on the sign-in. Graph's request classes need microsoft-graph-core, which the build leaves
     * out: the call goes over HTTP and the served Graph serializer reads the answer into its User.
     */
    private void readProfile(final IAuthenticationResult result, final MicrosoftLoginListener listener) {
        // This is a network call, so it stays off the main thread.
        new Thread(() -> {
            User user = null;
            // The config value is joined with "/me" as is, so it should not end with a slash.
            String url = AppConfig.getInstance().getStringValue("msgraphurl") + "/me";
            // The MSAL header already holds the scheme and the token.
            Request request = new Request.Builder().url(url).header("Authorization", result.getAuthorizationHeader()).get().build();
            try (MdcHttpResponse response = MdcHttpClient.getInstance().execute(
                    new MdcHttpRequest(url, request, MdcHttpRequest.RequestHeader.NONE))) {
                if (response.isOk()) {
                    user = new DefaultSerializer(new DefaultLogger()).deserializeObject(response.getBodyAsString(), User.class);
                } else {
                    Logger.e(TAG, "readProfile: HTTP " + response.code());
                }
            } catch (Exception e) {
                Logger.e(TAG, "readProfile", e);
            }
            // A failed profile read only leaves the profile null; the sign-in is still reported as
            // a success.
            final User profile = user;
            MUiThread.runOnMainThread(() -> listener.onSuccess(result, profile));
        }, "MicrosoftGraphProfile").start();
    }

    /** Signs the current account out (logout of a Microsoft login). */
    public synchronized void removeAccount() {
        // There is nothing to sign out before a sign-in has created the application.
        if (mApplication == null) return;
        mApplication.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Logger.d(TAG, "removeAccount: signed out");
            }

            @Override
            public void onError(MsalException exception) {
                Logger.e(TAG, "removeAccount", exception);
            }
        });
    }
}
