package com.belsaro.mdc.android.advancedfeatures.nfc;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One NDEF record of a tag: TNF, record type (e.g. "T" text, "U" uri) and its data as text.
 */
public class NfcDataRecord extends JSONModel {

    /**
     * tnf is the NDEF type name format of the record as read.
     */
    private int tnf;
    private String type;
    private String data;

    public NfcDataRecord(int tnf, String type, String data) {
        this.tnf = tnf;
        this.type = type;
        this.data = data;
    }

    /**
     * Only the data is read back; the controller joins it into the field value.
     */
    public String getData() {
        return data;
    }
}
