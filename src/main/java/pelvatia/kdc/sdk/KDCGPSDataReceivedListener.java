/*
 * Callback interface with one method that receives GPS data as KDCData.
 */
package pelvatia.kdc.sdk;

public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData kdcData);
}
