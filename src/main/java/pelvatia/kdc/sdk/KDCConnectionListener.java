package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * <p>Used to listen that the {@link KDCConnectionService} has been connected or disconnected.</p>
 * <p>If the KDC has connected, {@link #ConnectionChanged(BluetoothDevice, int)} is received.</p>
 * <p>the state value is as follows.</p>
 * <p>{@link KDCConnection.ConnectionState#CONNECTING}</p>
 * <p>{@link KDCConnection.ConnectionState#CONNECTED}</p>
 * <p>{@link KDCConnection.ConnectionState#DISCONNECTING}</p>
 * <p>{@link KDCConnection.ConnectionState#DISCONNECTED}</p>
 * <p>Since only one KDC can connect from one connection service,<br>
 * The {@link KDCConnectionService.KDCDeviceList#getSelectedDevice()} can get the current connected KDC.</p>
 * <p>
 * <b>This is a registion interface to be notified of KDC connections.</b>
 * <p>When the consumer connects to or disconnect from the connection service,
 * <p>{@link KDCConnection.ConnectionState} informs the state of KDC element.
 *
 * @see KDCConnectionListenerEx
 */
public interface KDCConnectionListener {
    /**
     * <b>This is callback to receive, if you are registered KDC connection listener.</b>
     * <p>When the consumer connects to or disconnect from the connection service,
     * @param device It is a BluetoothDevice object related with connection.
     * @param state {@link KDCConnection.ConnectionState}
     */
    void ConnectionChanged(BluetoothDevice device, int state);
}
