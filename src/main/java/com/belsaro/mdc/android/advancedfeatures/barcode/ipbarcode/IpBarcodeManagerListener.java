/*
 * Callback that receives each trimmed line of barcode text read from the local socket.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.ipbarcode;

public interface IpBarcodeManagerListener {
    public void onIpBarcodeData(String data);
}
