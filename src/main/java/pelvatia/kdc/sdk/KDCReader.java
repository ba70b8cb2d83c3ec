/*
 * Drives one KDC connection at a time. ConnectEx picks a connection class and an agent from the
 * device's type and sub type, then starts the link. It blocks on a latch until one of three things
 * happens: the CONNECTED callback has read the serial number and model on a single-thread
 * executor, the link fails, or 15 s pass. Bytes from the connection go through
 * onHandleReceivedData to the agent, which parses them and calls back onDeviceDataReceived, where
 * each record is routed to its listener. The connection, agent, device info, ready flag and latch
 * are volatile fields shared by the caller's thread, the connection's callbacks and that executor.
 */
package pelvatia.kdc.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.honeywell.barcode.DecodeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pelvatia.kdc.sdk.KDCConstants.DataDelimiter;
import pelvatia.kdc.sdk.KDCConstants.RecordDelimiter;
import pelvatia.kdc.sdk.KDCConstants.Symbology;
import pelvatia.kdc.sdk.KDCConstants.UHFPowerLevel;

/**
 * The KDC reader: finds devices, connects to one (Bluetooth classic or LE, USB, or the camera
 * software decoder), runs commands on it and hands each record received to the listeners given.
 *
 * A record goes to the listener of its type (barcode, MSR, NFC, GPS); when that one is not set,
 * to the KDCDataReceivedListener. Connection states (KDCConstants.CONNECTION_STATE_*) go to
 * KDCConnectionListener(Ex); errors to KDCErrorListener.
 */
public class KDCReader implements KDCConnectionAgentListener {
    private static final String TAG = "KDCReader";
    static final String VERSION = "3.10.2";

    /**
     * Kinds accepted by GetAvailableDeviceListEx; any other string, or null, gives an empty list.
     */
    public static final String DEVICE_LIST_BONDED_BLUETOOTH = "BondedBluetooth";
    public static final String DEVICE_LIST_ATTACHED_USB = "AttachedUsbDevice";
    public static final String DEVICE_LIST_SOFTWARE_DECODER = "SoftwareDecoder";

    /**
     * Upper bound on how long ConnectEx blocks for the link and the setup questions together;
     * after it, ConnectEx returns whatever ready holds at that moment.
     */
    private static final long DEVICE_INFO_TIMEOUT_MS = 15000;
    /**
     * Wait time set on the serial number and model features commands sent to hardware readers
     * during setup.
     */
    private static final long COMMAND_WAIT_MS = 2000;

    private KDCConnectionListener connectionListener;
    private KDCConnectionListenerEx connectionListenerEx;
    private KDCDataReceivedListener dataListener;
    private KDCBarcodeDataReceivedListener barcodeListener;
    private KDCGPSDataReceivedListener gpsListener;
    private KDCMSRDataReceivedListener msrListener;
    private KDCNFCDataReceivedListener nfcListener;
    private KPOSDataReceivedListener posListener;
    private KDCErrorListener errorListener;

    private Context context;
    private Context swDecoderContext;
    /**
     * The same object is passed to every agent initialize call; the Enable/Set methods below only
     * change its fields.
     */
    private final KDCSyncOptions syncOptions = new KDCSyncOptions();
    private final KDCSWDecoderActivationManager activationManager = new KDCSWDecoderActivationManager();

    /**
     * Methods read these into a local before testing and using them, so a concurrent cleanUp can't
     * null a field between the check and the call.
     */
    private volatile KDCConnection connection;
    private volatile KDCConnectionAgent agent;
    private volatile KDCDevice<?> connectedDevice;
    private volatile KDCDeviceInfo deviceInfo;
    /**
     * Set true only by the setup task after the device info is read; ConnectEx returns it.
     */
    private volatile boolean ready;
    /**
     * Counted down by whichever comes first: setup finishing, a lost, failed or none state, a
     * connect refused at once, or cleanUp. Extra count downs on a latch already at zero have no
     * effect.
     */
    private volatile CountDownLatch connectLatch;
    /**
     * One thread, so setup tasks from successive connections run one after another, never in
     * parallel.
     */
    private final ExecutorService setupExecutor = Executors.newSingleThreadExecutor();

    private boolean usbAutoReconnect;
    private KDCUsbBroadcastReceiver usbReceiver;
    private KDCLeSmartConnection scanConnection;
    /**
     * Kept across connections; the setup task sends it to each UHF reader that connects.
     */
    private volatile UHFPowerLevel uhfPowerLevel;

    public KDCReader() {
    }

    /**
     * Sets only these typed listeners; the POS, error and Ex connection listeners stay null until
     * set.
     */
    public KDCReader(KDCConnectionListener connectionListener, KDCDataReceivedListener dataListener,
                     KDCBarcodeDataReceivedListener barcodeListener, KDCGPSDataReceivedListener gpsListener,
                     KDCMSRDataReceivedListener msrListener, KDCNFCDataReceivedListener nfcListener,
                     boolean unused) {
        this.connectionListener = connectionListener;
        this.dataListener = dataListener;
        this.barcodeListener = barcodeListener;
        this.gpsListener = gpsListener;
        this.msrListener = msrListener;
        this.nfcListener = nfcListener;
    }

    // ---------------------------------------------------------------- static helpers

    public static String GetKDCReaderVersion() {
        return VERSION;
    }

    /**
     * Null, or a value without a case, gives the empty string.
     */
    public static String GetDataDelimiter(DataDelimiter delimiter) {
        if (delimiter == null) return "";
        switch (delimiter) {
            case TAB: return "\t";
            case SPACE: return " ";
            case COMMA: return ",";
            case SEMICOLON: return ";";
            default: return "";
        }
    }

    /**
     * CRnLF gives the two characters CR then LF; null gives the empty string.
     */
    public static String GetRecordDelimiter(RecordDelimiter delimiter) {
        if (delimiter == null) return "";
        switch (delimiter) {
            case LF: return "\n";
            case CR: return "\r";
            case TAB: return "\t";
            case CRnLF: return "\r\n";
            default: return "";
        }
    }

    // ---------------------------------------------------------------- settings

    public void SetContext(Context context) {
        // An agent already running also receives the new context.
        this.context = context;
        KDCConnectionAgent a = agent;
        if (a != null) a.setContext(context);
    }

    /**
     * Preferred over the general context for the decoder's licence check, listing and connection;
     * when null, the general context is used.
     */
    public void SetSoftwareDecoderContext(Context context) {
        this.swDecoderContext = context;
    }

    public void SetKDCErrorListener(KDCErrorListener listener) {
        this.errorListener = listener;
    }

    public void SetKDCConnectionListenerEx(KDCConnectionListenerEx listener) {
        this.connectionListenerEx = listener;
    }

    public void EnableAttachType(boolean enable) {
        syncOptions.attachType = enable;
    }

    public void EnableAttachSerialNumber(boolean enable) {
        syncOptions.attachSerialNumber = enable;
    }

    public void EnableAttachTimestamp(boolean enable) {
        syncOptions.attachTimestamp = enable;
    }

    public void EnableAttachLocation(boolean enable) {
        syncOptions.attachLocation = enable;
    }

    public void SetDataDelimiter(DataDelimiter delimiter) {
        // Null is ignored, so the previous delimiter stays in effect.
        if (delimiter != null) syncOptions.dataDelimiter = delimiter;
    }

    public void SetRecordDelimiter(RecordDelimiter delimiter) {
        if (delimiter != null) syncOptions.recordDelimiter = delimiter;
    }

    /** Sets the UHF reader's power (sent now if connected, kept for the next connection). */
    public boolean SetUHFPowerLevel(UHFPowerLevel level) {
        // Null is rejected before being stored.
        if (level == null) return false;
        uhfPowerLevel = level;
        // The level is kept even when this returns false, so a UHF reader connected later still
        // gets it from the setup task. When nothing is connected, the info is unknown, or the
        // model isn't UHF, nothing is sent.
        if (!IsConnected() || deviceInfo == null || !deviceInfo.IsUHF()) return false;
        // The level travels as its enum ordinal in decimal; the third constant, for example, is
        // sent as "2".
        return exec(new KDCCommand(KDCCommands.SET_UHF_POWER_LEVEL, String.valueOf(level.ordinal()))).getStatus();
    }

    /** Watches USB attach/detach and reconnects to a KDC that is plugged in again. */
    public void EnableUsbAutoReconnect(Context context, boolean enable) {
        // The flag is stored before the context check. A null context therefore still switches
        // reconnection on or off for an already registered receiver, without registering or
        // removing one.
        usbAutoReconnect = enable;
        if (context == null) return;
        // The application context is used when there is one, for both registering and
        // unregistering, so the two calls match.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // Enabling twice doesn't register a second receiver; disabling when none is registered
            // does nothing.
            if (enable && usbReceiver == null) {
                usbReceiver = new KDCUsbBroadcastReceiver(this);
                IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                app.registerReceiver(usbReceiver, filter);
            } else if (!enable && usbReceiver != null) {
                app.unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }
        } catch (RuntimeException e) {
            // Registration errors are only logged; the flag stays set.
            Log.w(TAG, "USB receiver: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- devices

    /**
     * Devices of one kind: "BondedBluetooth" (paired Bluetooth devices), "AttachedUsbDevice"
     * (KDC readers plugged in by USB), "SoftwareDecoder" (the camera decoder, only once its
     * licence is activated).
     */
    @SuppressLint("MissingPermission")
    public ArrayList<KDCDevice<?>> GetAvailableDeviceListEx(String kind) {
        ArrayList<KDCDevice<?>> list = new ArrayList<>();
        if (DEVICE_LIST_BONDED_BLUETOOTH.equals(kind)) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
                    for (BluetoothDevice d : adapter.getBondedDevices()) {
                        // Devices reporting LE-only type are listed as SMART and take the LE
                        // connection in ConnectEx; classic and dual-mode devices are listed as
                        // SPP.
                        String subType = d.getType() == BluetoothDevice.DEVICE_TYPE_LE ? "SMART" : "SPP";
                        list.add(new KDCDevice<>(KDCDevice.TYPE_BLUETOOTH, subType, d));
                    }
                }
            } catch (SecurityException e) {
                // On a permission error, the list built so far (possibly empty) is returned.
                Log.w(TAG, "Bluetooth permission missing: " + e.getMessage());
            }
        } else if (DEVICE_LIST_ATTACHED_USB.equals(kind)) {
            Context ctx = context;
            // Needs SetContext first; without a context, no USB devices are listed.
            UsbManager manager = ctx == null ? null : (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
            if (manager != null && manager.getDeviceList() != null) {
                for (UsbDevice d : manager.getDeviceList().values()) {
                    // Only devices that KDCUsbConnection accepts are listed, each with sub type
                    // CDC.
                    if (KDCUsbConnection.isSupportedDevice(d)) list.add(new KDCDevice<>(KDCDevice.TYPE_USB, "CDC", d));
                }
            }
        } else if (DEVICE_LIST_SOFTWARE_DECODER.equals(kind)) {
            Context ctx = swDecoderContext != null ? swDecoderContext : context;
            if (ctx != null && IsSoftwareDecoderActivated(ctx)) {
                // At most one decoder entry, and only while its licence is active.
                list.add(new KDCDevice<>(KDCDevice.TYPE_SOFTWARE, "DECODER", new SoftwareDevice()));
            }
        }
        return list;
    }

    /** Scans for KDC readers over Bluetooth LE; found devices go to the listener. */
    public boolean StartScan(final KDCScanResultListener listener) {
        Context ctx = context;
        // Without a context or a listener, nothing starts and the listener isn't called.
        if (ctx == null || listener == null) return false;
        // Any previous scan is stopped and released first, so only one scanner exists at a time.
        StopScan();
        scanConnection = new KDCLeSmartConnection(ctx, null, null, new KDCConnectionObserver.ScanListener() {
            @Override
            public void onDeviceScanned(String productName, String address, String mac, BluetoothDevice device, String bluetoothName) {
                // Each scanned device is wrapped as a Bluetooth SMART device; the other scan
                // details are dropped.
                listener.onDeviceScanned(new KDCDevice<>(KDCDevice.TYPE_BLUETOOTH, "SMART", device));
            }

            @Override
            public void onScanFailed(int errCode) {
                listener.onScanFailed(errCode);
            }
        }, null);
        boolean started = scanConnection.startScan(null, null);
        // A scan that won't start is reported through the listener, with ERROR_DEVICE_NOT_FOUND,
        // as well as through the return value.
        if (!started) listener.onScanFailed(KDCConstants.ERROR_DEVICE_NOT_FOUND);
        return started;
    }

    public void StopScan() {
        KDCLeSmartConnection c = scanConnection;
        // The field is cleared before stopping, so a second StopScan finds nothing to stop.
        scanConnection = null;
        if (c != null) {
            c.stopScan();
            c.release();
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects to the device and reads what it is (serial number, model). Returns true once it is
     * ready for use; false (with state 5 and an error to the error listener) when it can't be
     * reached. Call it off the main thread: it waits for the device.
     */
    public boolean ConnectEx(KDCDevice<?> device) {
        // A null device is reported to the error listener with a null device.
        if (device == null) {
            reportError(null, KDCConstants.ERROR_DEVICE_NOT_FOUND);
            return false;
        }
        // Only one link at a time: an existing one is torn down first, and cleanUp releases any
        // thread still waiting on the old latch.
        if (IsConnected()) Disconnect();

        KDCConnection conn;
        KDCConnectionAgent newAgent;
        Context ctx = context;
        KDCConnectionObserver.ConnectionStateListenerEx stateListener = this::onConnectionStateChanged;
        KDCConnectionObserver.HandleDataListener dataHandler = this::onHandleReceivedData;
        KDCConnectionObserver.ErrorListener errListener = this::reportError;

        // Checked in this order: SOFTWARE type, then USB type, then SMART sub type. Anything else,
        // such as an SPP device, takes the classic Bluetooth connection, which is built without a
        // context.
        if (KDCDevice.TYPE_SOFTWARE.equals(device.GetType())) {
            Context swCtx = swDecoderContext != null ? swDecoderContext : ctx;
            // A missing decoder context or licence is reported as ERROR_CONNECTION_FAILED; the USB
            // and LE branches below return false without reporting.
            if (swCtx == null || !IsSoftwareDecoderActivated(swCtx)) {
                Log.w(TAG, "software decoder not activated");
                reportError(device, KDCConstants.ERROR_CONNECTION_FAILED);
                return false;
            }
            conn = new KDCSWDecoderConnection(swCtx, stateListener, dataHandler, errListener);
            newAgent = new KDCConnectionSWDecodeAgent(swCtx);
        } else if (KDCDevice.TYPE_USB.equals(device.GetType())) {
            if (ctx == null) return false;
            conn = new KDCUsbConnection(ctx, stateListener, dataHandler, errListener);
            newAgent = new KDCConnectionDeviceAgent(ctx);
        } else if ("SMART".equals(device.GetSubType())) {
            if (ctx == null) return false;
            conn = new KDCLeSmartConnection(ctx, stateListener, dataHandler, null, errListener);
            newAgent = new KDCConnectionDeviceAgent(ctx);
        } else {
            conn = new KDCBtConnection(stateListener, dataHandler, errListener);
            newAgent = new KDCConnectionDeviceAgent(ctx);
        }

        newAgent.setConnection(conn);
        newAgent.setAgentListener(this);
        // Provisional info built from the device name alone, used until setup replaces it. With no
        // features answer, only the name rule applies, so a name such as "KDC410" counts as 2D and
        // the POS flag is never set.
        deviceInfo = KDCDeviceInfo.fromAnswers("", null, device.GetDeviceName());
        newAgent.initialize(deviceInfo, syncOptions);
        // Fields are set before connect, so state and data callbacks from the connection find the
        // new connection and agent.
        connection = conn;
        agent = newAgent;
        connectedDevice = device;
        ready = false;
        // A fresh latch for each attempt; cleanUp and the state handler count down whichever latch
        // is current.
        CountDownLatch latch = new CountDownLatch(1);
        connectLatch = latch;

        // When connect refuses at once, the latch is released and the fields reset.
        // connectedDevice keeps the device, but GetConnectedDeviceEx hides it because IsConnected
        // is false.
        if (!conn.connect(device)) {
            latch.countDown();
            cleanUp();
            return false;
        }
        try {
            // Returns after setup, a failure state, cleanUp or the timeout; a timeout returns
            // false even if setup finishes later.
            latch.await(DEVICE_INFO_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt status is restored for the caller, and the current ready value is
            // returned.
            Thread.currentThread().interrupt();
        }
        return ready;
    }

    public void Disconnect() {
        KDCConnection conn = connection;
        if (conn != null) {
            conn.stop(true);
            conn.release();
        }
        // cleanUp also wakes a ConnectEx still waiting, which then returns false.
        cleanUp();
    }

    /**
     * Shared teardown for Disconnect and a refused connect; connectedDevice is left as it was.
     */
    private void cleanUp() {
        KDCConnectionAgent a = agent;
        if (a != null) a.dispose();
        agent = null;
        connection = null;
        ready = false;
        CountDownLatch latch = connectLatch;
        if (latch != null) latch.countDown();
    }

    public boolean IsConnected() {
        KDCConnection conn = connection;
        // After cleanUp this is false, because the connection field is null.
        return conn != null && conn.isConnected();
    }

    public KDCDevice<?> GetConnectedDeviceEx() {
        return IsConnected() ? connectedDevice : null;
    }

    KDCConnection getConnection() {
        return connection;
    }

    /** USB attached (true) or detached (false): reconnects to the attached reader if asked to. */
    void handleUsbStatusChanged(boolean attached) {
        // Acts only on attach events, only while auto reconnect is on, and only when nothing is
        // connected.
        if (!attached || !usbAutoReconnect || IsConnected()) return;
        final ArrayList<KDCDevice<?>> usb = GetAvailableDeviceListEx(DEVICE_LIST_ATTACHED_USB);
        if (!usb.isEmpty()) {
            // ConnectEx blocks for up to 15 s, so it runs on a new thread rather than the calling
            // one; the first USB reader listed is the one chosen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectEx(usb.get(0));
                }
            }).start();
        }
    }

    private void onHandleReceivedData(byte[] data, int length) {
        KDCConnectionAgent a = agent;
        if (a == null) return;
        KDCDeviceInfo info = deviceInfo;
        // The parser depends on the device info: POS models get the POS parser, others the KDC
        // parser. The provisional name-based info never carries the POS flag, so POS parsing
        // starts only after setup.
        if (info != null && info.IsPOS()) a.handleReceivedPOSData(data, length);
        else a.handleReceivedKDCData(data, length);
    }

    private void onConnectionStateChanged(final KDCDevice device, final int state) {
        if (state == KDCConstants.CONNECTION_STATE_CONNECTED) {
            // The device is asked what it is on another thread: its answers arrive on the
            // connection's own thread, which may be the one calling here.
            setupExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Sends the setup commands and waits for their replies; readDeviceInfo
                    // replaces deviceInfo and re-initializes the agent with it.
                    readDeviceInfo(device);
                    KDCDeviceInfo info = deviceInfo;
                    UHFPowerLevel level = uhfPowerLevel;
                    // The stored level is resent to every UHF reader that connects; the result of
                    // that command is not checked.
                    if (level != null && info != null && info.IsUHF()) {
                        exec(new KDCCommand(KDCCommands.SET_UHF_POWER_LEVEL, String.valueOf(level.ordinal())));
                    }
                    // ready is set before listeners hear CONNECTED, and the latch is released
                    // last, so ConnectEx returns only after the listeners have run.
                    ready = true;
                    notifyState(device, state);
                    CountDownLatch latch = connectLatch;
                    if (latch != null) latch.countDown();
                }
            });
            // CONNECTED is reported only from the setup task, so listeners see it once the device
            // is identified.
            return;
        }
        // These states release a waiting ConnectEx, which then returns false; any other state only
        // goes to the listeners.
        if (state == KDCConstants.CONNECTION_STATE_LOST || state == KDCConstants.CONNECTION_STATE_FAILED
                || state == KDCConstants.CONNECTION_STATE_NONE) {
            ready = false;
            CountDownLatch latch = connectLatch;
            if (latch != null) latch.countDown();
        }
        notifyState(device, state);
    }

    private void readDeviceInfo(KDCDevice device) {
        KDCConnection conn = connection;
        // The decoder is asked only for its serial number, with no wait time set. Its features are
        // fixed as "KDC8#1", which parses to model "KDC8" with only the 2D flag.
        if (conn instanceof KDCSWDecoderConnection) {
            KDCCommandResult serial = exec(new KDCCommand(KDCCommands.GET_SERIAL_NUMBER));
            deviceInfo = KDCDeviceInfo.fromAnswers(serial.getResultString(), "KDC8#1", device == null ? "" : device.GetDeviceName());
        } else {
            KDCCommandResult serial = exec(new KDCCommand(KDCCommands.GET_SERIAL_NUMBER).setWaitTime(COMMAND_WAIT_MS));
            KDCCommandResult model = exec(new KDCCommand(KDCCommands.GET_MODEL_FEATURES).setWaitTime(COMMAND_WAIT_MS));
            // A failed command counts as no answer: an empty serial, and null features, so the
            // model falls back to the device name and the flags to the name rule.
            deviceInfo = KDCDeviceInfo.fromAnswers(serial.getStatus() ? serial.getResultString() : "",
                    model.getStatus() ? model.getResultString() : null,
                    device == null ? "" : device.GetDeviceName());
        }
        // The final info goes to the connection, to the device's KDC name and to the agent, so
        // records received after this use the real feature flags.
        if (conn != null) conn.setCachedKDCDeviceInfo(deviceInfo);
        if (device != null) device.setKdcName(deviceInfo.GetModelName());
        KDCConnectionAgent a = agent;
        if (a != null) a.initialize(deviceInfo, syncOptions);
    }

    @SuppressLint("MissingPermission")
    private void notifyState(KDCDevice device, int state) {
        // The Ex listener is called first, with the KDCDevice. The older listener gets only a
        // BluetoothDevice, which is null for USB and decoder devices.
        KDCConnectionListenerEx ex = connectionListenerEx;
        if (ex != null) ex.ConnectionChangedEx(device, state);
        KDCConnectionListener l = connectionListener;
        if (l != null) {
            BluetoothDevice bt = (device != null && device.GetDevice() instanceof BluetoothDevice) ? (BluetoothDevice) device.GetDevice() : null;
            l.ConnectionChanged(bt, state);
        }
    }

    private void reportError(KDCDevice device, int code) {
        // Every error is logged, even when no listener is set.
        Log.w(TAG, "error " + code);
        KDCErrorListener l = errorListener;
        if (l != null) l.ErrorReceived(device, code);
    }

    private KDCCommandResult exec(KDCCommand cmd) {
        KDCConnectionAgent a = agent;
        // With no agent or no link, a result with status false is returned and nothing is sent;
        // callers take getStatus as the command's success.
        if (a == null || !IsConnected()) {
            KDCCommandResult r = new KDCCommandResult(cmd);
            r.setStatus(false);
            return r;
        }
        return a.execCommand(cmd);
    }

    // ---------------------------------------------------------------- commands

    /** Starts a scan as if the trigger was pressed. */
    public boolean SoftwareTrigger() {
        KDCConnectionAgent a = agent;
        if (a == null || !IsConnected()) return false;
        // Sent without waiting for a reply, so true only means the command was handed to a
        // connected agent.
        a.execCommandNoWait(new KDCCommand(KDCCommands.SET_SOFTWARE_TRIGGER));
        return true;
    }

    public boolean ClearDisplay() {
        return exec(new KDCCommand(KDCCommands.SET_DISPLAY_CLEAR)).getStatus();
    }

    public boolean SetDisplayMessage(String message) {
        if (message == null) return false;
        return exec(new KDCCommand(KDCCommands.SET_DISPLAY_MESSAGE, message)).getStatus();
    }

    public boolean SetDisplayPosition(int left, int top) {
        // Each coordinate is sent as two hex digits from its low byte: left 10 and top 300 give
        // "0A2C".
        return exec(new KDCCommand(KDCCommands.SET_DISPLAY_POSITION,
                String.format(Locale.US, "%02X%02X", left & 0xFF, top & 0xFF))).getStatus();
    }

    public boolean SetSymbology(KDCSymbology symbology) {
        if (symbology == null) return false;
        // The command string is built from the current device info, which may still be the
        // provisional one or null.
        return exec(new KDCCommand(KDCCommands.SET_SYMBOLOGY, symbology.GetCommand(deviceInfo))).getStatus();
    }

    /** Turns on every symbology the connected reader knows. */
    public boolean EnableAllSymbologies() {
        KDCDeviceInfo info = deviceInfo;
        // The mask size follows the model: 8 bytes for 2D readers, and 4 otherwise or when no info
        // is known.
        KDCSymbology sym = new KDCSymbology(info != null && info.IsModel2D() ? new byte[8] : new byte[4]);
        sym.Initialize(info, null);
        for (Symbology s : sym.GetAvailableSymbologies()) sym.Enable(s, true);
        return SetSymbology(sym);
    }

    // ---------------------------------------------------------------- software decoder licence

    /** True when the camera decoder's licence was activated on this device. */
    public boolean IsSoftwareDecoderActivated(Context context) {
        if (context == null) return false;
        // Both the SDK's own activation record and the decoder library's licence must be active.
        return activationManager.isPelvatiaCodeActivated(context) && DecodeManager.getInstance(context).isActivated();
    }

    public void SetSoftwareDecoderActivationPeriod(Context context, int days) {
        activationManager.setActivationPeriod(context, days);
    }

    /**
     * Activates the camera decoder with the key sold for it: the activation server checks the key
     * for this device and returns the decoder's licence, which the decoder then activates with.
     * Result code 0 = activated; otherwise the server's code (or -1 when it can't be reached) and
     * its message.
     */
    public KDCSWDecoderActivationResult ActivateSoftwareDecoder(Context context, String activationKey) {
        KDCSWDecoderActivationResult result = new KDCSWDecoderActivationResult();
        // A missing context or a blank key is answered here with ACTIVATION_INVALID_CODE, without
        // contacting the server.
        if (context == null || activationKey == null || activationKey.trim().isEmpty()) {
            result.setResultCode(KDCSWDecoderActivationManager.ResultCode.ACTIVATION_INVALID_CODE);
            result.setResultMessage("No activation key");
            return result;
        }
        DecodeManager decoder = DecodeManager.getInstance(context);
        // The id the decoder derives for this device and package is sent with the key and returned
        // in the result.
        String deviceId = decoder.getDeviceID(context, context.getPackageName());
        result.setDeviceId(deviceId);
        HashMap<String, Object> answer;
        try {
            answer = activationManager.activate(context, activationKey.trim(), deviceId);
        } catch (Exception e) {
            Log.w(TAG, "activation request failed: " + e.getMessage());
            // Any failure of the request gives code -1.
            result.setResultCode(-1);
            result.setResultMessage("Activation server not reachable");
            return result;
        }
        Object yes = answer.get(KDCSWDecoderActivationManager.Key.JSON_YES_NO);
        Object code = answer.get(KDCSWDecoderActivationManager.Key.JSON_RESULT_CODE);
        Object message = answer.get(KDCSWDecoderActivationManager.Key.JSON_RESULT_MESSAGE);
        Object licence = answer.get(KDCSWDecoderActivationManager.Key.JSON_REFERENCE_KEY);
        // Accepted only with a true yes flag, an Integer code equal to ACTIVATION_SUCCESS and a
        // licence present. A success code without a licence, for example, is refused with that
        // code.
        boolean accepted = Boolean.TRUE.equals(yes) && code instanceof Integer
                && (Integer) code == KDCSWDecoderActivationManager.ResultCode.ACTIVATION_SUCCESS && licence != null;
        if (!accepted) {
            result.setResultCode(code instanceof Integer ? (Integer) code : -1);
            result.setResultMessage(message != null ? message.toString() : "Activation refused");
            // A refusal records the activation as off, stamped with the current time.
            activationManager.setPelvatiaCodeActivationStatus(context, false, new Date());
            return result;
        }
        int decoderResult = decoder.activate(licence.toString());
        // The decoder must both accept the licence and report itself activated; otherwise its own
        // code and last error text are returned.
        if (decoderResult != DecodeManager.ACTIVATION_SUCCESS || !decoder.isActivated()) {
            result.setResultCode(decoderResult);
            result.setResultMessage(decoder.GetLastLMErrorString());
            activationManager.setPelvatiaCodeActivationStatus(context, false, new Date());
            return result;
        }
        // The key and the licence are stored only after both steps succeed, then the status is set
        // on.
        activationManager.setPelvatiaCode(context, activationKey.trim());
        activationManager.setHoneywellCode(context, licence.toString());
        activationManager.setPelvatiaCodeActivationStatus(context, true, new Date());
        result.setResultCode(0);
        result.setResultMessage(message != null ? message.toString() : "");
        return result;
    }

    // ---------------------------------------------------------------- agent listener

    @Override
    public void onDeviceDataReceived(KDCData data) {
        if (data == null) return;
        // A record goes only to its typed listener; when that listener is null, it falls through
        // to the general listener. UHF lists share the NFC listener.
        switch (data.GetDataType()) {
            case BARCODE:
                if (barcodeListener != null) { barcodeListener.BarcodeDataReceived(data); return; }
                break;
            case MSR:
                if (msrListener != null) { msrListener.MSRDataReceived(data); return; }
                break;
            case NFC:
            case UHF_LIST:
                if (nfcListener != null) { nfcListener.NFCDataReceived(data); return; }
                break;
            case GPS:
                if (gpsListener != null) { gpsListener.GPSDataReceived(data); return; }
                break;
            // Types without a case always go to the general listener.
            default:
                break;
        }
        if (dataListener != null) dataListener.DataReceived(data);
    }

    @Override
    public void onDeviceDataReceived(KPOSData data) {
        // POS records go only to their own listener; when it is null they are dropped.
        if (posListener != null) posListener.POSDataReceived(data);
    }

    @Override
    public void onSWDecoderDataReceived(KDCData data) {
        // Decoder results follow the same routing as hardware records.
        onDeviceDataReceived(data);
    }

    @Override
    public void onNoBarcodeDataReceived() {
        // A scan that decoded nothing only reaches the debug log; no listener is told.
        Log.d(TAG, "scan without barcode");
    }

    @Override
    public boolean isDecryptRequired() {
        return false;
    }

    @Override
    public byte[] requestDecryptKey() {
        return null;
    }
}
