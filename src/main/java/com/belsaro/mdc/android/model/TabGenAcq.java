/*
 * Models one acquisition field definition, holding its type code in tipo, its display position in
 * acqorder and ten free-form custom strings whose meaning depends on the type. Helper methods read
 * numeric and text limits from custom1 to custom4. They also parse custom6 as a pipe-delimited
 * string of flags and specs, such as |RQ| or |LK:{json}|, and Gson turns the lookup spec into the
 * inner LookupSpecs class. getMacroTipo folds the eight field types into six coarse groups, and
 * compareTo sorts rows by acqorder.
 */
package com.belsaro.mdc.android.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * TAB_GEN_ACQ DB Table
 */
public class TabGenAcq extends JSONModel implements Comparable {

    // ############################################
    // START CONSTANTS
    public static final String FIELD_VALUES_SEPARATOR = "|";
    /**
     * Splits a spec code from its payload inside custom6, as in the |LK: and |FUX: markers read
     * below, while the pipe above brackets each flag code.
     */
    public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";

    public static final String MULTI_VALUES_SEPARATOR = "||";

    private static final long serialVersionUID = -65632316049607344L;

    /**
     * Field type codes stored in tipo; the limit helpers below only make sense for the type named
     * in the comment above each of them.
     */
    public static final int TGA_TYPE_INTEGER = 1;
    public static final int TGA_TYPE_DECIMAL = 2;
    public static final int TGA_TYPE_TEXT = 3;
    public static final int TGA_TYPE_DATE = 4;
    public static final int TGA_TYPE_TIME = 5;
    public static final int TGA_TYPE_LOOKUP = 6;
    public static final int TGA_TYPE_PHOTO = 7;
    public static final int TGA_TYPE_FILE_UPLOAD = 8;

    /**
     * Coarse groups returned by getMacroTipo; a tipo outside 1..8 yields 0 instead of any of
     * these.
     */
    public static final int TGA_MACRO_TYPE_TEXT = 10;
    public static final int TGA_MACRO_TYPE_DATE = 20;
    public static final int TGA_MACRO_TYPE_TIME = 30;
    public static final int TGA_MACRO_TYPE_LOOKUP = 40;
    public static final int TGA_MACRO_TYPE_PHOTO = 50;
    public static final int TGA_MACRO_TYPE_FILE_UPLOAD = 60;
    // ############################################
    // END CONSTANTS

    private String custom1;
    /**
     * custom1 to custom4 hold limits read by the helpers below, and custom2 serves as integer max,
     * decimal max or photo count depending on tipo; custom6 carries the pipe-delimited flags and
     * specs.
     */
    private String custom2;
    private String custom3;
    private String custom4;
    private String custom5;
    private String custom6;
    private String custom7;
    private String custom8;
    private String custom9;
    private String custom10;
    private String descrizione;
    /**
     * Sort key used by compareTo; lower values come first.
     */
    private int acqorder;
    private int idacq;
    private int idgracq;
    /**
     * Any value above 0 marks the field read-only, as isReadOnly reads it.
     */
    private int readonly;
    private int tipo;

    /**
     * Parameters run custom1, custom10, custom2 and on to custom9, so custom10 is the second
     * argument and positional callers must keep this order.
     */
    public TabGenAcq(String custom1, String custom10, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7,
                     String custom8, String custom9, String descrizione, int acqorder, int idacq, int idgracq, int readonly, int tipo) {
        super();
        this.custom1 = custom1;
        this.custom10 = custom10;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
        this.custom6 = custom6;
        this.custom7 = custom7;
        this.custom8 = custom8;
        this.custom9 = custom9;
        this.descrizione = descrizione;
        this.acqorder = acqorder;
        this.idacq = idacq;
        this.idgracq = idgracq;
        this.readonly = readonly;
        this.tipo = tipo;
    }

    /*
    LOKUP RECORD SPECS:
     |LK:{"tableName":"TAB_CUSTOMER","lfi":0,"lfo":0,"recordRefFi":1,"refIdacq":0}
     */

    public String getCustom1() {
        return custom1;
    }

    public String getCustom10() {
        return custom10;
    }

    public String getCustom2() {
        return custom2;
    }

    public String getCustom3() {
        return custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public String getCustom5() {
        return custom5;
    }

    public String getCustom6() {
        return custom6;
    }

    public String getCustom7() {
        return custom7;
    }

    public String getCustom8() {
        return custom8;
    }

    public String getCustom9() {
        return custom9;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getAcqorder() {
        return acqorder;
    }

    public int getIdacq() {
        return idacq;
    }

    public int getIdgracq() {
        return idgracq;
    }

    public int getReadonly() {
        return readonly;
    }

    public int getTipo() {
        return tipo;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public void setCustom10(String custom10) {
        this.custom10 = custom10;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    public void setCustom6(String custom6) {
        this.custom6 = custom6;
    }

    public void setCustom7(String custom7) {
        this.custom7 = custom7;
    }

    public void setCustom8(String custom8) {
        this.custom8 = custom8;
    }

    public void setCustom9(String custom9) {
        this.custom9 = custom9;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setAcqorder(int acqorder) {
        this.acqorder = acqorder;
    }

    public void setIdacq(int idacq) {
        this.idacq = idacq;
    }

    public void setIdgracq(int idgracq) {
        this.idgracq = idgracq;
    }

    public void setReadonly(int readonly) {
        this.readonly = readonly;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    // ############################################
    // START HELPER

    // #### TGA_TYPE_INTEGER
    public int getMinIntegerValueLimit() {
        return NumberUtils.convertStringToInteger(getCustom1(), Integer.MIN_VALUE);
    }

    /**
     * A parsed value of 0, or the 0 default, means no upper limit: custom2 "0" yields
     * Integer.MAX_VALUE while "50" yields 50, so a cap of exactly zero cannot be expressed.
     */
    public int getMaxIntegerValueLimit() {
        int max = NumberUtils.convertStringToInteger(getCustom2(), 0);
        return max == 0 ? Integer.MAX_VALUE : max;
    }

    // #### TGA_TYPE_DECIMAL
    public double getMinDoubleValueLimit() {
        // The fallback is -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // double and would rule out negative input.
        return NumberUtils.convertStringToDouble(getCustom1(), -Double.MAX_VALUE);
    }

    public double getMaxDoubleValueLimit() {
        // As with the integer cap, 0 stands for no limit and becomes Double.MAX_VALUE.
        double max = NumberUtils.convertStringToDouble(getCustom2(), 0D);
        return max == 0D ? Double.MAX_VALUE : max;
    }

    // #### TGA_TYPE_TEXT
    public int getMinCharsLenght() {
        // Text length bounds come from custom3 and custom4, with 0 and 255 passed as their
        // defaults.
        return NumberUtils.convertStringToInteger(getCustom3(), 0);
    }

    public int getMaxCharsLenght() {
        return NumberUtils.convertStringToInteger(getCustom4(), 255);
    }

    // #### TGA_TYPE_PHOTO
    public int getMaxPhotoCount() {
        // For photo fields custom2 holds the photo count, default 1, not a numeric cap.
        return NumberUtils.convertStringToInteger(getCustom2(), 1);
    }

    //MISC
    public boolean isReadOnly() {
        return getReadonly() > 0;
    }

    //CUSTOM6
    public boolean isRequired() {
        // Flags are codes wrapped in pipes, so custom6 "|RQ|BC|" matches both |RQ| and |BC|
        // because adjacent codes share the middle pipe, and the closing pipe keeps |KDC8| from
        // matching inside |KDC8F|; each check calls contains on custom6 directly and so assumes it
        // is set.
        return getCustom6().contains("|RQ|");
    }

    public boolean isMapsAddressAcquireMandatory() {
        return getCustom6().contains("|MF|");
    }

    public boolean isMapsAddressAcquireOptional() {
        return getCustom6().contains("|MO|");
    }

    public boolean isBarcodeAcquireMandatory() {
        return getCustom6().contains("|BC|");
    }

    public boolean isBarcodeAcquireOptional() {
        return getCustom6().contains("|BO|");
    }

    public boolean isKdcComponentBarcodeAcquireMandatory() {
        // Only the F-suffixed code counts here; plain |KDC8| is read by the optional variant
        // below.
        return getCustom6().contains("|KDC8F|");
    }

    public boolean isKdcComponentBarcodeAcquireOptional() {
        return getCustom6().contains("|KDC8|");
    }

    public boolean isQta() {
        return getCustom6().contains("|QTA|");
    }

    public boolean isShowPlusMinusButtons() {
        return getCustom6().contains("|SPM|");
    }

    /*
     * Convert the custom 6 lookup specs in model class
     */
    public LookupSpecs getLookupSpecs() {
        // Either a bare |LK| flag or an |LK:{json}| spec passes this test, but only the spec form
        // yields an object.
        if (getCustom6().contains("|LK|") || getCustom6().contains("|LK:")) {
            // With only the bare flag present, indexOf returns -1 and startNdx becomes 3, so the
            // check below falls through to null; with "|LK:{...}|" at position 0, startNdx is 4,
            // the opening brace.
            int startNdx = getCustom6().indexOf("|LK:") + 4;
            // The JSON ends at the next pipe, so it must be followed by one and may not contain a
            // pipe itself.
            int endNdx = getCustom6().indexOf("|", startNdx);
            if (startNdx >= 4) {
                String json = getCustom6().substring(startNdx, endNdx);
                // The creator makes Gson build each instance through the LookupSpecs constructor,
                // so keys missing from the JSON keep its defaults, such as recordRefFi -1; the
                // anonymous class runs inside this instance method, which supplies the enclosing
                // TabGenAcq the inner class needs.
                LookupSpecs lookupSpecs = new GsonBuilder().registerTypeAdapter(LookupSpecs.class, new InstanceCreator<LookupSpecs>() {
                    @Override
                    public LookupSpecs createInstance(Type type) {
                        return new LookupSpecs();
                    }
                }).create().fromJson(json, LookupSpecs.class);
                return lookupSpecs;
            }
        }
        // Also reached when custom6 holds no lookup marker at all.
        return null;
    }

    /*
     * Read the accepted file upload extensions from the custom 6 specs
     */

    public String[] getFileUploadAcceptedExt() {
        String[] extArray = null;
        try {
            if (getCustom6().contains("|FUX:")) {
                // For "|FUX:[\"pdf\",\"jpg\"]|" startNdx lands just past the colon and endNdx on
                // the closing pipe, so Gson receives the bracketed array and returns two strings.
                int startNdx = getCustom6().indexOf("|FUX:") + 5;
                int endNdx = getCustom6().indexOf("|", startNdx);
                if (startNdx >= 5) {
                    String json = getCustom6().substring(startNdx, endNdx);
                    extArray = new Gson().fromJson(json, new TypeToken<String[]>(){}.getType());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing closing pipe or malformed JSON, is logged and leaves
            // the result null, the same as when no |FUX: marker exists.
            Logger.e("getFileUploadAcceptedExt() unable to parsing json (" + getCustom6() + ")");
        }
        return extArray;
    }

    /* Get the type of macroacq
     * The set of macro acq is a restriction of the entire TGA_TYPE
     */
    public int getMacroTipo() {
        int type = 0;
        // Integer, decimal and text all share the text group; any other tipo leaves type at 0.
        switch (getTipo()) {
            case TGA_TYPE_INTEGER:
            case TGA_TYPE_DECIMAL:
            case TGA_TYPE_TEXT:
                type = TGA_MACRO_TYPE_TEXT;
                break;
            case TGA_TYPE_DATE:
                type = TGA_MACRO_TYPE_DATE;
                break;
            case TGA_TYPE_TIME:
                type = TGA_MACRO_TYPE_TIME;
                break;
            case TGA_TYPE_LOOKUP:
                type = TGA_MACRO_TYPE_LOOKUP;
                break;
            case TGA_TYPE_PHOTO:
                type = TGA_MACRO_TYPE_PHOTO;
                break;
            case TGA_TYPE_FILE_UPLOAD:
                type = TGA_MACRO_TYPE_FILE_UPLOAD;
                break;
        }
        Logger.d("JSON: " + new Gson().toJson(new LookupSpecs()));

        return type;
    }

    // END HELPER

    /*
     * Order by "acqorder"
     */

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any other class; equal acqorder values compare as
        // 0.
        TabGenAcq tga = (TabGenAcq) another;
        if (getAcqorder() < tga.getAcqorder()) {
            return -1;
        }
        if (getAcqorder() > tga.getAcqorder()) {
            return 1;
        }
        return 0;
    }

    /**
     * This will be used to describe the lookup (TGA_TYPE_LOOKUP) advanced specs
     *
     * @see getLookupSpecs()
     */
    public class LookupSpecs implements Serializable {

        /**
         * Field names match the JSON keys of the |LK: spec, which Gson binds by name.
         */
        private String tableName;
        private int lfi;
        private int lfo;
        private int recordRefFi;
        private int refIdacq;

        /**
         * Defaults apply to keys absent from the JSON; recordRefFi starts at -1 while the other
         * ints start at 0.
         */
        public LookupSpecs() {
            super();
            this.tableName = "";
            this.lfi = 0;
            this.lfo = 0;
            this.recordRefFi = -1;
            this.refIdacq = 0;
        }

        public String getTableName() {
            return tableName;
        }

        public int getLfi() {
            return lfi;
        }

        public int getLfo() {
            return lfo;
        }

        public int getRecordRefFi() {
            return recordRefFi;
        }

        public int getRefIdacq() {
            return refIdacq;
        }
    }

    @Override
    public String toString() {
        // Lists every field by name, with custom6 shown raw including its flag string.
        return "TabGenAcq [custom1=" + custom1 + ", custom10=" + custom10 + ", custom2=" + custom2 + ", custom3=" + custom3 + ", custom4=" + custom4 + ", custom5=" + custom5 + ", custom6=" + custom6 + ", custom7=" + custom7 + ", custom8="
                + custom8 + ", custom9=" + custom9 + ", descrizione=" + descrizione + ", acqorder=" + acqorder + ", idacq=" + idacq + ", idgracq=" + idgracq + ", readonly=" + readonly + ", tipo=" + tipo + "]";
    }


}
