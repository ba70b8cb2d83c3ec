package com.dalnedor.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

@SuppressWarnings("unused")
public class Bluetooth {

    /**
     * Reports only whether the hardware feature exists, not whether Bluetooth is switched on.
     */
    public static boolean isBLEAvailable(Context context) {
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    public static void enableBLE(Activity activity, int requestCode) {
        activity.startActivityForResult(getEnableBLEIntent(), requestCode);
    }

    /**
     * The result arrives in onActivityResult under the request code given to enableBLE.
     */
    public static Intent getEnableBLEIntent() {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }
}
