package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for a Bluetooth LE peripheral (a relay board, a pulse oximeter) under Robolectric: it advertises to the
 * app's running scans (as BleRadioStandIn does, keeping the device the app then connects to), accepts the app's GATT
 * connection offering the given services, sends notifications of a characteristic, and tells what the app wrote.
 */
public final class BleGattStandIn {

    private static final Map<String, BluetoothDevice> sDevices = new HashMap<>();
    private static Application sApp;

    private BleGattStandIn() {
    }

    private static BluetoothDevice device(String address) {
        if (sApp != RuntimeEnvironment.getApplication()) {
            sDevices.clear();
            sApp = RuntimeEnvironment.getApplication();
        }
        return sDevices.computeIfAbsent(address, a -> BleRadioStandIn.adapter().getRemoteDevice(a));
    }

    /** The peripheral at address advertises these bytes, heard with the given RSSI by every running scan. */
    public static void advertise(String address, byte[] advertisement, int rssi) {
        ScanResult result = new ScanResult(device(address), ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(BleRadioStandIn.adapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A service with one characteristic (with the client configuration descriptor when it notifies). */
    public static BluetoothGattService service(UUID service, UUID characteristic, int properties) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return s;
    }

    /** The app's latest connection to the peripheral, or null if it made none. */
    public static BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(device(address)).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** Accepts the app's connection: the peripheral offers the services and reports itself connected. */
    public static BluetoothGatt accept(String address, BluetoothGattService... services) {
        BluetoothGatt gatt = gatt(address);
        if (gatt == null) throw new IllegalStateException("the app did not connect to " + address);
        for (BluetoothGattService s : services) shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** The peripheral notifies a new value of a characteristic. */
    public static void notify(BluetoothGatt gatt, UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** The bytes the app last wrote to the peripheral. */
    public static byte[] written(BluetoothGatt gatt) {
        return shadowOf(gatt).getLatestWrittenBytes();
    }
}
