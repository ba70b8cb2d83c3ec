package pelvatia.kdc.sdk;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

/**
 * A link to a KDC device (Bluetooth, BLE, USB, service, software decoder). It reports its state
 * and the bytes it receives through the KDCConnectionObserver listeners given at creation.
 */
interface KDCConnection {
    void setService(String name, IBinder service);

    void start();

    boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filter);

    void stopScan();

    boolean connect(KDCDevice device);

    void stop(boolean byUser);

    boolean isConnected();

    boolean isWakeupNeeded();

    boolean isSecureSocket();

    void enableSecureSocket(boolean enable);

    boolean writeCommand(byte[] buffer, long delay) throws IOException, InterruptedException, RemoteException;

    KDCDevice getDevice();

    /**
     * Switches delivery of state changes to the observers on or off.
     */
    void enableConnectionStateListener(boolean enable);

    /**
     * Switches delivery of received bytes to the observers on or off.
     */
    void enableHandleDataListener(boolean enable);

    void setCachedKDCDeviceInfo(KDCDeviceInfo info);

    KDCDeviceInfo getCachedKDCDeviceInfo();

    void release();
}
