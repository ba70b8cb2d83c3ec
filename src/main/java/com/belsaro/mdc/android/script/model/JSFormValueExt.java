/*
 * Carries one extended form answer between the Java model and scripts: the copying constructor
 * fills the public fields from an AnswerExt, getAnswerExt builds a new AnswerExt back from them,
 * and getScript supplies a matching JavaScript constructor. An attached table row travels along as
 * a JSTabGen and is converted in both directions when present.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.AnswerExt;

public class JSFormValueExt extends AJSModel {

    public int progressivo = 0;
    public String key = "";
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
    public JSTabGen tabgen = null;

    public JSFormValueExt() {
    }

    /**
     * A null getTg() leaves tabgen null; otherwise the row is wrapped with isEmbedded true, so
     * JSTabGen reads the getCompleteValNN values rather than getValNN.
     */
    public JSFormValueExt(AnswerExt aExt) {
        progressivo = aExt.getProgressivo();
        key = aExt.getKeyval();
        val01 = aExt.getVal01();
        val02 = aExt.getVal02();
        val03 = aExt.getVal03();
        val04 = aExt.getVal04();
        val05 = aExt.getVal05();
        val06 = aExt.getVal06();
        val07 = aExt.getVal07();
        val08 = aExt.getVal08();
        val09 = aExt.getVal09();
        val10 = aExt.getVal10();
        if (aExt.getTg() != null) tabgen = new JSTabGen(aExt.getTg(), true);
    }

    public AnswerExt getAnswerExt() {
        // The first three AnswerExt arguments are always 0 here, since this object keeps no values
        // for them.
        AnswerExt res = new AnswerExt(0, 0, 0, progressivo, key, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10);
        if (tabgen != null) res.setTg(tabgen.getTabGen());
        return res;
    }

    public String getScript() {
        // The JavaScript constructor takes only progressivo and key; the ten values start empty
        // and tabgen null.
        return "function JSFormValueExt(progressivo,key) {\n" +
                "     this.progressivo = progressivo;\n" +
                "     this.key = key;\n" +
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
                "     this.tabgen = null;\n" +
                "}\n\n";
    }

}
