/*
 * Callback interface with one method that receives NFC data as KDCData.
 */
package pelvatia.kdc.sdk;

public interface KDCNFCDataReceivedListener {
    void NFCDataReceived(KDCData kdcData);
}
