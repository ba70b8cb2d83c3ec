/*
 * Pulses a relay on an MDC board. Each pulseRelay call creates its own PulseOperation, so several
 * may run at once, each with its own scanner, GATT and timeout. An operation scans, connects to
 * the first board that is near enough, discovers the serial service, writes one command line and
 * reports through finish. finish takes only the first outcome, releases the scan and connection,
 * and posts the callback to the main-looper handler. The timeout runnable picks the outcome from
 * how far the operation got.
 */
package com.belsaro.mdc.android.advancedfeatures.iot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * The MDC relay board over Bluetooth LE. The board advertises under a name starting with
 * {@link #BOARD_NAME_PREFIX} and talks through a BLE serial module: service {@link #SERVICE_UUID},
 * characteristic {@link #CHARACTERISTIC_UUID}, ASCII lines. A pulse is the line
 * "PULSE &lt;relay 1|2&gt; &lt;milliseconds&gt;\n"; the board closes the relay for that time.
 * <p>
 * {@link #pulseRelay}: scans for a board (only the given address, if one is given); a board heard with an
 * RSSI of at least maxRssi is connected and sent the pulse; one heard only weaker is "found but too far".
 * Every outcome comes once, on the main thread: done, found but too far / not found (when the scan ends
 * without a near board), timeout (the board was chosen but the pulse could not be written in time).
 */
public class IOTMdcBoard {

    private static final String TAG = "IOT_MDC_BOARD";

    public static final String BOARD_NAME_PREFIX = "MDC";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Maps each relay to the number sent in the command.
     */
    public enum RelayId {
        RELAY_1(1),
        RELAY_2(2);

        private final int mNumber;

        RelayId(int number) {
            mNumber = number;
        }

        public int getNumber() {
            return mNumber;
        }
    }

    public interface PulseRelayCallback {
        void onDeviceFoundSoFar();

        void onDeviceNotFound();

        void onDone();

        void onTimeout();
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IOTMdcBoard(FrmMdcApp frmMdcApp) {
        mContext = frmMdcApp;
    }

    /**
     * True only when the device has the LE feature and an adapter; it does not check whether
     * Bluetooth is switched on.
     */
    public boolean isBLEAvailable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && getAdapter() != null;
    }

    /** The command line the board understands for a pulse. */
    public static String pulseCommand(RelayId relay, int pulseMillis) {
        // Example: RELAY_2 and 1500 give "PULSE 2 1500\n", and a negative time is sent as 0.
        // Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "PULSE %d %d\n", relay.getNumber(), Math.max(0, pulseMillis));
    }

    /**
     * @param relay               the relay to pulse
     * @param pulseMillis         how long the relay stays closed
     * @param maxRssi             boards heard weaker than this are too far
     * @param filterDeviceAddress only this board (empty: any board)
     * @param timeoutMillis       how long to search and send
     */
    public void pulseRelay(RelayId relay, int pulseMillis, int maxRssi, String filterDeviceAddress, int timeoutMillis,
                           PulseRelayCallback callback) {
        // The address is trimmed, and an empty result means any board.
        new PulseOperation(relay, pulseMillis, maxRssi, StringUtils.trim(filterDeviceAddress), timeoutMillis, callback).start();
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The four results an operation can end with, mapped one to one onto PulseRelayCallback in
     * finish.
     */
    private enum Outcome {DONE, FOUND_SO_FAR, NOT_FOUND, TIMEOUT}

    /** One pulse: scan, connect, write; ends exactly once. */
    private class PulseOperation {
        private final RelayId mRelay;
        private final int mPulseMillis;
        private final int mMaxRssi;
        private final String mFilterAddress;
        private final int mTimeoutMillis;
        private final PulseRelayCallback mCallback;
        private BluetoothLeScanner mScanner;
        private BluetoothGatt mGatt;
        /**
         * mFoundSoFar means a board was heard too weak, mConnecting means a board was chosen and a
         * connection started, and mFinished means an outcome has been taken; the timeout reads the
         * first two to choose its outcome.
         */
        private boolean mFoundSoFar = false;
        private boolean mConnecting = false;
        private boolean mFinished = false;

        private final ScanCallback mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onScanned(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Logger.d(TAG, "scan failed " + errorCode);
                // A failed scan ends the operation as not found, even if a weak board was heard
                // before.
                finish(Outcome.NOT_FOUND);
            }
        };

        private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect before a finished write, including one during connection setup,
                    // counts as a timeout; after finish this call has no effect.
                    finish(Outcome.TIMEOUT);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    Logger.d(TAG, "board without the serial characteristic");
                    finish(Outcome.NOT_FOUND);
                    return;
                }
                // The command is sent as one ASCII write. The default write type asks for a
                // response, so the result arrives in onCharacteristicWrite; if the write cannot be
                // queued, the operation ends as a timeout.
                characteristic.setValue(pulseCommand(mRelay, mPulseMillis).getBytes(StandardCharsets.US_ASCII));
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (!gatt.writeCharacteristic(characteristic)) finish(Outcome.TIMEOUT);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only a successful write status counts as done; nothing from the board confirms
                // the relay action.
                finish(status == BluetoothGatt.GATT_SUCCESS ? Outcome.DONE : Outcome.TIMEOUT);
            }
        };

        /**
         * Example: if no board was heard the result is NOT_FOUND, if only weak boards were heard
         * it is FOUND_SO_FAR, and once connecting has started any expiry is TIMEOUT.
         */
        private final Runnable mTimeoutRunnable = () -> finish(mConnecting ? Outcome.TIMEOUT : (mFoundSoFar ? Outcome.FOUND_SO_FAR : Outcome.NOT_FOUND));

        PulseOperation(RelayId relay, int pulseMillis, int maxRssi, String filterAddress, int timeoutMillis, PulseRelayCallback callback) {
            mRelay = relay;
            mPulseMillis = pulseMillis;
            mMaxRssi = maxRssi;
            mFilterAddress = filterAddress;
            mTimeoutMillis = timeoutMillis;
            mCallback = callback;
        }

        void start() {
            BluetoothAdapter adapter = getAdapter();
            // Without an adapter, with Bluetooth off or without an LE scanner, the operation ends
            // as not found before any timeout is posted.
            if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
                finish(Outcome.NOT_FOUND);
                return;
            }
            // The search and the write share one deadline of at least one second, so a timeout of
            // 200 becomes 1000 ms.
            mHandler.postDelayed(mTimeoutRunnable, Math.max(1000, mTimeoutMillis));
            try {
                mScanner = adapter.getBluetoothLeScanner();
                mScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
                Logger.d(TAG, "scanning for a board, relay " + mRelay + ", " + mPulseMillis + " ms");
            } catch (SecurityException e) {
                Logger.e(TAG, "scan not allowed", e);
                finish(Outcome.NOT_FOUND);
            }
        }

        /**
         * Synchronized with finish on the operation, so no result is handled once an outcome is
         * taken, and only one board is chosen.
         */
        private synchronized void onScanned(ScanResult result) {
            if (mFinished || mConnecting || result == null || result.getDevice() == null) return;
            BluetoothDevice device = result.getDevice();
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            // When an address is given, the name is ignored and the address matches in any case;
            // otherwise the advertised name must start with MDC, case sensitive.
            boolean isBoard = mFilterAddress.isEmpty()
                    ? name != null && name.startsWith(BOARD_NAME_PREFIX)
                    : mFilterAddress.equalsIgnoreCase(device.getAddress());
            if (!isBoard) return;
            // RSSI is in dBm, so a higher value is nearer. Example: with maxRssi -70, a board at
            // -80 only marks found-so-far and scanning goes on, while one at -60 is connected to.
            if (result.getRssi() < mMaxRssi) {
                Logger.d(TAG, "board " + device.getAddress() + " too far: " + result.getRssi());
                mFoundSoFar = true;
                return;
            }
            // mConnecting is set before the scan stops, so a timeout from here on reports TIMEOUT.
            mConnecting = true;
            stopScan();
            try {
                mGatt = device.connectGatt(mContext, false, mGattCallback);
            } catch (SecurityException e) {
                Logger.e(TAG, "connect not allowed", e);
                finish(Outcome.NOT_FOUND);
            }
        }

        /**
         * Errors from the platform are ignored, and clearing mScanner makes a second call do
         * nothing.
         */
        private void stopScan() {
            try {
                if (mScanner != null) mScanner.stopScan(mScanCallback);
            } catch (Exception ignore) {
            }
            mScanner = null;
        }

        private void finish(final Outcome outcome) {
            // Only the first caller proceeds; every later finish, whether from the timeout, a
            // disconnect event or a write result, returns here.
            synchronized (this) {
                if (mFinished) return;
                mFinished = true;
            }
            // The timeout is cancelled and the scan and connection are released before the
            // callback, so the operation leaves nothing running.
            mHandler.removeCallbacks(mTimeoutRunnable);
            stopScan();
            if (mGatt != null) {
                try {
                    mGatt.disconnect();
                    mGatt.close();
                } catch (Exception ignore) {
                }
            }
            Logger.d(TAG, "pulse " + outcome);
            // The callback always runs on the main looper, whatever thread finished the operation,
            // and a null callback is tolerated.
            mHandler.post(() -> {
                if (mCallback == null) return;
                switch (outcome) {
                    case DONE: mCallback.onDone(); break;
                    case FOUND_SO_FAR: mCallback.onDeviceFoundSoFar(); break;
                    case NOT_FOUND: mCallback.onDeviceNotFound(); break;
                    default: mCallback.onTimeout(); break;
                }
            });
        }
    }
}
