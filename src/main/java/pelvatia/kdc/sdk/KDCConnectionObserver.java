/*
 * Groups the package's callback interfaces for connection state changes on a KDCDevice, scan
 * results and scan failures, device errors, and raw received packets with their size; it holds no
 * state or logic.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

class KDCConnectionObserver {
    interface ConnectionStateListenerEx{
        void onConnectionChangedEx(KDCDevice device, int state);

    }

    interface ScanListener{
        void onDeviceScanned(String productName, String address, String mac, BluetoothDevice device, String bluetoothName );
        void onScanFailed(int errCode);
    }

    interface ErrorListener{
        void onError(KDCDevice device, int errCode);
    }

    interface HandleDataListener{
        void onHandleReceivedData(byte[] rawPacket, int dataSize);
    }
}
