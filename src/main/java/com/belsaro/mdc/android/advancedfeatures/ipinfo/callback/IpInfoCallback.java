package com.belsaro.mdc.android.advancedfeatures.ipinfo.callback;

/**
 * Hands the caller the IP information document {@link com.belsaro.mdc.android.advancedfeatures.ipinfo.IpInfo} read.
 */
public interface IpInfoCallback {

    /**
     * Called on a background thread and only after a 200 answer; a failed lookup gives no call at
     * all.
     */
    void onIpInfo(String ipInfoJson);
}
