package pelvatia.kdc.sdk;

/** Receives every record the reader gets (barcode, MSR, NFC, GPS ...), after the typed listeners. */
public interface KDCDataReceivedListener {
    /**
     * Fields the record type doesn't carry stay null or at their defaults, e.g. GetNFCData for a
     * barcode.
     */
    void DataReceived(KDCData kdcData);
}
