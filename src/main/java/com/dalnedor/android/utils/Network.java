package com.dalnedor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state helpers.
 */
public class Network {

    /** True when the device has an active connection with internet capability. */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing service counts as no network rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetwork exists from API 23; older releases only have the NetworkInfo check
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.net.Network active = cm.getActiveNetwork();
            NetworkCapabilities caps = active == null ? null : cm.getNetworkCapabilities(active);
            // Needs the internet capability, not just a connected link.
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
