/*
 * Listens for USB attach and detach broadcasts and forwards those about supported devices to a
 * KDCReader. An attach always reports a status change. A detach disconnects and reports only when
 * the reader's current USB connection is to the device that left.
 */
package pelvatia.kdc.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.lang.ref.WeakReference;

class KDCUsbBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "KDCBroadcastReceiver";
    /**
     * Held weakly so the registered receiver does not keep the reader alive; once the reader is
     * collected, broadcasts are ignored.
     */
    private WeakReference<KDCReader> wrKDCReader;

    KDCUsbBroadcastReceiver(KDCReader kdcReader) {
        this.wrKDCReader = new WeakReference<>(kdcReader);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KDCReader kdcReader = this.wrKDCReader.get();
        String action = intent.getAction();

        if (kdcReader != null) {
            KDCConnection connection = kdcReader.getConnection();
            KDCDevice connectedDevice = kdcReader.GetConnectedDeviceEx();
            // "device" is the key UsbManager uses for the UsbDevice extra in these broadcasts.
            UsbDevice usbDevice = intent.getParcelableExtra("device");

            if (usbDevice != null && KDCUsbConnection.isSupportedDevice(usbDevice)) {
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    Log.d(TAG, "ACTION_USB_DEVICE_ATTACHED: " + usbDevice.getDeviceName());
                    kdcReader.handleUsbStatusChanged(true);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    Log.d(TAG, "ACTION_USB_DEVICE_DETACHED: " + usbDevice.getDeviceName());
                    // Device names are compared, so detaching a different supported device leaves
                    // the current connection alone. Disconnect runs before the status change is
                    // reported.
                    if (connectedDevice != null && connection instanceof KDCUsbConnection) {
                        if (usbDevice.getDeviceName().equals(connectedDevice.GetDeviceName())) {
                            kdcReader.Disconnect();
                            kdcReader.handleUsbStatusChanged(false);
                        }
                    } else {
                        Log.i(TAG, "Usb connection is not established yet.");
                    }
                }
            }
        }
    }
}
