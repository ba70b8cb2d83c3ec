package pelvatia.kdc.sdk;

/** Receives the SDK's error codes (KDCConstants.ERROR_*), with the device they concern. */
public interface KDCErrorListener {
    /**
     * device is null when ConnectEx was called with no device.
     */
    void ErrorReceived(KDCDevice<?> device, int errorCode);
}
