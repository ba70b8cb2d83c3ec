package com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.component;

import android.os.Message;

import pelvatia.kdc.sdk.KDCData;

/**
 * This listener define the routine that will be use when receive a barcode from the Kdc
 *
 */
public interface KdcComponentBarcodeDataReceivedListener {
    /**
     * Receives the decoded data together with the Android Message it arrived in.
     */
    void onBarcodeDataReceived(KDCData data, Message message);
}
