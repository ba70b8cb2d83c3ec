package com.belsaro.mdc.android.gui.frmmodel.callback;

/**
 * Result of a request to turn Bluetooth on. Exactly one of the two methods reports the outcome.
 */
public interface FrmModelEnableBluetoothCallback {
    /**
     * onBluetoothEnabled is called when this operation has as result success
     * onBluetoothEnableError is called when an error occurred
     */

    int ERR_PERMISSION = 1;
    /**
     * The error codes are distinct ints, passed as errorId to onBluetoothEnableError.
     */
    int ERR_BT_OFF = 2;
    int ERR_BT_NOT_AVAILABLE = 3;


    /**
     * Called when bluetooth is enabled
     */
    void onBluetoothEnabled();

    /**
     * Called on Error
     * @param errorId {@link #ERR_BT_NOT_AVAILABLE} bluetooth not available in this device
     *                {@link #ERR_PERMISSION} no permission to grant enable
     *                {@link #ERR_BT_OFF} bluetooth off (user denied)
     */
    void onBluetoothEnableError(int errorId);
}
