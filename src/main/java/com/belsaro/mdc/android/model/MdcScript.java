/*
 * Stores one script body with its type code, the idd, idq and idref numbers it is attached to, and
 * five custom strings. The constants fall into ranges: 1 to 6 for names starting
 * SCRIPT_TYPE_QUESTIONNAIRE and 10 to 43 for most SCRIPT_TYPE_QUESTION names. 100 and 101 follow,
 * then 201 to 204 for the HTML names, 300 for MDC_GLOBAL, and 1001 and 1002 for the remote-message
 * and notification-click callbacks. Neither the constructor nor setType checks that type is one of
 * these codes.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class MdcScript extends JSONModel {

    /**
     * The codes are not contiguous and not listed in numeric order. 12 appears before 10 and 11,
     * 101 before 100, and 7 to 9, 32 to 34 and 36 to 39 are unused. A new code must not reuse a
     * value already taken, because nothing in the class detects duplicates.
     */
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_GLOBAL          = 1;
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_ENTER           = 2;
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_EXIT            = 3;
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_BEACON          = 4;
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_FOREGROUND      = 5;
    public static final int SCRIPT_TYPE_QUESTIONNAIRE_BROADCASTRECEIVER = 6;
    /**
     * Listed with the questionnaire codes, but its value of 12 lies in the question range, between
     * 11 and 13.
     */
    public static final int SCRIPT_TYPE_QUESTION_SUMMARY_PDF_MAPPING  = 12;
    public static final int SCRIPT_TYPE_QUESTION_ENTER                = 10;
    public static final int SCRIPT_TYPE_QUESTION_EXIT                 = 11;
    public static final int SCRIPT_TYPE_QUESTION_BARCODE_DATA         = 13;
    public static final int SCRIPT_TYPE_QUESTION_RECORD_CLICK         = 14;
    public static final int SCRIPT_TYPE_QUESTION_MESSAGE_CALLBACK     = 15;
    public static final int SCRIPT_TYPE_QUESTION_LOCATION_CALLBACK    = 16;
    public static final int SCRIPT_TYPE_QUESTION_LOOKUPACQFRM_CHANGE  = 17;
    public static final int SCRIPT_TYPE_QUESTION_RECORD_ITEM_CLICK    = 18;
    public static final int SCRIPT_TYPE_QUESTION_SINGLEFORM_CALLBACK  = 19;
    public static final int SCRIPT_TYPE_QUESTION_LOOKUPMANUALSORT_CALLBACK = 20;
    public static final int SCRIPT_TYPE_QUESTION_NFC_DATA             = 21;
    public static final int SCRIPT_TYPE_QUESTION_BTPRINT_CALLBACK     = 22;
    public static final int SCRIPT_TYPE_QUESTION_FORMSCRIPTPANEL_CALLBACK = 23;
    public static final int SCRIPT_TYPE_QUESTION_CAMERA_PICTURE_CALLBACK  = 24;
    public static final int SCRIPT_TYPE_QUESTION_END_SYNC_CALLBACK        = 25;
    public static final int SCRIPT_TYPE_QUESTION_START_SYNC_CALLBACK      = 26;
    public static final int SCRIPT_TYPE_QUESTION_TIMER_CALLBACK           = 27;
    public static final int SCRIPT_TYPE_QUESTION_FETCH_AND_STORE_CALLBACK = 28;
    public static final int SCRIPT_TYPE_QUESTION_CAMERA_CLOSED            = 29;
    public static final int SCRIPT_TYPE_QUESTION_PAYMENT_CALLBACK         = 30;
    public static final int SCRIPT_TYPE_QUESTION_HEALTH_DEVICE_CALLBACK   = 31;
    public static final int SCRIPT_TYPE_QUESTION_DEVICE_SENSORS_CALLBACK  = 35;
    public static final int SCRIPT_TYPE_QUESTION_INDOOR_MAP_POI_CLICK     = 40;
    public static final int SCRIPT_TYPE_QUESTION_FILE_CALLBACK            = 41;
    public static final int SCRIPT_TYPE_QUESTION_CONDUENT_PDA_EVENT       = 42;
    public static final int SCRIPT_TYPE_QUESTION_OPEN_SCHEME_EVENT        = 43;
    /**
     * ACTION is 101 and ENTERED is 100, the reverse of their listing order.
     */
    public static final int SCRIPT_TYPE_QUESTION_ACTION                   = 101;
    public static final int SCRIPT_TYPE_QUESTION_ENTERED                  = 100;
    public static final int SCRIPT_TYPE_QUESTION_HTML_EXIT                = 201;
    public static final int SCRIPT_TYPE_QUESTION_HTML_MESSAGE_CALLBACK    = 202;
    public static final int SCRIPT_TYPE_QUESTION_HTML_EVENT               = 203;
    public static final int SCRIPT_TYPE_QUESTION_HTML_SHOULD_OVERRIDE_URL = 204;
    public static final int SCRIPT_TYPE_MDC_GLOBAL                        = 300;
    public static final int SCRIPT_TYPE_REMOTE_MESSAGE_CALLBACK           = 1001;
    public static final int SCRIPT_TYPE_ON_CLICK_NOTIFICATION_CALLBACK    = 1002;

    private String custom1, custom2, custom3, custom4, custom5, script;
    private int idd, idq, idref, type;

    /**
     * Strings come first, then ints in the order idd, idq, idref, type. Six strings sit next to
     * each other, so a swapped argument still compiles and lands in the wrong field.
     */
    public MdcScript(String custom1, String custom2, String custom3,
                     String custom4, String custom5, String script,
                     int idd, int idq, int idref, int type) {
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
        this.script = script;
        this.idd = idd;
        this.idq = idq;
        this.idref = idref;
        this.type = type;
    }


    public String getCustom1() {
        return custom1;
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

    public String getScript() {
        return script;
    }

    public int getIdd() {
        return idd;
    }

    public int getIdq() {
        return idq;
    }

    public int getIdref() {
        return idref;
    }

    public int getType() {
        return type;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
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

    public void setScript(String script) {
        this.script = script;
    }

    public void setIdd(int idd) {
        this.idd = idd;
    }

    public void setIdq(int idq) {
        this.idq = idq;
    }

    public void setIdref(int idref) {
        this.idref = idref;
    }

    public void setType(int type) {
        this.type = type;
    }
}
