/*
 * A single-method callback that receives one KDCData object per delivery.
 */
package pelvatia.kdc.sdk;

public interface KDCBarcodeDataReceivedListener
{
	void BarcodeDataReceived(KDCData kdcData);
}
