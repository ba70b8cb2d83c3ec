/*
 * Checks whether the device's Bluetooth adapter is turned on, answering false rather than failing
 * when the Bluetooth system service or its adapter is missing.
 */
package com.belsaro.mdc.android.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BleUtil {

    private BleUtil() {
    }

    public static boolean isEnabled(Context context){
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            return adapter != null && adapter.isEnabled();
        }
        return false;
    }


}
