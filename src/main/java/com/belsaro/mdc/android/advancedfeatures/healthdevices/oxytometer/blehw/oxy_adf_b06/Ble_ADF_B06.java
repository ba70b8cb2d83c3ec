/*
 * Finds one ADF-B06 oximeter by a Bluetooth LE scan, connects to it, subscribes to its data
 * characteristic, and turns the byte stream into wave samples and readings that are batched to a
 * Ble_ADF_B06_Callback. A scan ends through whichever of three paths first wins stopScan: a
 * matching advertisement (which goes on to connect), the timeout runnable, or a scan failure; both
 * failure paths report onScanTimeout. mLock guards the frame buffer, both pending lists and the
 * scanning and connected flags, which are touched from Bluetooth callbacks and from the
 * main-looper handler. Callbacks are invoked outside the lock.
 */
package com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPlethystogram;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPulseOsPi;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The ADF-B06 pulse oximeter over Bluetooth LE.
 * <p>
 * {@link #connectToFirstDiscoveredDevice(int)} scans for the first oximeter (an advertisement listing
 * {@link #SERVICE_UUID} or named with "B06"), connects, and subscribes to {@link #DATA_CHARACTERISTIC_UUID}.
 * The device streams frames of {@link #FRAME_SIZE} bytes there (several may come in one notification):
 * <pre>
 *  0: 1 s p . b b b b   sync bit (only byte with bit 7 set), s = probe off, p = searching pulse, b = strength
 *  1: pleth wave value (0..127)
 *  2: bit 6 = bit 7 of the pulse rate
 *  3: pulse rate bits 0..6 (255 = no value)
 *  4: SpO2 % (127 = no value)
 *  5: perfusion index in tenths of % (0 = no value)
 * </pre>
 * Every wave sample is kept; a reading only when the probe is on and both values are valid. They are handed
 * to the callback at most every "data change trigger" milliseconds (at least 100).
 */
public class Ble_ADF_B06 {

    private static final String TAG = "BLE_ADF_B06";

    public static final UUID SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String DEVICE_NAME_PART = "B06";
    public static final int FRAME_SIZE = 6;

    /**
     * Lower bound for the batching interval; setOnDataChangeEventTriggerMillis clamps to it.
     */
    private static final int MIN_TRIGGER_MILLIS = 100;

    private final Context mContext;
    private final Ble_ADF_B06_Callback mCallback;
    /**
     * Main-looper handler that runs the scan timeout and the delayed flush.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private final ArrayList<OxyPulseOsPi> mPulseList = new ArrayList<>();
    private final ArrayList<OxyPlethystogram> mPlethList = new ArrayList<>();
    /**
     * Bytes of the frame being assembled; mFrameLength counts the filled ones, and 0 means no sync
     * byte has been seen yet.
     */
    private final byte[] mFrame = new byte[FRAME_SIZE];
    private int mFrameLength = 0;
    private int mTriggerMillis = 500;
    /**
     * Time of the last delivered batch; starting at 0 makes the first notification flush at once,
     * because now minus 0 exceeds any interval.
     */
    private long mLastTriggerMillis = 0;
    private BluetoothLeScanner mScanner;
    private BluetoothGatt mGatt;
    private boolean mScanning = false;
    private boolean mConnected = false;

    /**
     * Runs on the handler once the scan time is up, and reports only if stopScan says the scan was
     * still running, so a device found just before the timeout does not also produce
     * onScanTimeout.
     */
    private final Runnable mScanTimeoutRunnable = () -> {
        if (stopScan()) {
            Logger.d(TAG, "scan timeout");
            Ble_ADF_B06.this.mCallback.onScanTimeout();
        }
    };

    private final Runnable mFlushRunnable = this::flush;

    /**
     * Feeds every advertisement, single or batched, through onScanned; a failed scan reports
     * onScanTimeout only if it was still marked as scanning.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) onScanned(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.d(TAG, "scan failed " + errorCode);
            if (stopScan()) mCallback.onScanTimeout();
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Services must be discovered before the data characteristic can be looked up in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // mConnected is set only after the service was set up, so it separates a session
                // that ended (onDisconnected) from a connection that never got that far, such as a
                // device lacking the service, which is reported as onScanTimeout.
                boolean wasConnected;
                synchronized (mLock) {
                    wasConnected = mConnected;
                    mConnected = false;
                }
                // Delivers samples still pending before the disconnect is reported, then releases
                // the GATT.
                flush();
                gatt.close();
                if (wasConnected) mCallback.onDisconnected();
                else mCallback.onScanTimeout();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA_CHARACTERISTIC_UUID);
            // Missing service or characteristic: disconnecting leads to the disconnected branch
            // above with mConnected still false, so the app gets onScanTimeout.
            if (data == null) {
                Logger.d(TAG, "device without the oximeter service");
                gatt.disconnect();
                return;
            }
            // setCharacteristicNotification only enables local delivery; the device starts sending
            // once the client configuration descriptor is written with the enable value.
            // onConnected follows as soon as that write is issued, without waiting for it to
            // complete.
            gatt.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
            synchronized (mLock) {
                mConnected = true;
            }
            mCallback.onConnected();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                onData(characteristic.getValue());
            }
        }
    };

    public Ble_ADF_B06(FrmMdcApp frmMdcApp, Ble_ADF_B06_Callback callback) {
        mContext = frmMdcApp;
        mCallback = callback;
    }

    /**
     * Example: 50 becomes 100, while 800 stays 800.
     */
    public void setOnDataChangeEventTriggerMillis(int millis) {
        mTriggerMillis = Math.max(MIN_TRIGGER_MILLIS, millis);
    }

    /** Scans for an oximeter for timeoutSeconds (at least 1) and connects to the first one heard. */
    public void connectToFirstDiscoveredDevice(int timeoutSeconds) {
        // Falls back to the default adapter when the system service is unavailable. With no
        // adapter, Bluetooth off or no LE scanner, onScanTimeout is called at once.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            Logger.d(TAG, "Bluetooth unavailable");
            Ble_ADF_B06.this.mCallback.onScanTimeout();
            return;
        }
        // A call made while a scan or a session is active returns without any callback.
        synchronized (mLock) {
            if (mScanning || mConnected) return;
            mScanning = true;
            mScanner = adapter.getBluetoothLeScanner();
        }
        // The timeout is at least one second, so 0 or a negative value becomes 1000 ms; the long
        // literal keeps the multiplication in long arithmetic.
        mHandler.postDelayed(mScanTimeoutRunnable, Math.max(1, timeoutSeconds) * 1000L);
        try {
            // No scan filter is passed, so every advertisement reaches onScanned and isOximeter
            // decides.
            mScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        } catch (SecurityException e) {
            Logger.e(TAG, "scan not allowed", e);
            // Without scan permission the pending timeout is dropped and the failure is reported
            // once, through stopScan.
            mHandler.removeCallbacks(mScanTimeoutRunnable);
            if (stopScan()) mCallback.onScanTimeout();
        }
    }

    /** The app is done with the oximeter: stops the scan and ends and releases the connection. */
    public void disconnect() {
        stopScan();
        mHandler.removeCallbacks(mScanTimeoutRunnable);
        BluetoothGatt gatt = mGatt;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Returns true only for the first caller after a scan start: the flag is flipped under the
     * lock, so among the timeout, a scan failure and a match, only one proceeds. Errors from the
     * platform's stopScan are ignored.
     */
    private boolean stopScan() {
        BluetoothLeScanner scanner;
        synchronized (mLock) {
            if (!mScanning) return false;
            mScanning = false;
            scanner = mScanner;
            mScanner = null;
        }
        try {
            if (scanner != null) scanner.stopScan(mScanCallback);
        } catch (Exception ignore) {
        }
        return true;
    }

    private void onScanned(ScanResult result) {
        // Only the first matching result that still finds the scan running goes on to connect;
        // later results, including ones queued in the same batch, return here.
        if (result == null || result.getDevice() == null || !isOximeter(result)) return;
        if (!stopScan()) return;
        mHandler.removeCallbacks(mScanTimeoutRunnable);
        BluetoothDevice device = result.getDevice();
        Logger.d(TAG, "connecting to " + device.getAddress());
        try {
            // autoConnect false asks for a direct connection; connection events arrive in
            // mGattCallback.
            mGatt = device.connectGatt(mContext, false, mGattCallback);
        } catch (SecurityException e) {
            Logger.e(TAG, "connect not allowed", e);
            Ble_ADF_B06.this.mCallback.onScanTimeout();
        }
    }

    /**
     * A device matches by the advertised service UUID or by a name containing B06 in any case, for
     * example "adf-b06"; Locale.ROOT keeps the upper-casing independent of the device language.
     */
    private static boolean isOximeter(ScanResult result) {
        if (result.getScanRecord() == null) return false;
        List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
        if (uuids != null && uuids.contains(new ParcelUuid(SERVICE_UUID))) return true;
        String name = result.getScanRecord().getDeviceName();
        return name != null && name.toUpperCase(java.util.Locale.ROOT).contains(DEVICE_NAME_PART);
    }

    /** Bytes of a notification: frames, resynchronised on the sync bit. */
    void onData(byte[] bytes) {
        // A sync byte (bit 7 set) always restarts the frame and drops a partial one, and bytes
        // before the first sync are skipped. A frame may span notifications, because mFrame and
        // mFrameLength persist between calls.
        if (bytes == null) return;
        long now = System.currentTimeMillis();
        synchronized (mLock) {
            for (byte b : bytes) {
                boolean sync = (b & 0x80) != 0;
                if (sync) {
                    mFrameLength = 0;
                } else if (mFrameLength == 0) {
                    continue;                       // waiting for the start of a frame
                }
                mFrame[mFrameLength++] = b;
                if (mFrameLength == FRAME_SIZE) {
                    // Each full frame is decoded with the notification's arrival time, so all
                    // frames of one notification share the same millis.
                    decodeFrame(now);
                    mFrameLength = 0;
                }
            }
        }
        // Flushes at once if the interval has passed; otherwise it reschedules a single flush for
        // when the interval ends. Example: with an interval of 500, a last flush at 1000 and data
        // at 1300, the flush is posted 200 ms later and replaces any earlier one.
        if (now - mLastTriggerMillis >= mTriggerMillis) {
            flush();
        } else {
            mHandler.removeCallbacks(mFlushRunnable);
            mHandler.postDelayed(mFlushRunnable, mTriggerMillis - (now - mLastTriggerMillis));
        }
    }

    private void decodeFrame(long now) {
        // Bit 6 of byte 2, shifted left once, becomes bit 7 of the pulse rate. Example: bytes 2
        // and 3 of 0x40 and 0x05 give 0x80 | 5 = 133 bpm, and a byte 5 of 0x0F gives a perfusion
        // index of 1.5.
        boolean probeOff = (mFrame[0] & 0x10) != 0;
        int pleth = mFrame[1] & 0x7F;
        int pulseRate = ((mFrame[2] & 0x40) << 1) | (mFrame[3] & 0x7F);
        int spo2 = mFrame[4] & 0x7F;
        double pi = (mFrame[5] & 0x7F) / 10.0;
        mPlethList.add(new OxyPlethystogram(now, pleth));
        // The wave sample is always kept; a reading is kept only if the probe is on, the pulse
        // rate is neither 255 nor 0, and SpO2 is neither 127 nor 0.
        if (!probeOff && pulseRate != 255 && pulseRate > 0 && spo2 != 127 && spo2 > 0) {
            mPulseList.add(new OxyPulseOsPi(now, pulseRate, spo2, pi));
        }
    }

    private void flush() {
        List<OxyPulseOsPi> pulse;
        List<OxyPlethystogram> pleth;
        synchronized (mLock) {
            // Nothing is delivered when both lists are empty, and mLastTriggerMillis then stays
            // put. The lists are copied and cleared under the lock and the callback runs outside
            // it, so the callback gets lists that later frames do not change and onData is not
            // held up by it.
            if (mPulseList.isEmpty() && mPlethList.isEmpty()) return;
            pulse = new ArrayList<>(mPulseList);
            pleth = new ArrayList<>(mPlethList);
            mPulseList.clear();
            mPlethList.clear();
            mLastTriggerMillis = System.currentTimeMillis();
        }
        // Cancels a pending delayed flush, since this call already delivered everything.
        mHandler.removeCallbacks(mFlushRunnable);
        mCallback.onDataChange(pulse, pleth);
    }
}
