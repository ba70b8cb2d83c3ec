/*
 * One-method callback through which a KPOSData value is delivered to its implementer.
 */
package pelvatia.kdc.sdk;

public interface KPOSDataReceivedListener {
    public void POSDataReceived(KPOSData posData);
}
