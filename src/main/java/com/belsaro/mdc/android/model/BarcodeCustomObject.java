package com.belsaro.mdc.android.model;

import java.io.Serializable;

/**
 * One barcode read from a file (JSMUtil.getQrCodeFromFile): scripts get a JSON list of these, {"value": "..."} each.
 */
public class BarcodeCustomObject implements Serializable {

    /**
     * The field name is the JSON key scripts read.
     */
    private String value;

    public BarcodeCustomObject(String value) {
        this.value = value;
    }
}
