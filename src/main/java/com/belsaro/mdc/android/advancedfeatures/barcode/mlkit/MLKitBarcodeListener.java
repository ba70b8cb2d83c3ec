/*
 * Callback through which the scanning processor hands on the ML Kit barcodes it decodes.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

public interface MLKitBarcodeListener {

    public void onBarcodes(List<Barcode> barcodes);
}
