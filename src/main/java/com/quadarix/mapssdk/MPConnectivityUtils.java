/*
 * Reports whether the device has a connected network by asking the system ConnectivityManager for
 * its active network.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a connected network (asked from the ConnectivityManager). */
final class MPConnectivityUtils {
    private MPConnectivityUtils() {
    }

    @SuppressWarnings("deprecation")
    static boolean isOnline() {
        Context ctx = QuadaRix.getApplicationContext();
        // Before an application context is set, the device is reported offline.
        if (ctx == null) return false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that exists but is not yet connected also counts as offline.
        return info != null && info.isConnected();
    }
}
