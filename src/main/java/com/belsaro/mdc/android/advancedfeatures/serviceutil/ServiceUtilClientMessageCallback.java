package com.belsaro.mdc.android.advancedfeatures.serviceutil;

/**
 * Result of a ServiceUtilClient message, called on the network thread.
 */
public interface ServiceUtilClientMessageCallback {
    void onSuccess();
    /**
     * exceptionMessage may be an exception's text, the literal "null", or "HTTP <code> <body>".
     */
    void onFailure(String exceptionMessage);
}
