/*
 * Opens an RFCOMM socket to a KDC reader's Bluetooth device and moves bytes both ways. connect()
 * blocks its caller while the socket opens, then starts a daemon read thread; writeCommand()
 * writes on the caller's thread. The socket, streams and connected flag are volatile because both
 * threads use them. closeSocket() nulls them before closing, so either side stops at its next
 * check. Scanning, service binding and secure-socket switching do nothing here.
 */
package pelvatia.kdc.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth classic link to a KDC reader over RFCOMM (serial port profile). connect() opens the
 * socket on the calling thread and reports 2 (connecting), then 3 (connected) or 5 (failed);
 * a read thread hands the bytes received to the data listener and reports 4 when the link drops.
 */
class KDCBtConnection implements KDCConnection {
    private static final String TAG = "KDCBtConnection";
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final KDCConnectionObserver.ConnectionStateListenerEx stateListenerEx;
    private final KDCConnectionObserver.HandleDataListener dataListener;
    private final KDCConnectionObserver.ErrorListener errorListener;

    private volatile BluetoothSocket socket;
    private volatile InputStream input;
    private volatile OutputStream output;
    /**
     * Set only once the socket and both streams are in place; stop() clears it before closing,
     * which is how readLoop tells a requested stop from a dropped link.
     */
    private volatile boolean connected;
    private volatile boolean stopByUser;
    private KDCDevice connectedDevice;
    private KDCDeviceInfo cachedInfo;
    private boolean stateListenerEnabled = true;
    private boolean dataListenerEnabled = true;
    private Thread readThread;

    KDCBtConnection(KDCConnectionObserver.ConnectionStateListenerEx stateListenerEx,
                    KDCConnectionObserver.HandleDataListener dataListener,
                    KDCConnectionObserver.ErrorListener errorListener) {
        this.stateListenerEx = stateListenerEx;
        this.dataListener = dataListener;
        this.errorListener = errorListener;
    }

    /**
     * Each report carries connectedDevice, which connect() sets before its first report; disabling
     * the listener silences states but not error callbacks.
     */
    private void setState(int state) {
        if (stateListenerEnabled && stateListenerEx != null) {
            stateListenerEx.onConnectionChangedEx(connectedDevice, state);
        }
    }

    @Override
    public void setService(String name, IBinder service) {
    }

    @Override
    public void start() {
    }

    @Override
    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filter) {
        return false;
    }

    @Override
    public void stopScan() {
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean connect(KDCDevice device) {
        // Null or a non-Bluetooth device returns false with no state or error report at all.
        if (device == null || !(device.GetDevice() instanceof BluetoothDevice)) return false;
        connectedDevice = device;
        stopByUser = false;
        BluetoothDevice btDevice = (BluetoothDevice) device.GetDevice();
        setState(2);
        try {
            try {
                // A SecurityException while cancelling discovery is ignored, so a missing scan
                // permission doesn't stop the connect attempt.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) adapter.cancelDiscovery();
            } catch (SecurityException e) {
                // scanning permission not granted: discovery isn't running for us anyway
            }
            BluetoothSocket s = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails; on failure the catch closes, reports
            // ERROR_CONNECTION_FAILED, then state 5, and returns false.
            s.connect();
            socket = s;
            input = s.getInputStream();
            output = s.getOutputStream();
            connected = true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "connect failed: " + e.getMessage());
            closeSocket();
            if (errorListener != null) errorListener.onError(device, KDCConstants.ERROR_CONNECTION_FAILED);
            setState(KDCConstants.CONNECTION_STATE_FAILED);
            return false;
        }
        // Started only after connected is true, or the loop would exit at once; as a daemon it
        // doesn't keep the process alive.
        readThread = new Thread(this::readLoop, "KDCBtRead");
        readThread.setDaemon(true);
        readThread.start();
        // State 3 comes after the thread starts, so data may reach the data listener before the
        // state listener hears of the link.
        setState(KDCConstants.CONNECTION_STATE_CONNECTED);
        return true;
    }

    private void readLoop() {
        byte[] buf = new byte[1024];
        while (connected) {
            InputStream in = input;
            if (in == null) break;
            int n;
            try {
                // Blocks until bytes arrive; closing the socket from stop() ends the wait with an
                // exception, treated like end of stream.
                n = in.read(buf);
            } catch (IOException e) {
                n = -1;
            }
            if (n < 0) break;
            if (n > 0 && dataListenerEnabled && dataListener != null) {
                // Each callback gets a fresh array of exactly n bytes, e.g. 37 read give a 37-byte
                // chunk, because buf is reused by the next read.
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                dataListener.onHandleReceivedData(chunk, n);
            }
        }
        // connected still true means the stream ended on its own, since stop() clears it first;
        // only then are ERROR_CONNECTION_LOST and state 4 reported.
        boolean lost = connected && !stopByUser;
        connected = false;
        closeSocket();
        if (lost) {
            if (errorListener != null) errorListener.onError(connectedDevice, KDCConstants.ERROR_CONNECTION_LOST);
            setState(KDCConstants.CONNECTION_STATE_LOST);
        }
    }

    @Override
    public void stop(boolean byUser) {
        // Set for either argument, so the read thread woken by the close never reports; this
        // method reports 0 if byUser, else 4, and nothing if no link was open.
        stopByUser = true;
        boolean was = connected;
        connected = false;
        closeSocket();
        if (was) setState(byUser ? 0 : 4);
    }

    private void closeSocket() {
        BluetoothSocket s = socket;
        socket = null;
        input = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isWakeupNeeded() {
        return false;
    }

    @Override
    public boolean isSecureSocket() {
        return true;
    }

    @Override
    public void enableSecureSocket(boolean enable) {
    }

    @Override
    public boolean writeCommand(byte[] buffer, long delay) throws IOException, InterruptedException {
        OutputStream out = output;
        if (!connected || out == null) return false;
        // The delay is slept on the caller's thread before writing; false means no open link,
        // while write failures surface as IOException.
        if (delay > 0) Thread.sleep(delay);
        out.write(buffer);
        out.flush();
        return true;
    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    @Override
    public void enableConnectionStateListener(boolean enable) {
        stateListenerEnabled = enable;
    }

    @Override
    public void enableHandleDataListener(boolean enable) {
        dataListenerEnabled = enable;
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo info) {
        cachedInfo = info;
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return cachedInfo;
    }

    @Override
    public void release() {
        stop(true);
    }
}
