package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stands in for the Bluetooth LE radio (and the devices in range) under Robolectric: switches the adapter
 * on and hands advertisement bytes, as a device would send them, to every scan the app has started through
 * the system's BluetoothLeScanner (Robolectric's scanner shadow keeps the app's scan callbacks). Also builds
 * the advertisement bytes of an iBeacon, with an optional service data element, and of a named device.
 */
public final class BleRadioStandIn {

    private BleRadioStandIn() {
    }

    public static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Bluetooth on (or off, as a user switching it). */
    public static void setEnabled(boolean enabled) {
        shadowOf(adapter()).setEnabled(enabled);
    }

    /** The scans the app is running right now. */
    public static int activeScanCount() {
        return shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    /** One advertisement heard from address with the given RSSI, handed to every running scan. */
    public static void advertise(String address, byte[] advertisement, int rssi) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * An iBeacon advertisement (Apple company id), plus a 16-bit service data element when serviceData is
     * given (its first two bytes: the service UUID, little-endian).
     */
    public static byte[] iBeacon(String uuid, int major, int minor, int txPower, byte[] serviceData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);                         // flags
        UUID u = UUID.fromString(uuid);
        byte[] m = new byte[25];
        m[0] = 0x4C;
        m[1] = 0x00;
        m[2] = 0x02;
        m[3] = 0x15;
        for (int i = 0; i < 8; i++) {
            m[4 + i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
            m[12 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        m[20] = (byte) (major >> 8);
        m[21] = (byte) major;
        m[22] = (byte) (minor >> 8);
        m[23] = (byte) minor;
        m[24] = (byte) txPower;
        element(out, 0xFF, m);
        if (serviceData != null) element(out, 0x16, serviceData);
        return out.toByteArray();
    }

    /** An advertisement with only a complete local name (and the service UUIDs given). */
    public static byte[] named(String name, UUID... serviceUuids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        for (UUID u : serviceUuids) {
            byte[] b = new byte[16];
            for (int i = 0; i < 8; i++) {                                       // 128-bit UUIDs go little-endian
                b[15 - i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
                b[7 - i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
            }
            element(out, 0x07, b);
        }
        element(out, 0x09, name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void element(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }
}
