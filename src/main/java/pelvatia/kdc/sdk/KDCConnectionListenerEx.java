package pelvatia.kdc.sdk;

/**
 * This is a registion interface to be notified of KDC connections.
 * <p><i>Used to listen that the {@link KDCConnectionService} has been connected or disconnected.</i></p>
 * <p> If the KDC has connected, {@link #ConnectionChangedEx(KDCDevice, int)} is received.
 * <p> the state value is as follows.
 * <li>{@link ConnectionState#CONNECTING}
 * <li>{@link ConnectionState#CONNECTED}
 * <li>{@link ConnectionState#DISCONNECTING}
 * <li>{@link ConnectionState#DISCONNECTED}
 *
 * <p>Since only one KDC can connect from one connection service,
 * the {@link KDCConnectionService.KDCDeviceList#getSelectedDevice()} can get the current connected KDC.
 */
public interface KDCConnectionListenerEx {
    /**
     * This is callback to receive, if you are registered KDC connection listener.
     * <p> When the consumer connects to or disconnect from the connection service,
     * @param device It is a KDCDevice object connected from the connection service.
     * @param state {@link ConnectionState}
     */
    void ConnectionChangedEx(KDCDevice<?> device, int state);
}
