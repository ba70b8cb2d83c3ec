package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/**
 * STAND-IN for MSAL's ISingleAccountPublicClientApplication (msal 2.0.5), which can't load here (see
 * PublicClientApplication): the members the app calls, the interactive sign-in and the sign-out.
 */
public interface ISingleAccountPublicClientApplication {

    /** Result of a sign-out, on the main thread. */
    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);
}
