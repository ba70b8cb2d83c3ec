/*
 * Describes one acquisition field of a table for scripts: its code, order, type, label, limits and
 * the extra inputs it requires or allows, copied one way from a TabGenAcq. getScript provides
 * TGA_TYPE constants that scripts can use for the type codes.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.TabGenAcq;

public class JSTabGenAcq extends AJSModel {

    public int idgracq = 0;
    public int idacq = 0;
    public String code = "";
    public int showOrder = 0;
    /**
     * Holds getTipo(); the TGA_TYPE table in getScript names the codes 1 to 7.
     */
    public int type = 0;
    public String descr = "";
    public boolean isReadOnly = false;
    public double minValue = 0.0d;
    public double maxValue = 0.0d;
    public int minChars = 0;
    public int maxChars = 0;
    public int maxPhotoCount = 0;
    public boolean isMandatory = false;
    public boolean isMapAddressMandatory = false;
    public boolean isMapAddressOptional = false;
    public boolean isBarcodeMandatory = false;
    public boolean isBarcodeOptional = false;
    public boolean isQuantity = false;
    public boolean isKdcComponentBarcodeAcquireMandatory = false;
    public boolean isKdcComponentBarcodeAcquireOptional = false;
    public String lookupTableName = "";
    public int lookupFieldIndex = 0;
    public int lookupFieldOrder = 0;

    public JSTabGenAcq() {
    }

    public JSTabGenAcq(TabGenAcq tabGenAcq) {
        idgracq = tabGenAcq.getIdgracq();
        idacq = tabGenAcq.getIdacq();
        // code is taken from getCustom5.
        code = tabGenAcq.getCustom5();
        showOrder = tabGenAcq.getAcqorder();
        type = tabGenAcq.getTipo();
        descr = tabGenAcq.getDescrizione();
        minValue = tabGenAcq.getMinDoubleValueLimit();
        maxValue = tabGenAcq.getMaxDoubleValueLimit();
        minChars = tabGenAcq.getMinCharsLenght();
        maxChars = tabGenAcq.getMaxCharsLenght();
        maxPhotoCount = tabGenAcq.getMaxPhotoCount();
        // Any positive readonly value counts as read-only: 1 or 2 give true, while 0 or a negative
        // value gives false.
        isReadOnly = tabGenAcq.getReadonly() > 0;
        isMandatory = tabGenAcq.isRequired();
        isMapAddressMandatory = tabGenAcq.isMapsAddressAcquireMandatory();
        isMapAddressOptional = tabGenAcq.isMapsAddressAcquireOptional();
        isBarcodeMandatory = tabGenAcq.isBarcodeAcquireMandatory();
        isBarcodeOptional = tabGenAcq.isBarcodeAcquireOptional();
        isKdcComponentBarcodeAcquireMandatory = tabGenAcq.isKdcComponentBarcodeAcquireMandatory();
        isKdcComponentBarcodeAcquireOptional = tabGenAcq.isKdcComponentBarcodeAcquireOptional();
        isQuantity = tabGenAcq.isQta();

        // Without lookup specs the three lookup fields keep their defaults: an empty table name
        // and 0 for index and order.
        TabGenAcq.LookupSpecs lookupSpecs = tabGenAcq.getLookupSpecs();
        if (lookupSpecs != null) {
            lookupTableName = lookupSpecs.getTableName();
            lookupFieldIndex = lookupSpecs.getLfi();
            lookupFieldOrder = lookupSpecs.getLfo();
        }
    }

    public String getScript() {
        // Returns only a constant table and no constructor function, so this source declares no
        // JSTabGenAcq constructor.
        return "var TGA_TYPE = {\n" +
                "      'TGA_TYPE_INTEGER' : 1,\n" +
                "      'TGA_TYPE_DECIMAL' : 2,\n" +
                "      'TGA_TYPE_TEXT' : 3,\n" +
                "      'TGA_TYPE_DATE' : 4,\n" +
                "      'TGA_TYPE_TIME' : 5,\n" +
                "      'TGA_TYPE_LOOKUP' : 6,\n" +
                "      'TGA_TYPE_PHOTO' : 7\n" +
                "};\n\n";
    }

}
