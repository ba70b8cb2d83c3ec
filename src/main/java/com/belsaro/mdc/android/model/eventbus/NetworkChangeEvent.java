/*
 * Event carrying a network type code; isConnected is true for any code other than 0, including
 * values outside the three named constants.
 */
package com.belsaro.mdc.android.model.eventbus;

public class NetworkChangeEvent {
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;


    private int mNetworkType;

    public NetworkChangeEvent (int networkType){
        mNetworkType = networkType;
    }

    public int getNetworkType(){
        return mNetworkType;
    }

    public boolean isConnected(){
        return mNetworkType != NETWORK_STATUS_NOT_CONNECTED;
    }
}
