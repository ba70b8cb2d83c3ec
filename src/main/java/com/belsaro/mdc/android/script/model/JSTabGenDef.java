/*
 * Carries a generic table's definition for scripts: its name, description and a label for each of
 * the twenty values. The constructor copies these from a TabGenDef, getTabGenDef builds a
 * TabGenDef back, and getScript declares a JavaScript constructor with the same field names.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.TabGenDef;

public class JSTabGenDef extends AJSModel {

    public String tabname = "";
    public String tabdesc = "";
    /**
     * Unlike tabname and tabdesc, these labels are private and start null rather than empty; only
     * the copying constructor sets them, and only getTabGenDef reads them.
     */
    private String descVal01;
    private String descVal02;
    private String descVal03;
    private String descVal04;
    private String descVal05;
    private String descVal06;
    private String descVal07;
    private String descVal08;
    private String descVal09;
    private String descVal10;
    private String descVal11;
    private String descVal12;
    private String descVal13;
    private String descVal14;
    private String descVal15;
    private String descVal16;
    private String descVal17;
    private String descVal18;
    private String descVal19;
    private String descVal20;

    /**
     * Leaves the twenty labels null, so calling getTabGenDef on such an object passes nulls for
     * them.
     */
    public JSTabGenDef(){
    }

    public JSTabGenDef(TabGenDef tabGenDef) {
        // Getter results are copied as they are, nulls included.
        tabname = tabGenDef.getTabName();
        tabdesc = tabGenDef.getTabDesc();
        descVal01 = tabGenDef.getDescVal01();
        descVal02 = tabGenDef.getDescVal02();
        descVal03 = tabGenDef.getDescVal03();
        descVal04 = tabGenDef.getDescVal04();
        descVal05 = tabGenDef.getDescVal05();
        descVal06 = tabGenDef.getDescVal06();
        descVal07 = tabGenDef.getDescVal07();
        descVal08 = tabGenDef.getDescVal08();
        descVal09 = tabGenDef.getDescVal09();
        descVal10 = tabGenDef.getDescVal10();
        descVal11 = tabGenDef.getDescVal11();
        descVal12 = tabGenDef.getDescVal12();
        descVal13 = tabGenDef.getDescVal13();
        descVal14 = tabGenDef.getDescVal14();
        descVal15 = tabGenDef.getDescVal15();
        descVal16 = tabGenDef.getDescVal16();
        descVal17 = tabGenDef.getDescVal17();
        descVal18 = tabGenDef.getDescVal18();
        descVal19 = tabGenDef.getDescVal19();
        descVal20 = tabGenDef.getDescVal20();
    }

    public TabGenDef getTabGenDef() {
        // The six arguments between tabdesc and the labels are fixed as 0, 0, 0, "", "", 0, so
        // only the name, description and labels round-trip.
        return new TabGenDef(tabname, tabdesc, 0, 0, 0, "", "", 0, descVal01, descVal02, descVal03, descVal04, descVal05, descVal06, descVal07, descVal08, descVal09, descVal10, descVal11, descVal12, descVal13, descVal14, descVal15, descVal16, descVal17, descVal18, descVal19, descVal20);
    }

    public String getScript() {
        // The JavaScript constructor takes only tabname; tabdesc and the twenty labels start as
        // empty strings, unlike the null labels left by the Java default constructor.
        return "function JSTabGenDef(tabname) {\n" +
                "     this.tabname = tabname;\n" +
                "     this.tabdesc = \"\";\n" +
                "     this.descVal01 = \"\";\n" +
                "     this.descVal02 = \"\";\n" +
                "     this.descVal03 = \"\";\n" +
                "     this.descVal04 = \"\";\n" +
                "     this.descVal05 = \"\";\n" +
                "     this.descVal06 = \"\";\n" +
                "     this.descVal07 = \"\";\n" +
                "     this.descVal08 = \"\";\n" +
                "     this.descVal09 = \"\";\n" +
                "     this.descVal10 = \"\";\n" +
                "     this.descVal11 = \"\";\n" +
                "     this.descVal12 = \"\";\n" +
                "     this.descVal13 = \"\";\n" +
                "     this.descVal14 = \"\";\n" +
                "     this.descVal15 = \"\";\n" +
                "     this.descVal16 = \"\";\n" +
                "     this.descVal17 = \"\";\n" +
                "     this.descVal18 = \"\";\n" +
                "     this.descVal19 = \"\";\n" +
                "     this.descVal20 = \"\";\n" +
                "}\n\n";
    }

}
