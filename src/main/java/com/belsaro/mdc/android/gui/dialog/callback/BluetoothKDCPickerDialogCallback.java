/*
 * Callback receiving the MAC address string of the chosen Bluetooth device.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

public interface BluetoothKDCPickerDialogCallback
{
	public void onDeviceSelected(String selectedDeviceMacAddress);
}
