package com.belsaro.mdc.android.advancedfeatures.nfc;

import com.belsaro.android.lib.model.JSONModel;

import java.util.ArrayList;

/**
 * An NFC tag read by FrmMdcApp: the tag id (hex) and its NDEF records. It travels as JSON (Gson) to the question
 * script (q_nfcdata_) and back to FrmMdcAppController, which joins the records' data into the field value.
 */
public class NfcData extends JSONModel {

    /**
     * Empty, not null, until a tag id is set.
     */
    private String tagId = "";
    private ArrayList<NfcDataRecord> datalist = new ArrayList<>();

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public ArrayList<NfcDataRecord> getDatalist() {
        // Gson writes null into the field when the JSON has null for it; this getter never returns
        // null.
        if (datalist == null) {
            datalist = new ArrayList<>();
        }
        return datalist;
    }
}
