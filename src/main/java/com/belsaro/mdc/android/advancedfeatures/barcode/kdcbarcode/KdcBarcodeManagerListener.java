/*
 * Callbacks through which the manager reports connection changes, scanned data and
 * software-decoder readiness to one client.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode;

import pelvatia.kdc.sdk.KDCData;

public interface KdcBarcodeManagerListener {
    void onKdcConnected();
    void onKdcDisconnected();
    void onKdcData(String data);
    void onKdcData(KDCData data);
    void onKdcSwDecoderReady();
}
