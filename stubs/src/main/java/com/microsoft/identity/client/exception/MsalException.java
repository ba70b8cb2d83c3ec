package com.microsoft.identity.client.exception;

/**
 * STAND-IN for MSAL's MsalException (msal 2.0.5): the served class extends BaseException of
 * com.microsoft.identity:common, which the build leaves out, so it can't load here (see
 * PublicClientApplication). An error of the sign-in, its message led by MSAL's error code.
 */
public class MsalException extends Exception {

    /**
     * There is no getErrorCode here, unlike MSAL; the code is only in the message.
     */
    public MsalException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
