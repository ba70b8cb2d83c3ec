/*
 * Represents the first segment of a generic table row for scripts: table name, key, record type
 * and ten values. The constructor copies from a TabGenSegment, getTgFirstSegment builds one back,
 * and getScript declares the record-type constants and a matching JavaScript constructor. A
 * JSTabGen holds at most one of these.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.TabGenSegment;

public class JSTabGenFirstSegment extends AJSModel {

    public String tabname = "";
    public String key = "";
    public String rectype = "";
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

    public JSTabGenFirstSegment() {
    }

    public JSTabGenFirstSegment(TabGenSegment tabGenSegment) {
        tabname = tabGenSegment.getTabname();
        // key is read from getReckey.
        key = tabGenSegment.getReckey();
        rectype = tabGenSegment.getRectype();
        val01 = tabGenSegment.getVal01();
        val02 = tabGenSegment.getVal02();
        val03 = tabGenSegment.getVal03();
        val04 = tabGenSegment.getVal04();
        val05 = tabGenSegment.getVal05();
        val06 = tabGenSegment.getVal06();
        val07 = tabGenSegment.getVal07();
        val08 = tabGenSegment.getVal08();
        val09 = tabGenSegment.getVal09();
        val10 = tabGenSegment.getVal10();
    }

    public TabGenSegment getTgFirstSegment() {
        // Passes the fixed values 1 and 0 in the fourth and last positions, since this object
        // holds nothing for them.
        return new TabGenSegment(key, rectype, tabname, 1, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10, 0);
    }

    public String getScript() {
        // The FIRSTSEGMENT_RECTYPE constants give scripts the strings LIST and DETAIL for rectype;
        // no code here checks the value.
        return "var FIRSTSEGMENT_RECTYPE = {\n" +
                "      'RECTYPE_LIST' : 'LIST',\n" +
                "      'RECTYPE_DETAIL' : 'DETAIL'\n" +
                "};\n\n" +
                "function JSTabGenFirstSegment(tabname,key,rectype) {\n" +
                "     this.tabname = tabname;\n" +
                "     this.key = key;\n" +
                "     this.rectype = rectype;\n" +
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
