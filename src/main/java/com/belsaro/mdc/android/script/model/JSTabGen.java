/*
 * Represents one generic table row for scripts: table name, key, twenty string values and an
 * optional first segment. The constructor copies from a TabGen, choosing between its complete and
 * plain value getters. getTabGen rebuilds a TabGen that includes the segment, and getScript
 * declares the matching JavaScript constructor. JSFormValueExt uses this class to carry the row
 * attached to an answer.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.TabGen;

public class JSTabGen extends AJSModel {

    /**
     * Values copied from getters replace these empty-string defaults, nulls included.
     */
    public String tabname = "";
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
    public String val11 = "";
    public String val12 = "";
    public String val13 = "";
    public String val14 = "";
    public String val15 = "";
    public String val16 = "";
    public String val17 = "";
    public String val18 = "";
    public String val19 = "";
    public String val20 = "";
    /**
     * Null when the row has no first segment; getTabGen then leaves the segment unset on the
     * TabGen it builds.
     */
    public JSTabGenFirstSegment tabgenfirstsegment = null;

    public JSTabGen() {
    }

    /**
     * With isEmbedded true the constructor reads getCompleteVal01 to getCompleteVal20; with false
     * it reads getVal01 to getVal20. tabname, key and the first segment are copied the same way in
     * both cases, and JSFormValueExt passes true.
     */
    public JSTabGen(TabGen tabGen, boolean isEmbedded) {
        tabname = tabGen.getTabName();
        key = tabGen.getKey();
        if (isEmbedded) {
            val01 = tabGen.getCompleteVal01();
            val02 = tabGen.getCompleteVal02();
            val03 = tabGen.getCompleteVal03();
            val04 = tabGen.getCompleteVal04();
            val05 = tabGen.getCompleteVal05();
            val06 = tabGen.getCompleteVal06();
            val07 = tabGen.getCompleteVal07();
            val08 = tabGen.getCompleteVal08();
            val09 = tabGen.getCompleteVal09();
            val10 = tabGen.getCompleteVal10();
            val11 = tabGen.getCompleteVal11();
            val12 = tabGen.getCompleteVal12();
            val13 = tabGen.getCompleteVal13();
            val14 = tabGen.getCompleteVal14();
            val15 = tabGen.getCompleteVal15();
            val16 = tabGen.getCompleteVal16();
            val17 = tabGen.getCompleteVal17();
            val18 = tabGen.getCompleteVal18();
            val19 = tabGen.getCompleteVal19();
            val20 = tabGen.getCompleteVal20();
        } else {
            val01 = tabGen.getVal01();
            val02 = tabGen.getVal02();
            val03 = tabGen.getVal03();
            val04 = tabGen.getVal04();
            val05 = tabGen.getVal05();
            val06 = tabGen.getVal06();
            val07 = tabGen.getVal07();
            val08 = tabGen.getVal08();
            val09 = tabGen.getVal09();
            val10 = tabGen.getVal10();
            val11 = tabGen.getVal11();
            val12 = tabGen.getVal12();
            val13 = tabGen.getVal13();
            val14 = tabGen.getVal14();
            val15 = tabGen.getVal15();
            val16 = tabGen.getVal16();
            val17 = tabGen.getVal17();
            val18 = tabGen.getVal18();
            val19 = tabGen.getVal19();
            val20 = tabGen.getVal20();
        }
        // The segment is converted to its own script object so that getTabGen can convert it back
        // with getTgFirstSegment.
        if (tabGen.getTabGenFirstSegment() != null) tabgenfirstsegment = new JSTabGenFirstSegment(tabGen.getTabGenFirstSegment());
    }

    public TabGen getTabGen() {
        // The TabGen is built from the twenty values as they stand, with no record of which
        // getters filled them, so a row built with isEmbedded true comes back built from the
        // complete values.
        TabGen res = new TabGen(tabname, key, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10, val11, val12, val13, val14, val15, val16, val17, val18, val19, val20);
        if (tabgenfirstsegment != null) res.setTabGenFirstSegment(tabgenfirstsegment.getTgFirstSegment());
        return res;
    }

    public String getScript() {
        // The JavaScript constructor takes only tabname and key; the twenty values start empty and
        // tabgenfirstsegment starts null, to be set by the script.
        return "function JSTabGen(tabname,key) {\n" +
                "     this.tabname = tabname;\n" +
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
                "     this.val11 = \"\";\n" +
                "     this.val12 = \"\";\n" +
                "     this.val13 = \"\";\n" +
                "     this.val14 = \"\";\n" +
                "     this.val15 = \"\";\n" +
                "     this.val16 = \"\";\n" +
                "     this.val17 = \"\";\n" +
                "     this.val18 = \"\";\n" +
                "     this.val19 = \"\";\n" +
                "     this.val20 = \"\";\n" +
                "     this.tabgenfirstsegment = null;\n" +
                "}\n\n";
    }

}
