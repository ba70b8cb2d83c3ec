package com.lanrilor.sdk;

/**
 * Outcome of the single-sign-on checks of SDKManager.
 */
public enum SsoSessionReturnCode {
    /**
     * Unlike SDKStatusCode, these values carry no numeric service code.
     */
    SUCCESS, FAIL, AUTH_IN_PROGRESS, BROKER_APP_NOT_AVAILABLE, BROKER_APP_NOT_ENROLLED, SSO_MODE_DISABLED
}
