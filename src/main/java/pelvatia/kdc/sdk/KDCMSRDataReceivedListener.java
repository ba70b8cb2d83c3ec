/*
 * Callback interface with one method that receives magnetic-stripe data as KDCData.
 */
package pelvatia.kdc.sdk;

public interface KDCMSRDataReceivedListener {
    void MSRDataReceived(KDCData kdcData);
}
