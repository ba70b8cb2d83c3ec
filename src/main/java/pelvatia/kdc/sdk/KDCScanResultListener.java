package pelvatia.kdc.sdk;

/**
 * Receives the results of a device scan.
 */
public interface KDCScanResultListener {
    /**
     * Called when a device has been found by the scan.
     * @param kdc the device that was found
     */
    void onDeviceScanned(KDCDevice kdc);

    /**
     * Called when the scan fails.
     * @param failureReason the reason code of the failure
     */
    void onScanFailed(int failureReason);
}
