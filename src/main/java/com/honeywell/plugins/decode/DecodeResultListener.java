package com.honeywell.plugins.decode;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/** Receives the barcodes decoded from a frame. */
public interface DecodeResultListener extends PluginResultListener {
    /**
     * All barcodes decoded from one frame arrive together in one array.
     */
    void onHSMDecodeResult(HSMDecodeResult[] results);
}
