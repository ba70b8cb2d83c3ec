package com.belsaro.mdc.android.advancedfeatures.iot;

/**
 * Result of {@link IOTClient#sendMessage}: the server took the message, or why not.
 */
public interface SendMessageCallback {
    void onSuccess();

    /**
     * The reason comes only as text; no exception is handed over.
     */
    void onFailure(String errorMsg);
}
