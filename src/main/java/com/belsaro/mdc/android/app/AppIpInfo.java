/*
 * Lazily created singleton whose refreshAndStore asks an IpInfo instance to refresh and, in the
 * completion callback, stores the result in AppConfig under the "ipinfo" key.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.advancedfeatures.ipinfo.IpInfo;

public class AppIpInfo {

    private static final String TAG = "APP_IP_INFO";
    private static AppIpInfo instance;

    private IpInfo mIpApi = new IpInfo();

    private AppIpInfo() {
    }

    public static AppIpInfo getInstance() {
        if (instance == null)
            instance = new AppIpInfo();

        return instance;
    }

    public void refreshAndStore() {
        if (mIpApi != null) {
            mIpApi.refresh(ipApi -> AppConfig.getInstance().setValue("ipinfo", ipApi));
        }
    }

}
