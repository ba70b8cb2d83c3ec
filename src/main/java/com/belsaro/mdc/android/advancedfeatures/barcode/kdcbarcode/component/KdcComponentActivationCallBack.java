package com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.component;

/** 
 * When a Kdc is activated this KdcComponentActivationCallBack return the result
 * 
 * true > if well activated, false otherwise
 *
 */
public interface KdcComponentActivationCallBack {
    /**
     * Receives true only when the activation succeeded, false in every other case.
     */
    void onActivationResult(boolean result);
}
