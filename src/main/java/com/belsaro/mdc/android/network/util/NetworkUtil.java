package com.belsaro.mdc.android.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belsaro.mdc.android.model.eventbus.NetworkChangeEvent;

import java.net.URI;

/**
 * Network state and URL helpers.
 */
public class NetworkUtil {

    /**
     * @return one of {@link NetworkChangeEvent}'s NETWORK_STATUS_* values
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Any connected type other than Wi-Fi (mobile, ethernet, VPN and so on) is reported as
            // MOBILE.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NetworkChangeEvent.NETWORK_STATUS_WIFI;
            return NetworkChangeEvent.NETWORK_STATUS_MOBILE;
        }
        return NetworkChangeEvent.NETWORK_STATUS_NOT_CONNECTED;
    }

    /**
     * @return the scheme, host and port of a URL (the base against which the session is refreshed)
     */
    public static String getBaseUrl(String url) {
        URI uri = URI.create(url);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }
}
