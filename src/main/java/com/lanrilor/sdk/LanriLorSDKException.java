/*
 * Checked exception that carries an SDKStatusCode, and getMessage reports it as code and text, for
 * example "-5: Empty response from the device management service".
 */
package com.lanrilor.sdk;

/**
 * A failed SDK call, with the service's status code.
 */
public class LanriLorSDKException extends Exception {
    private static final long serialVersionUID = 5049346137011418170L;

    private final SDKStatusCode mErrorCode;

    public LanriLorSDKException(SDKStatusCode errorCode) {
        super(errorCode.getStatusMessage());
        mErrorCode = errorCode;
    }

    public SDKStatusCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mErrorCode.getStatusCode() + ": " + mErrorCode.getStatusMessage();
    }
}
