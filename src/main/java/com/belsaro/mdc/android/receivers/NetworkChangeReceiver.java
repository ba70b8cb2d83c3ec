/*
 * Receives broadcast intents. For the connectivity-change action, it reads the current status from
 * NetworkUtil and posts it as a NetworkChangeEvent on the default EventBus, so subscribers do not
 * need to register their own receiver.
 */
package com.belsaro.mdc.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.NetworkChangeEvent;
import com.belsaro.mdc.android.network.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Classe che gestisce la notifica del cambio di connettività di rete
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NETWORK_CHANGE_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "Network changed onReceive");

        // Checked first because the action is dereferenced by equalsIgnoreCase below.
        if (intent.getAction() == null)
            return;

        // Check connectivity action
        if (!intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

        int connectivityStatus = NetworkUtil.getConnectivityStatus(context);
        Logger.d(TAG, "Network changed: " + connectivityStatus);
        sendPushNotificationBroadcast(connectivityStatus);
    }


    /**
     * Notifica agli utilizzatori dell'api il nuovo stato di connettività
     */
    private void sendPushNotificationBroadcast(int connectivityStatus) {
        // Posted to the default EventBus instance, so only subscribers registered there receive
        // the status.
        EventBus.getDefault().post(new NetworkChangeEvent(connectivityStatus));
    }
}
