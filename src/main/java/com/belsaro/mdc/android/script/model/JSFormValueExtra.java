/*
 * Mirrors an AnswerExtra as a script-facing object with a key and ten string values: the
 * constructor copies from the model, getAnswerExtra copies back, and getScript gives the
 * JavaScript constructor with the same field names.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.AnswerExtra;

public class JSFormValueExtra extends AJSModel {

    public String keyval = "";
    public String val01 = "";
    public String val02 = "";
    public String val03 = "";
    public String val04 = "";
    public String val05 = "";
    public String val06 = "";
    public String val07 = "";
    public String val08 = "";
    public String val09 = "";
    public String val10 = "";

    public JSFormValueExtra() {
    }

    /**
     * Values are copied as returned, so a null from a getter replaces the empty-string default.
     */
    public JSFormValueExtra(AnswerExtra aExtra) {
        keyval = aExtra.getKeyval();
        val01 = aExtra.getVal01();
        val02 = aExtra.getVal02();
        val03 = aExtra.getVal03();
        val04 = aExtra.getVal04();
        val05 = aExtra.getVal05();
        val06 = aExtra.getVal06();
        val07 = aExtra.getVal07();
        val08 = aExtra.getVal08();
        val09 = aExtra.getVal09();
        val10 = aExtra.getVal10();
    }

    public AnswerExtra getAnswerExtra() {
        // The four trailing AnswerExtra arguments are fixed at 0, so only the key and the ten
        // values round-trip.
        return new AnswerExtra(keyval, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10, 0, 0, 0, 0);
    }

    public String getScript() {
        // Scripts that build one pass just keyval; val01 to val10 start as empty strings and are
        // set afterwards.
        return "function JSFormValueExtra(keyval) {\n" +
                "     this.keyval = keyval;\n" +
                "     this.val01 = \"\";\n" +
                "     this.val02 = \"\";\n" +
                "     this.val03 = \"\";\n" +
                "     this.val04 = \"\";\n" +
                "     this.val05 = \"\";\n" +
                "     this.val06 = \"\";\n" +
                "     this.val07 = \"\";\n" +
                "     this.val08 = \"\";\n" +
                "     this.val09 = \"\";\n" +
                "     this.val10 = \"\";\n" +
                "}\n\n";
    }

}
