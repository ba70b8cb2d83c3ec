package com.belsaro.mdc.android.advancedfeatures.msal;

import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAuthenticationResult;

/**
 * Result of a Microsoft sign-in (MicrosoftAuthManager.acquireTokenWithPrompt), on the main thread:
 * the token and the Graph profile of the user (may be null), an error, or the user's cancel.
 */
public interface MicrosoftLoginListener {
    void onSuccess(IAuthenticationResult authenticationResult, User user);
    /**
     * Gets the MsalException from creating the application or from signing in; a failed profile
     * read is not an error.
     */
    void onError(Exception exception);
    void onCancel();
}
