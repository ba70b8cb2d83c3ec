package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for MSAL's PublicClientApplication (msal 2.0.5) and, behind it, Microsoft's sign-in page and
 * identity service. The served MSAL classes can't load here: they need com.microsoft.identity:common, which
 * the build leaves out (see README); its interfaces of results and accounts (IAuthenticationResult, IAccount,
 * AuthenticationCallback) are the served ones. Kept: the single-account application made from the
 * configuration resource (account_mode SINGLE), its interactive sign-in and its sign-out, callbacks on the
 * main thread. The account the user signs in with on Microsoft's page is the one a test's call gave
 * (signInWith); with none the user cancels. The id token is handed on as the access token; whoever gets it
 * (the sync server, Graph) decides whether to accept it.
 */
public class PublicClientApplication {

    private static final String AUTHORITY = "https://login.microsoftonline.com/common";
    private static final long TOKEN_LIFETIME_MS = 3600L * 1000L;

    private static String sUsername;
    private static String sIdToken;
    private static String sSignedIn;

    private PublicClientApplication() {
    }

    /** The stand-in's own: the account the user signs in with on the next sign-ins (a test's call); null: the user cancels. */
    public static synchronized void signInWith(String username, String idToken) {
        sUsername = username;
        sIdToken = idToken;
    }

    /** The stand-in's own: the username signed in now, or null. */
    public static synchronized String signedInUsername() {
        return sSignedIn;
    }

    /**
     * Only account_mode is read here; MSAL also requires client_id and redirect_uri in this file
     * and fails without them.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        String accountMode;
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            accountMode = new JSONObject(out.toString("UTF-8")).optString("account_mode");
        } catch (Exception e) {
            final MsalException error = new MsalException("invalid_parameter", "Configuration not readable: " + e.getMessage());
            main.post(() -> listener.onError(error));
            return;
        }
        if (!"SINGLE".equalsIgnoreCase(accountMode)) {
            main.post(() -> listener.onError(new MsalException("invalid_parameter", "The configuration is not in single account mode")));
            return;
        }
        main.post(() -> listener.onCreated(new SingleAccountApplication(main)));
    }

    /** The single-account application: one account signed in at a time. */
    private static final class SingleAccountApplication implements ISingleAccountPublicClientApplication {
        private final Handler mMain;

        SingleAccountApplication(Handler main) {
            mMain = main;
        }

        @Override
        public void signIn(Activity activity, String loginHint, final String[] scopes, final AuthenticationCallback callback) {
            final String username, idToken;
            synchronized (PublicClientApplication.class) {
                username = sUsername;
                idToken = sIdToken;
                // A second sign-in replaces the signed-in account, where MSAL fails it while an
                // account is signed in.
                if (username != null) sSignedIn = username;
            }
            if (username == null) {
                mMain.post(callback::onCancel);
                return;
            }
            final Result result = new Result(idToken, new Account(username, idToken), scopes);
            mMain.post(() -> callback.onSuccess(result));
        }

        @Override
        public void signOut(final SignOutCallback callback) {
            final boolean signedIn;
            synchronized (PublicClientApplication.class) {
                signedIn = sSignedIn != null;
                sSignedIn = null;
            }
            if (signedIn) mMain.post(callback::onSignOut);
            else mMain.post(() -> callback.onError(new MsalException("no_current_account", "No account is signed in")));
        }
    }

    /** The account of a sign-in. */
    private static final class Account implements IAccount {
        private final String mUsername;
        private final String mIdToken;

        Account(String username, String idToken) {
            mUsername = username;
            mIdToken = idToken;
        }

        @Override
        public String getId() {
            // MSAL gives the account's object id here, not the username.
            return mUsername;
        }

        @Override
        public String getAuthority() {
            return AUTHORITY;
        }

        @Override
        public String getIdToken() {
            return mIdToken;
        }

        @Override
        public Map<String, ?> getClaims() {
            return Collections.singletonMap("preferred_username", mUsername);
        }

        @Override
        public String getUsername() {
            return mUsername;
        }

        @Override
        public String getTenantId() {
            return "common";
        }
    }

    /** The token of a sign-in. */
    private static final class Result implements IAuthenticationResult {
        private final String mAccessToken;
        private final IAccount mAccount;
        private final String[] mScopes;
        private final Date mExpiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        private final UUID mCorrelationId = UUID.randomUUID();

        Result(String accessToken, IAccount account, String[] scopes) {
            mAccessToken = accessToken;
            mAccount = account;
            mScopes = scopes.clone();
        }

        @Override
        public String getAccessToken() {
            return mAccessToken;
        }

        @Override
        public String getAuthorizationHeader() {
            return "Bearer " + mAccessToken;
        }

        @Override
        public String getAuthenticationScheme() {
            return "Bearer";
        }

        @Override
        public Date getExpiresOn() {
            return mExpiresOn;
        }

        @Override
        public String getTenantId() {
            return mAccount.getTenantId();
        }

        @Override
        public IAccount getAccount() {
            return mAccount;
        }

        @Override
        public String[] getScope() {
            return mScopes.clone();
        }

        @Override
        public UUID getCorrelationId() {
            return mCorrelationId;
        }
    }
}
