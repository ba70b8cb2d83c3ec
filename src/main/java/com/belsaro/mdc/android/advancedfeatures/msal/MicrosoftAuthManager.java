package com.belsaro.mdc.android.advancedfeatures.msal;

import android.app.Activity;
import android.content.Context;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import stubs.signin.SignInService;

/**
 * Microsoft sign-in of the app (single account): asks the Microsoft identity service for the
 * user's account and token with a prompt, reads the user's profile, and signs the account out
 * again. The identity service is reached through stubs.signin.SignInService.
 */
public class MicrosoftAuthManager {

    private static final String TAG = "MICROSOFT_AUTH_MANAGER";
    private static final String[] SCOPES = {"User.Read"};
    private static final long TOKEN_LIFETIME_MS = 3600L * 1000L;

    private static MicrosoftAuthManager instance;

    private final Context mContext;
    private IAccount mAccount;

    private MicrosoftAuthManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MicrosoftAuthManager getInstance(Context context) {
        if (instance == null) instance = new MicrosoftAuthManager(context);
        return instance;
    }

    /**
     * Signs the user in with a prompt (off the main thread); the listener is called on the main
     * thread with the token and the user's profile, or onCancel when the user gives up.
     */
    public void acquireTokenWithPrompt(Activity activity, final MicrosoftLoginListener listener) {
        new Thread(() -> {
            try {
                SignInService.Account account = SignInService.signIn(SignInService.MICROSOFT);
                if (account == null) {
                    MUiThread.runOnMainThread(listener::onCancel);
                    return;
                }
                final Account msAccount = new Account(account.username, account.idToken);
                final Result result = new Result(account.idToken, msAccount);
                final User user = new User();
                user.mail = account.username;
                user.userPrincipalName = account.username;
                user.displayName = account.displayName;
                synchronized (MicrosoftAuthManager.this) {
                    mAccount = msAccount;
                }
                Logger.d(TAG, "acquireTokenWithPrompt: signed in " + account.username);
                MUiThread.runOnMainThread(() -> listener.onSuccess(result, user));
            } catch (final Exception e) {
                Logger.e(TAG, "acquireTokenWithPrompt", e);
                MUiThread.runOnMainThread(() -> listener.onError(e));
            }
        }, "MicrosoftSignIn").start();
    }

    /** Signs the current account out (logout of a Microsoft login). */
    public synchronized void removeAccount() {
        if (mAccount != null) Logger.d(TAG, "removeAccount: " + mAccount.getUsername());
        mAccount = null;
        SignInService.signOut(SignInService.MICROSOFT);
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
            return mUsername;
        }

        @Override
        public String getAuthority() {
            return "https://login.microsoftonline.com/common";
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
        private final Date mExpiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        private final UUID mCorrelationId = UUID.randomUUID();

        Result(String accessToken, IAccount account) {
            mAccessToken = accessToken;
            mAccount = account;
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
            return SCOPES.clone();
        }

        @Override
        public UUID getCorrelationId() {
            return mCorrelationId;
        }
    }
}
