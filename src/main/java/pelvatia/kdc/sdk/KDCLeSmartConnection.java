/*
 * Manages one Bluetooth LE GATT link for the SDK. It scans for advertising devices, connects,
 * finds the UART service, turns on notifications for the RX characteristic, sends commands to the
 * TX characteristic in 20-byte chunks, and reports state changes, received data and errors to the
 * listeners. connect() marks the link as connecting and calls connectGatt. The GATT callback then
 * posts delayed service discovery, onServicesDiscovered picks the TX characteristic and starts
 * enableNotification, and a successful CCCD write finally reports CONNECTION_STATE_CONNECTED.
 * mInnerState, mBluetoothGatt and mTxCharacter are shared by GATT callbacks, the handler thread
 * and callers; setState keeps them in step and wakes any blocked writer on disconnect.
 */
package pelvatia.kdc.sdk;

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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import pelvatia.kdc.sdk.KDCConnectionObserver.ConnectionStateListenerEx;
import pelvatia.kdc.sdk.KDCConnectionObserver.ErrorListener;
import pelvatia.kdc.sdk.KDCConnectionObserver.HandleDataListener;
import pelvatia.kdc.sdk.KDCConnectionObserver.ScanListener;

import static pelvatia.kdc.sdk.KDCConstants.DebugCategory.KDC_LE_SMART;
import static pelvatia.kdc.sdk.LogUtils.LOGD;

/**
 * Implements KDCConnection for LE devices. Several interface methods are empty or return fixed
 * values; the real work is in connect, writeCommand, the scan methods and the GATT callback built
 * in the constructor.
 */
class KDCLeSmartConnection implements KDCConnection {
    private static final String TAG = "KDCLeSmartConn";

    private static final String LE_STATE_THREAD_NAME = "LeStateThread";
    private static final String LE_NOTIFY_THREAD_NAME = "LeNotifyThread";

    /**
     * Manufacturer identifier that is looked for in advertising data. The bytes that follow it are
     * turned into a String and passed to the scan listener as the uuid argument.
     */
    private static final int PELVATIA_COMPANY_IDENTIFIER = 0x0778;

    /**
     * Multiplier for writeCommand's delayTime. The pause between chunks is delayTime * 10 ms, so a
     * delayTime of 5 waits up to 50 ms.
     */
    private static final int DELAY_IO_MULTIPLY = 10;

    /**
     * Largest payload per characteristic write. A 45-byte command is sent as chunks of 20, 20 and
     * 5 bytes.
     */
    private static final int BLE_MAX_PACKET_SIZE = 20;

    /**
     * How long writeCommand waits for onCharacteristicWrite to acknowledge each chunk. If the wait
     * runs out, it gives up and returns false.
     */
    private static final int WRITE_TIMEOUT = 1000; // 1000ms

    /**
     * Interval between enableNotification attempts. With 30 retries, the retry runnable runs up to
     * 31 times. The first run happens 2 s after the first attempt and the last about 62 s after
     * it; that last run reports error 62221.
     */
    private static final int WRITE_DESCRIPTOR_CALLBACK_WAIT_TIME = 2000; // 2000ms
    private static final int WRITE_DESCRIPTOR_CALLBACK_MAX_RETRY = 30;

    /**
     * Wait between link-up and the discoverServices call that is posted on the handler thread.
     */
    private static final int DISCOVER_SERVICE_DELAY_TIME = 1000;

    /**
     * UART_SERVICE_UUID is the service whose TX and RX characteristics carry all data in this
     * class.
     */
    static final UUID
        UART_SERVICE_UUID                   = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
        IMMEDIATE_ALERT_SERVICE_UUID        = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb"),
        DEVICE_INFO_SERVICE_UUID            = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
        HID_SERVICE_UUID                    = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");

    /**
     * writeCommand writes to TX. RX delivers incoming data by notification or read. CCCD is the
     * descriptor on RX that enableNotification writes to switch notifications on.
     */
    private static final UUID
        TX_CHAR_UUID                        = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), 
        RX_CHAR_UUID                        = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
        CCCD                                = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * GATT status to SDK error code table. translateErrorCode falls back to 61440 for any status
     * not listed, and each caller then swaps that default for its own code.
     */
    private static SparseIntArray mappingTable;

    static {
        mappingTable = new SparseIntArray();

        // GATT status -> SDK error code
        mappingTable.put(0x0101, 62208);
        mappingTable.put(0x0002, 62218);
        mappingTable.put(0x0003, 62220);
        mappingTable.put(0x0005, 62209);
        mappingTable.put(0x0006, 62210);
        mappingTable.put(0x000F, 62211);
        mappingTable.put(0x0007, 62212);
        mappingTable.put(0x000D, 62213);
        mappingTable.put(0x008F, 62214);
    }

    /**
     * Coarse link state, kept apart from mState. It drives isConnected, the writeCommand loop, and
     * which state stop and the disconnect callbacks report.
     */
    private enum InnerState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    /**
     * Marked volatile because GATT callbacks, the handler thread and callers all write or read it
     * without a lock.
     */
    private volatile InnerState mInnerState = InnerState.DISCONNECTED;
    /**
     * Held weakly so the connection does not keep the Context alive. connect does nothing and
     * returns false once the Context has been collected.
     */
    private WeakReference<Context> mWrContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT client. connect replaces it, and stop and release close it and set it to null.
     * Every callback checks it for null before use.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Device passed along with every state, data and error report. connect sets it, or the link-up
     * callback creates it if it is still null.
     */
    private KDCDevice<BluetoothDevice> connectedDevice;

    /**
     * Last state given to setState. It is read and written only inside synchronized methods.
     */
    private int mState;

    private final ThreadPoolExecutor mStateNotifyExecutor = KDCUtils.newNotifyExecutor(LE_STATE_THREAD_NAME);

    private ConnectionStateListenerEx mStateListenerEx;
    private HandleDataListener mDataListener;
    private ScanListener mScanListener;
    private ErrorListener mErrorListener;

    /**
     * The scanner and callback of the running scan. stopScanByScanner must pass this same callback
     * object to stop that scan.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mScanByScannerCallback;
    private BluetoothAdapter.LeScanCallback mScanByAdapterCallback;

    /**
     * writeCommand holds mWriteLock for the whole send, so concurrent callers send whole commands
     * one at a time. It waits on mWriteCond after each chunk. await releases the lock, which lets
     * onCharacteristicWrite or a disconnect in setState take it and signal.
     */
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private final Condition mWriteCond = mWriteLock.newCondition();
    /**
     * Waited on between chunks to pace writes. Only the disconnect branch of setState signals it,
     * so a pending pause ends early when the link drops.
     */
    private final ReentrantLock mDelayLock = new ReentrantLock();
    private final Condition mDelayCond = mDelayLock.newCondition();
    /**
     * TX characteristic found in onServicesDiscovered. While it is null, writeCommand refuses to
     * send. stop sets it back to null.
     */
    private BluetoothGattCharacteristic mTxCharacter;

    /**
     * Thread for delayed service discovery, notification retries, data delivery and the final
     * CONNECTED report. removeCallbacksAndMessages(null) on its handler cancels all of this at
     * once, including the retry chain.
     */
    private HandlerThread mLeHandlerThread;
    private Handler mLeHandler;

    /**
     * Remaining enableNotification retries. onServicesDiscovered resets it to the maximum, and
     * each run of the retry runnable decrements it.
     */
    private volatile int mDescriptorRetry;

    /**
     * Read from the adapter on Android O and later. When true, connect and the PHY request after
     * the CCCD write ask for 2M as well as 1M.
     */
    private boolean mIsPhy2MSupported = false;

    /**
     * Gets the adapter, checks 2M PHY support, starts the handler thread and builds both
     * callbacks; no scan or connection starts here. If the Bluetooth service or adapter is
     * missing, mBluetoothAdapter stays null, so connect and startScan return false.
     */
    KDCLeSmartConnection(Context context,
                         ConnectionStateListenerEx connListenerEx,
                         HandleDataListener dataListener,
                         ScanListener scanListener,
                         ErrorListener errorListener) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mWrContext = new WeakReference<>(context);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mBluetoothAdapter != null) {
            mIsPhy2MSupported = mBluetoothAdapter.isLe2MPhySupported();
        }
        LOGD(KDC_LE_SMART, TAG, "Phy2MSupported:" + mIsPhy2MSupported);

        mStateListenerEx = connListenerEx;
        mDataListener = dataListener;
        mScanListener = scanListener;
        mErrorListener = errorListener;

        // The thread starts here and stops only in release, so each instance owns one looper
        // thread until it is released.
        mLeHandlerThread = new HandlerThread(LE_NOTIFY_THREAD_NAME);
        mLeHandlerThread.start();
        mLeHandler = new Handler(mLeHandlerThread.getLooper());

        // Legacy scan callback that parses the raw advertising record itself. The record is a
        // series of [length][type][data] fields, where the length counts the type byte. Example:
        // 05 FF 78 07 41 42 has length 5 and type 0xFF, the ID is read low byte first as 0x0778,
        // and the last 2 bytes become the uuid String.
        mScanByAdapterCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                ScanListener listener = mScanListener;
                // Unnamed devices are never reported.
                if (listener == null || device.getName() == null) {
                    return;
                }

                String uuid = null;
                if (scanRecord != null) {
                    for (int i = 0; i < scanRecord.length; ) {
                        int fieldLength = scanRecord[i++] & 0xff;

                        // A zero length ends the meaningful data. A length that runs past the
                        // array also stops parsing, and uuid stays null.
                        if (fieldLength == 0 || fieldLength > scanRecord.length - i) {
                            break;
                        }

                        // After this read, i points at the field's data. So the skip below
                        // advances fieldLength - 1 bytes, landing on the next length byte.
                        int fieldType = scanRecord[i++] & 0xff;
                        // Because the length includes the type byte, a length of at least 3
                        // guarantees the two ID bytes exist.
                        if (fieldType == 0xff && fieldLength >= 3) { // Manufacturer Specific Data
                            int manufacturerID = ((scanRecord[i + 1] << 8) | (scanRecord[i] & 0xff));
                            // A length greater than 3 means there is at least one payload byte
                            // after type and ID. The payload is fieldLength - 3 bytes starting at
                            // i + 2.
                            if (manufacturerID == PELVATIA_COMPANY_IDENTIFIER && fieldLength > 3) {
                                byte[] tmp = new byte[fieldLength - 3];
                                System.arraycopy(scanRecord, i + 2, tmp, 0, fieldLength - 3);
                                uuid = new String(tmp);
                                break;
                            }
                        }

                        // the type byte is already consumed
                        i += fieldLength - 1;
                    }
                }

                // The listener always gets type "BLUETOOTH" and subtype "SMART". uuid is null when
                // no matching manufacturer field was found.
                listener.onDeviceScanned(
                        "BLUETOOTH",
                        "SMART",
                        device.getName(),
                        device,
                        uuid);
            }
        };

        // Drives the connection sequence: link-up, then delayed discovery, then TX lookup, then
        // the CCCD write, then CONNECTED. It also handles failures at each of these steps.
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                LOGD(KDC_LE_SMART, TAG, "onConnectionStateChange status:" + status + " newState:" + state);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        // connect has already stored a device, so it is refreshed with the device
                        // object of this GATT client.
                        if (connectedDevice != null) {
                            connectedDevice.setDevice(gatt.getDevice());
                        } else {
                            connectedDevice = new KDCDevice<>(
                                    "BLUETOOTH",
                                    "SMART",
                                    gatt.getDevice());
                        }

                        // mInnerState becomes CONNECTED at link-up, but listeners are told
                        // CONNECTED only after the CCCD write succeeds. Until then, writeCommand
                        // still refuses because mTxCharacter is null.
                        mInnerState = InnerState.CONNECTED;

                        // Discovery is posted 1 s late. Once release has ended the thread, the
                        // post is skipped and discovery never starts.
                        if (isLeHandlerAlive()) {
                            mLeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBluetoothGatt != null) {
                                        mBluetoothGatt.discoverServices();
                                    } else {
                                        Log.e(TAG, "BluetoothGatt is null.");
                                    }
                                }
                            }, DISCOVER_SERVICE_DELAY_TIME);
                        }
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closes the client and cancels pending handler work, so a delayed
                        // discovery or notification retry cannot run against the closed link.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }

                        if (isLeHandlerAlive()) {
                            mLeHandler.removeCallbacksAndMessages(null);
                        }

                        // A clean disconnect is reported as LOST only if the link had been
                        // CONNECTED. In any other state, no state is sent.
                        switch (mInnerState) {
                            case CONNECTED:
                                setState(KDCConstants.CONNECTION_STATE_LOST);
                                break;
                        }
                    }
                } else {
                    // Any non-success status ends the attempt: the client is closed, handler work
                    // is cancelled, and FAILED is reported if still connecting or LOST if
                    // connected.
                    Log.e(TAG, "status:" + status + " newState:" + state);

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }

                    if (isLeHandlerAlive()) {
                        mLeHandler.removeCallbacksAndMessages(null);
                    }

                    switch (mInnerState) {
                        case CONNECTING:
                            setState(KDCConstants.CONNECTION_STATE_FAILED);
                            break;
                        case CONNECTED:
                            setState(KDCConstants.CONNECTION_STATE_LOST);
                            break;
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                gatt.getDevice();

                // 62215 stays as the result when discovery succeeds but the UART service is
                // absent. A value of 0 means continue; any other value is reported and followed by
                // stop(false), which reports LOST because mInnerState is CONNECTED.
                int error = 62215;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService uartService = null;
                    if (mBluetoothGatt != null) {
                        uartService = mBluetoothGatt.getService(UART_SERVICE_UUID);
                    }

                    if (uartService != null) {
                        mTxCharacter = uartService.getCharacteristic(TX_CHAR_UUID);

                        if (mTxCharacter != null) {
                            // writeCommand still waits for onCharacteristicWrite after each chunk
                            // sent this way.
                            mTxCharacter.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                            error = 0;
                        } else {
                            Log.e(TAG, "TX Characteristic is null.");

                            error = 62216;
                        }

                        if (error == 0) {
                            // Each discovery gets a fresh retry budget before the first
                            // notification attempt.
                            mDescriptorRetry = WRITE_DESCRIPTOR_CALLBACK_MAX_RETRY;
                            if (!enableNotification()) {
                                error = 62221;
                            }
                        }
                    } else {
                        Log.e(TAG, "UART Service is null.");
                    }
                } else {
                    Log.e(TAG, "onServicesDiscovered get failed. " + status);

                    // A mapped status replaces 62215; for example, 0x0005 becomes 62209. An
                    // unmapped status keeps 62215.
                    int translatedErrorCode = translateErrorCode(status);
                    if (translatedErrorCode != 61440) {
                        error = translatedErrorCode;
                    }
                }

                if (error != 0) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(connectedDevice, error);
                    }

                    stop(false);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic,
                                             int status) {
                UUID uuid = characteristic.getUuid();
                // Only reads of RX are forwarded. Delivery is posted to the handler thread, so the
                // data listener runs off the GATT callback in arrival order.
                if (RX_CHAR_UUID.equals(uuid)) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        final byte[] buffer = characteristic.getValue();
                        mLeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HandleDataListener listener = mDataListener;
                                if (listener != null) {
                                    listener.onHandleReceivedData(buffer, buffer.length);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "onCharacteristicRead get failed. " + status);

                        if (mErrorListener != null) {
                            int translatedErrorCode = translateErrorCode(status);
                            // An unmapped read status is reported as 62217 rather than the 61440
                            // default.
                            if (translatedErrorCode == 61440) {
                                translatedErrorCode = 62217;
                            }
                            mErrorListener.onError(connectedDevice, translatedErrorCode);
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                UUID uuid = characteristic.getUuid();
                // Notifications from RX follow the same path as reads: each value is handed to the
                // data listener on the handler thread.
                if (RX_CHAR_UUID.equals(uuid)) {
                    LOGD(KDC_LE_SMART, TAG, "onCharacteristicChanged.");

                    final byte[] buffer = characteristic.getValue();

                    mLeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HandleDataListener listener = mDataListener;
                            if (listener != null) {
                                listener.onHandleReceivedData(buffer, buffer.length);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic,
                                              int status) {
                LOGD(KDC_LE_SMART, TAG, "onCharacteristicWrite. " + status);
                // Wakes the writeCommand that is waiting for this chunk. Other writers block on
                // lock() rather than on the condition, so only one waiter exists.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    try {
                        mWriteLock.lock();
                        mWriteCond.signalAll();
                    } finally {
                        mWriteLock.unlock();
                    }
                } else {
                    Log.e(TAG, "onCharacteristicWrite get failed. " + status);
                    if (mErrorListener != null) {
                        int translatedErrorCode = translateErrorCode(status);
                        if (translatedErrorCode == 61440) {
                            // An unmapped write status is reported as 62219.
                            translatedErrorCode = 62219;
                        }
                        mErrorListener.onError(connectedDevice, translatedErrorCode);
                    }

                    // Only authentication or encryption failures end the connection. For other
                    // failures the waiting writer is not signalled, so writeCommand returns false
                    // after WRITE_TIMEOUT.
                    if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION ||
                            status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                        stop(false);
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor,
                                          int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                LOGD(KDC_LE_SMART, TAG, "onDescriptorWrite. " + status);

                UUID uuid = descriptor.getUuid();
                // The CCCD write result ends the retry chain. Clearing all pending handler work
                // first stops further enableNotification retries, whatever the status.
                if (CCCD.equals(uuid)) {
                    if (isLeHandlerAlive()) {
                        mLeHandler.removeCallbacksAndMessages(null);
                    }

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // On success, the PHY request and the CONNECTED report run on the handler
                        // thread. This is the point at which the connection counts as ready for
                        // listeners.
                        mLeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    int phy = BluetoothDevice.PHY_LE_1M_MASK;
                                    if (mIsPhy2MSupported) {
                                        phy = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK;
                                    }
                                    // Asks for the same mask on TX and RX: 1M alone, or 1M and 2M
                                    // when supported, with no coding preference.
                                    mBluetoothGatt.setPreferredPhy(phy, phy, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                                }

                                setState(KDCConstants.CONNECTION_STATE_CONNECTED);
                            }
                        });
                    } else {
                        // A failed CCCD write reports 62221, and stop(false) then reports LOST.
                        if (mErrorListener != null) {
                            mErrorListener.onError(connectedDevice, 62221);
                        }
                        stop(false);
                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor,
                                         int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                LOGD(KDC_LE_SMART, TAG, "onDescriptorRead. " + status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                LOGD(KDC_LE_SMART, TAG, "onPhyUpdate. " + txPhy + " " + rxPhy + " " + status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                LOGD(KDC_LE_SMART, TAG, "onMtuChanged. " + mtu + " " + status);
            }
        };
    }

    /**
     * Uses SparseIntArray.get with a default value. For example, 0x0101 gives 62208, while an
     * unlisted status such as 0x0004 gives 61440.
     */
    private static int translateErrorCode(int errorCode) {
        return mappingTable.get(errorCode, 61440);
    }

    /**
     * The listener toggles, secure-socket switch, cached device info and service binding have no
     * effect for this connection type. The getters return null or false.
     */
    @Override
    public void enableConnectionStateListener(boolean enabled) {

    }

    @Override
    public void enableHandleDataListener(boolean enabled) {

    }

    @Override
    public void enableSecureSocket(boolean enabled) {

    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo) {

    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return null;
    }

    @Override
    public boolean isSecureSocket() {
        return false;
    }

    /**
     * Always true for LE connections.
     */
    @Override
    public boolean isWakeupNeeded() {
        return true;
    }

    @Override
    public void setService(String packageName, IBinder service) {

    }

    /**
     * Does nothing; connect starts all connection work.
     */
    @Override
    public void start() {

    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    /**
     * Returns true once connectGatt has been issued; the actual outcome arrives later through the
     * state listener. Returns false without any state report if the Context is gone or the adapter
     * is missing or disabled. For a classic-only device or a failed cast, it reports FAILED and
     * returns false.
     */
    @Override
    public boolean connect(KDCDevice device) {
        boolean isConnected = false;

        final Context context = mWrContext.get();
        if (context != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            try {
                // Stored before the cast, so a FAILED report still names the device that was asked
                // for.
                connectedDevice = device;
                BluetoothDevice originalDevice = (BluetoothDevice) device.GetDevice();
                LOGD(KDC_LE_SMART, TAG, "KDCDevice SubType: " + device.GetSubType() + " Device Type: " + originalDevice.getType());

                if (originalDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    // The previous client is disconnected and closed before a new one replaces it.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }

                    // State 2 maps to CONNECTING in setState. A failure callback then reports
                    // FAILED rather than LOST.
                    setState(2);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int phy = BluetoothDevice.PHY_LE_1M_MASK;
                        if (mIsPhy2MSupported) {
                            phy = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK;
                        }
                        // autoConnect is false, which requests a direct connection. On O and
                        // later, the LE transport and PHY mask are passed explicitly.
                        mBluetoothGatt = originalDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, phy);
                    } else {
                        mBluetoothGatt = originalDevice.connectGatt(context, false, mGattCallback);
                    }
                    isConnected = true;
                }
            } catch (ClassCastException ce) {
                ce.printStackTrace();
            }

            // A client that could not be created also reports FAILED.
            if (!isConnected || mBluetoothGatt == null) {
                setState(KDCConstants.CONNECTION_STATE_FAILED);
            }
        }

        return isConnected;
    }

    /**
     * Closes the client, cancels handler work and reports by inner state: FAILED while connecting,
     * NONE when the user stops a connected link, LOST when the stop was not by the user, and
     * nothing when already disconnected. The disconnect states in setState also wake any blocked
     * writer.
     */
    @Override
    public void stop(boolean byUser) {
        LOGD(KDC_LE_SMART, TAG, "stop");

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        if (isLeHandlerAlive()) {
            mLeHandler.removeCallbacksAndMessages(null);
        }

        switch (mInnerState) {
            case CONNECTING:
                setState(KDCConstants.CONNECTION_STATE_FAILED);
                break;
            case CONNECTED:
                if (byUser) {
                    setState(KDCConstants.CONNECTION_STATE_NONE);
                } else {
                    setState(KDCConstants.CONNECTION_STATE_LOST);
                }
                break;
        }

        // Cleared last, so any later writeCommand returns false at once until discovery runs
        // again.
        mTxCharacter = null;
    }

    @Override
    public boolean isConnected() {
        return (mInnerState == InnerState.CONNECTED);
    }

    @Override
    public boolean writeCommand(byte[] bytes, long delayTime) throws InterruptedException {
        byte[] sendBuff = new byte[BLE_MAX_PACKET_SIZE];
        int offset = bytes.length;
        boolean retVal = false;

        if (mTxCharacter == null) {
            Log.w(TAG, "TxCharacter is null.");
            return retVal;
        }

        try {
            mWriteLock.lock();
            // isConnected is checked before every chunk. After a disconnect wakes the waits, the
            // loop exits with offset still above 0, and the method returns false.
            while (offset > 0 && isConnected()) {
                if (offset < BLE_MAX_PACKET_SIZE) {
                    sendBuff = new byte[offset];
                    System.arraycopy(bytes, bytes.length - offset, sendBuff, 0, offset);

                    offset = 0;
                } else { // offset >= BLE_MAX_PACKET_SIZE
                    System.arraycopy(bytes, bytes.length - offset, sendBuff, 0, sendBuff.length);

                    offset = offset - BLE_MAX_PACKET_SIZE;
                }

                mTxCharacter.setValue(sendBuff);
                if (mBluetoothGatt != null && (retVal = mBluetoothGatt.writeCharacteristic(mTxCharacter))) {
                    LOGD(KDC_LE_SMART, TAG, "Write data to TX Characteristic is success.");
                    // await returns false only on timeout. The rest of the data is then left
                    // unsent and false is returned.
                    retVal = mWriteCond.await(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
                    if (retVal) {
                        LOGD(KDC_LE_SMART, TAG, "Write Signal Received true");
                    } else {
                        LOGD(KDC_LE_SMART, TAG, "Write Time Limit Reached");
                        return retVal;
                    }

                    // Disable delay immediately if end of data
                    if (offset > 0 && delayTime > 0) {
                        // No pause follows the last chunk. A delayTime of 3 waits up to 30 ms, and
                        // a disconnect signal ends the wait early.
                        try {
                            mDelayLock.lock();
                            mDelayCond.await(delayTime * DELAY_IO_MULTIPLY, TimeUnit.MILLISECONDS);
                        } finally {
                            mDelayLock.unlock();
                        }
                    }
                } else {
                    LOGD(KDC_LE_SMART, TAG, "Write data to TX Characteristic is failed.");
                    return retVal;
                }
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWriteLock.unlock();
        }

        return retVal && offset == 0;
    }

    @Override
    public void release() {
        LOGD(KDC_LE_SMART, TAG, "released.");

        stopScan();

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        if (mLeHandler != null) {
            mLeHandler.removeCallbacksAndMessages(null);
        }

        if (mLeHandlerThread != null) {
            mLeHandlerThread.interrupt();
            mLeHandlerThread.quit();
        }
    }

    @Override
    public boolean startScan(ScanListener listener, List<String> serviceUUIDList) {
        mScanListener = listener;
        return startScanByScanner(serviceUUIDList);
    }

    /**
     * Legacy scan through the adapter, reporting through mScanByAdapterCallback, which parses raw
     * records itself.
     */
    private boolean startScanByAdapter() {
        boolean retVal;

        if (mBluetoothAdapter != null) {
            retVal = mBluetoothAdapter.startLeScan(mScanByAdapterCallback);
        } else {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Stops any earlier scan first, so only one scanner callback is active. A new callback object
     * is built on every call, so stopScanByScanner stops exactly this scan.
     */
    private boolean startScanByScanner(List<String> serviceUUIDList) {
        boolean retVal = true;

        stopScanByScanner();

        if (mBluetoothAdapter != null && (mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner()) != null) {
            mScanByScannerCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    // The listener is read into a local each time because stopScan can set the
                    // field to null while results are arriving.
                    ScanListener listener = mScanListener;
                    if (listener == null || result.getDevice().getName() == null) {
                        return;
                    }

                    byte[] rawBytes = null;
                    String uuid = null;
                    // getManufacturerSpecificData returns the bytes after the 2-byte ID, the same
                    // bytes the legacy parser extracts. When the record or data is missing, uuid
                    // stays null.
                    if (result.getScanRecord() == null ||
                            (rawBytes = result.getScanRecord().getManufacturerSpecificData(PELVATIA_COMPANY_IDENTIFIER)) == null) {
                    } else {
                        uuid = new String(rawBytes);
                    }

                    listener.onDeviceScanned(
                            "BLUETOOTH",
                            "SMART",
                            result.getDevice().getName(),
                            result.getDevice(),
                            uuid);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);

                    // Each batched result is handled like a single result, skipping unnamed
                    // devices.
                    for (ScanResult result : results) {
                        ScanListener listener = mScanListener;
                        if (listener == null || result.getDevice().getName() == null) {
                            continue;
                        }

                        byte[] rawBytes = null;
                        String uuid = null;
                        if (result.getScanRecord() == null ||
                                (rawBytes = result.getScanRecord().getManufacturerSpecificData(PELVATIA_COMPANY_IDENTIFIER)) == null) {
                        } else {
                            uuid = new String(rawBytes);
                        }

                        listener.onDeviceScanned(
                                "BLUETOOTH",
                                "SMART",
                                result.getDevice().getName(),
                                result.getDevice(),
                                uuid);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    ScanListener listener = mScanListener;
                    super.onScanFailed(errorCode);
                    if (listener != null) {
                        listener.onScanFailed(errorCode);
                    }
                }
            };

            mBluetoothLeScanner.startScan(buildScanFilters(serviceUUIDList), buildScanSettings(), mScanByScannerCallback);
        } else {
            retVal = false;
        }

        return retVal;
    }

    @Override
    public void stopScan() {
        // The listener is cleared first, so results that arrive before the scan has stopped are
        // dropped.
        mScanListener = null;
        stopScanByScanner();
    }

    private void stopScanByAdapter() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mScanByAdapterCallback);
        }
    }

    private void stopScanByScanner() {
        // The callback is set to null even when no scanner exists, so a later stop never reuses a
        // stale callback.
        if (mBluetoothLeScanner != null && mScanByScannerCallback != null) {
            mBluetoothLeScanner.stopScan(mScanByScannerCallback);
        }
        mScanByScannerCallback = null;
    }

    /**
     * Builds one filter per service UUID. The builder is reused, and each build() captures its
     * current UUID. An empty list gives no filters, and a null list throws NullPointerException.
     * Each string must be a valid UUID for ParcelUuid.fromString.
     */
    private List<ScanFilter> buildScanFilters(List<String> serviceUUIDList){
        List<ScanFilter> scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();

        for(String uuid : serviceUUIDList){
            builder.setServiceUuid(ParcelUuid.fromString(uuid));
            scanFilterList.add(builder.build());
        }

        return scanFilterList;
    }

    /**
     * Balanced scan mode, with no other settings.
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }

    private BluetoothGattCallback mGattCallback;

    /**
     * Returns false if the UART service or RX characteristic is missing. Otherwise it returns
     * writeDescriptor's result, or true when the write was skipped because the device is bonding.
     * Each call that reaches the end also schedules the next retry 2 s later; onDescriptorWrite
     * cancels the chain.
     */
    private boolean enableNotification() {
        BluetoothGattService uartService = null;
        boolean descriptorResult = true;
        if (mBluetoothGatt != null) {
            uartService = mBluetoothGatt.getService(UART_SERVICE_UUID);
        }

        if (uartService == null) {
            Log.w(TAG, "uart service is null");
            return false;
        }

        BluetoothGattCharacteristic rxCharacteristic = uartService.getCharacteristic(RX_CHAR_UUID);
        if (rxCharacteristic == null) {
            Log.w(TAG, "rx characteristic is null");
            return false;
        }

        BluetoothDevice bleDevice = (connectedDevice != null ? connectedDevice.GetDevice() : null);
        int bondState = BluetoothDevice.BOND_NONE;
        // While bonding is in progress, the notification setup is put off to the next retry. Any
        // other bond state writes the CCCD now.
        if (bleDevice != null && (bondState = bleDevice.getBondState()) != BluetoothDevice.BOND_BONDING) {
            boolean notifyResult = this.mBluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);
            LOGD(KDC_LE_SMART, TAG, "setCharacteristicNotification " + notifyResult);

            BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(CCCD);
            // Writing ENABLE_NOTIFICATION_VALUE to the CCCD switches on notifications at the
            // device; the local setCharacteristicNotification call alone only routes them to this
            // client.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            descriptorResult = this.mBluetoothGatt.writeDescriptor(descriptor);
            LOGD(KDC_LE_SMART, TAG, "writeDescriptor " + descriptorResult);
        } else {
            LOGD(KDC_LE_SMART, TAG, "waiting more time while bonding.");
        }
        LOGD(KDC_LE_SMART, TAG, "Bond state is " + bondState);

        if (isLeHandlerAlive()) {
            mLeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int errorCode = 0;
                    // Fails with 62221 when retries are used up, when the link is no longer
                    // CONNECTED, or when a fresh attempt fails. On success, the fresh attempt has
                    // already posted the next run. The counter is decremented after the attempt,
                    // so with 30 retries the 31st run fails.
                    if (mDescriptorRetry <= 0 || mInnerState != InnerState.CONNECTED || !enableNotification()) {
                        errorCode = 62221;
                    }

                    --mDescriptorRetry;

                    if (errorCode != 0) {
                        if (mErrorListener != null) {
                            mErrorListener.onError(connectedDevice, errorCode);
                        }
                        stop(false);
                    }
                }
            }, WRITE_DESCRIPTOR_CALLBACK_WAIT_TIME);
        }

        return descriptorResult;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        LOGD(KDC_LE_SMART, TAG, "setState() " + mState + " -> " + state);
        switch (state) {
            case KDCConstants.CONNECTION_STATE_NONE:
            case KDCConstants.CONNECTION_STATE_LOST:
            case KDCConstants.CONNECTION_STATE_FAILED:
                mInnerState = InnerState.DISCONNECTED;
                try {
                    mWriteLock.lock();
                    mWriteCond.signalAll();
                } finally {
                    mWriteLock.unlock();
                }

                try {
                    mDelayLock.lock();
                    mDelayCond.signalAll();
                } finally {
                    mDelayLock.unlock();
                }
                break;
            case 2:
                mInnerState = InnerState.CONNECTING;
                break;
            case KDCConstants.CONNECTION_STATE_CONNECTED:
                mInnerState = InnerState.CONNECTED;
                break;
        }

        // Stored before the listener is notified, so getConnectionState already returns the new
        // value.
        mState = state;

        // The listener runs on its own thread, so it never blocks a GATT callback or the caller;
        // one thread delivers quick successive states in order.
        mStateNotifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mStateListenerEx != null) {
                    mStateListenerEx.onConnectionChangedEx(connectedDevice, state);
                }
            }
        });
    }

    /**
     * Return the current connection state.
     */
    @SuppressWarnings("unused")
    private synchronized int getConnectionState() {
        return mState;
    }

    /**
     * Guards posting to the handler. It is false before the thread exists and after the thread has
     * ended following release.
     */
    private boolean isLeHandlerAlive() {
        if (mLeHandler == null || mLeHandlerThread == null || !mLeHandlerThread.isAlive()) {
            return false;
        }

        return true;
    }
}
