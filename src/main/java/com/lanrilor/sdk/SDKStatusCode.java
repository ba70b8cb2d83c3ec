package com.lanrilor.sdk;

/**
 * Status codes of the device-management agent's SDK service. SDK_RES_SUCCESS is 1 and SDK_RES_FAIL
 * 0; errors are negative, which is what SDKManager throws on (codes of zero or below).
 */
public enum SDKStatusCode {
    SDK_RES_SUCCESS(1, "Success"),
    SDK_RES_FAIL(0, "Failure"),
    SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE(-1, "Device management service is not available"),
    SDK_RES_DEVICE_NOT_ENROLLED(-2, "Device not enrolled"),
    SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT(-3, "SDK initialised without a context"),
    SDK_BINDING_SERVICE_ERROR(-4, "Not bound to the device management service"),
    SDK_SERVICE_EMPTY_RESPONSE(-5, "Empty response from the device management service"),
    SDK_VERSION_ERROR(-6, "Cannot read the service API version"),
    SDK_VERSION_NOT_SUPPORT(-7, "Not supported by this version of the service"),
    SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP(-8, "Method not available with the installed agent"),
    SDK_FETCH_APP_CONFIG_FAILED(-9, "Cannot read the application configuration"),
    SDK_RES_UNEXPECTED_EXCEPTION(-10, "Unexpected exception");

    private final int mStatusCode;
    private final String mStatusMessage;

    SDKStatusCode(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    /**
     * The status of that code; an unknown code is SDK_RES_UNEXPECTED_EXCEPTION.
     */
    public static SDKStatusCode valueOf(int statusCode) {
        // Codes must stay unique, since the first match wins. This overloads the generated
        // valueOf(String), which still resolves by name and throws on unknown names.
        for (SDKStatusCode code : values()) {
            if (code.mStatusCode == statusCode) {
                return code;
            }
        }
        // Any code the enum does not list maps here instead of throwing.
        return SDK_RES_UNEXPECTED_EXCEPTION;
    }
}
