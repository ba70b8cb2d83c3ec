/*
 * Models one table definition: its name, a description stored as JSON, three integer switches, two
 * print strings and twenty value descriptions descVal01 to descVal20 addressed by index 1..20. The
 * constructor and setTabDesc parse tabDesc into a short and a detail description. custom4 and
 * custom5 are mirrored into a private print title object that setPrintTitle and setPrintSubTitle
 * keep in step. custom5 is also parsed by getSpecs as JSON holding visible column flags, and when
 * that yields nothing getVisibleColumns derives the flags from which descriptions are filled in.
 * Rows sort by tabName.
 */
package com.belsaro.mdc.android.model;

import android.util.Log;

import com.google.gson.Gson;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringUtils;

import java.io.Serializable;

public class TabGenDef extends JSONModel implements Comparable {
    /**
     * Log tag used when custom5 cannot be parsed as specs.
     */
    private static final String TAG = "TAB_GEN_DEF";
    private static final long serialVersionUID = -7568490501544015349L;
    /**
     * Matches the twenty descVal fields and bounds the 1-based indexes used by getDescIdxField and
     * the loops below.
     */
    public static final int MAX_FIELD = 20;

    private String tabName;
    private String tabDesc;
    private int idxVal;
    /**
     * custom1 to custom3 act as switches: any value above 0 makes the matching helper return true.
     */
    private int custom1; //PlayAlarmOnNewRecord
    private int custom2; //NotAcceptMultiAnswerAtSameRecord
    private int custom3; //IsUsedAsCounterInQuestionnairesList
    private String custom4; //PrintTitle
    private String custom5; //Specs:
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

    // NO DB FIELD
    private String mTabDesc = "";
    /**
     * Both are filled by setTabDescs from tabDesc, and the detail stays empty when tabDesc is not
     * JSON.
     */
    private String mTabDescDetail = "";
    /**
     * Holds copies of custom4 and custom5 as title and subtitle; only setPrintTitle and
     * setPrintSubTitle update both the copy and the raw field.
     */
    private TabGenDefPrintTitle printTitle;

    public TabGenDef(String tabName, String tabDesc, int custom1, int custom2, int custom3, String custom4, String custom5, int idxVal, String descVal01,
                     String descVal02, String descVal03, String descVal04, String descVal05, String descVal06, String descVal07, String descVal08, String descVal09, String descVal10,
                     String descVal11, String descVal12, String descVal13, String descVal14, String descVal15, String descVal16, String descVal17, String descVal18, String descVal19, String descVal20) {
        super();
        this.tabName = tabName;
        this.tabDesc = tabDesc;
        this.idxVal = idxVal;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
        this.descVal01 = descVal01;
        this.descVal02 = descVal02;
        this.descVal03 = descVal03;
        this.descVal04 = descVal04;
        this.descVal05 = descVal05;
        this.descVal06 = descVal06;
        this.descVal07 = descVal07;
        this.descVal08 = descVal08;
        this.descVal09 = descVal09;
        this.descVal10 = descVal10;
        this.descVal11 = descVal11;
        this.descVal12 = descVal12;
        this.descVal13 = descVal13;
        this.descVal14 = descVal14;
        this.descVal15 = descVal15;
        this.descVal16 = descVal16;
        this.descVal17 = descVal17;
        this.descVal18 = descVal18;
        this.descVal19 = descVal19;
        this.descVal20 = descVal20;

        // Both this and setTabDescs read fields assigned above, so they must stay after the
        // assignments.
        printTitle = new TabGenDefPrintTitle(custom4, custom5);

        // Estrai i descrittivi
        setTabDescs();

    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabDesc() {
        return tabDesc;
    }

    /**
     * Going through this setter re-derives both descriptions; assigning tabDesc any other way
     * leaves them stale.
     */
    public void setTabDesc(String tabDesc) {
        this.tabDesc = tabDesc;
        // Estrai i descrittivi
        setTabDescs();
    }

    /**
     * Returns the parsed short description, or the raw tabDesc when it was not JSON.
     */
    public String getTabDescripion() {
        return mTabDesc;
    }

    /**
     * Empty unless tabDesc parsed as JSON carrying a detailDescription.
     */
    public String getTabDetailDescription() {
        return mTabDescDetail;
    }

    public int getIdxVal() {
        return idxVal;
    }

    public void setIdxVal(int idxVal) {
        this.idxVal = idxVal;
    }

    public int getCustom1() {
        return custom1;
    }

    public void setCustom1(int custom1) {
        this.custom1 = custom1;
    }

    public int getCustom2() {
        return custom2;
    }

    public void setCustom2(int custom2) {
        this.custom2 = custom2;
    }

    public int getCustom3() {
        return custom3;
    }

    public void setCustom3(int custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    /**
     * Changes only the raw field; getPrintTitle keeps the old title unless setPrintTitle is used.
     */
    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    public String getCustom5() {
        return custom5;
    }

    /**
     * Changes only the raw field, and getSpecs will parse this value; getPrintSubTitle keeps the
     * old subtitle unless setPrintSubTitle is used.
     */
    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    public String getDescVal01() {
        return descVal01;
    }

    public void setDescVal01(String descVal01) {
        this.descVal01 = descVal01;
    }

    public String getDescVal02() {
        return descVal02;
    }

    public void setDescVal02(String descVal02) {
        this.descVal02 = descVal02;
    }

    public String getDescVal03() {
        return descVal03;
    }

    public void setDescVal03(String descVal03) {
        this.descVal03 = descVal03;
    }

    public String getDescVal04() {
        return descVal04;
    }

    public void setDescVal04(String descVal04) {
        this.descVal04 = descVal04;
    }

    public String getDescVal05() {
        return descVal05;
    }

    public void setDescVal05(String descVal05) {
        this.descVal05 = descVal05;
    }

    public String getDescVal06() {
        return descVal06;
    }

    public void setDescVal06(String descVal06) {
        this.descVal06 = descVal06;
    }

    public String getDescVal07() {
        return descVal07;
    }

    public void setDescVal07(String descVal07) {
        this.descVal07 = descVal07;
    }

    public String getDescVal08() {
        return descVal08;
    }

    public void setDescVal08(String descVal08) {
        this.descVal08 = descVal08;
    }

    public String getDescVal09() {
        return descVal09;
    }

    public void setDescVal09(String descVal09) {
        this.descVal09 = descVal09;
    }

    public String getDescVal10() {
        return descVal10;
    }

    public void setDescVal10(String descVal10) {
        this.descVal10 = descVal10;
    }

    public String getDescVal11() {
        return descVal11;
    }

    public void setDescVal11(String descVal11) {
        this.descVal11 = descVal11;
    }

    public String getDescVal12() {
        return descVal12;
    }

    public void setDescVal12(String descVal12) {
        this.descVal12 = descVal12;
    }

    public String getDescVal13() {
        return descVal13;
    }

    public void setDescVal13(String descVal13) {
        this.descVal13 = descVal13;
    }

    public String getDescVal14() {
        return descVal14;
    }

    public void setDescVal14(String descVal14) {
        this.descVal14 = descVal14;
    }

    public String getDescVal15() {
        return descVal15;
    }

    public void setDescVal15(String descVal15) {
        this.descVal15 = descVal15;
    }

    public String getDescVal16() {
        return descVal16;
    }

    public void setDescVal16(String descVal16) {
        this.descVal16 = descVal16;
    }

    public String getDescVal17() {
        return descVal17;
    }

    public void setDescVal17(String descVal17) {
        this.descVal17 = descVal17;
    }

    public String getDescVal18() {
        return descVal18;
    }

    public void setDescVal18(String descVal18) {
        this.descVal18 = descVal18;
    }

    public String getDescVal19() {
        return descVal19;
    }

    public void setDescVal19(String descVal19) {
        this.descVal19 = descVal19;
    }

    public String getDescVal20() {
        return descVal20;
    }

    public void setDescVal20(String descVal20) {
        this.descVal20 = descVal20;
    }

    /*
     * Helpers
     */

    public boolean isPlayAlarmOnNewRecord() {
        return getCustom1() > 0;
    }

    public boolean isNotAcceptMultiAnswerAtSameRecord() {
        return getCustom2() > 0;
    }

    public boolean isUsedAsCounterInQuestionnairesList() {
        return getCustom3() > 0;
    }

    // Get the description by idx field number
    // @param idx [1-20]
    public String getDescIdxField(int idx) {
        // An index outside 1..20 returns this empty string, while a valid index returns the field
        // as stored, which may be null.
        String desc = "";
        switch (idx) {
            case 1:
                desc = getDescVal01();
                break;
            case 2:
                desc = getDescVal02();
                break;
            case 3:
                desc = getDescVal03();
                break;
            case 4:
                desc = getDescVal04();
                break;
            case 5:
                desc = getDescVal05();
                break;
            case 6:
                desc = getDescVal06();
                break;
            case 7:
                desc = getDescVal07();
                break;
            case 8:
                desc = getDescVal08();
                break;
            case 9:
                desc = getDescVal09();
                break;
            case 10:
                desc = getDescVal10();
                break;

            case 11:
                desc = getDescVal11();
                break;
            case 12:
                desc = getDescVal12();
                break;
            case 13:
                desc = getDescVal13();
                break;
            case 14:
                desc = getDescVal14();
                break;
            case 15:
                desc = getDescVal15();
                break;
            case 16:
                desc = getDescVal16();
                break;
            case 17:
                desc = getDescVal17();
                break;
            case 18:
                desc = getDescVal18();
                break;
            case 19:
                desc = getDescVal19();
                break;
            case 20:
                desc = getDescVal20();
                break;
        }

        return desc;
    }

    private class TabGenDefPrintTitle implements Serializable {
        private String title;
        private String subTitle;

        public TabGenDefPrintTitle(String title, String subTitle) {
            super();
            this.title = title;
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

    }

    /**
     * Writes both custom4 and the printTitle copy so the raw field and getPrintTitle agree.
     */
    public void setPrintTitle(String printTitle) {
        this.custom4 = printTitle;
        this.printTitle.setTitle(printTitle);
    }

    public String getPrintTitle() {
        return this.printTitle.getTitle();
    }

    /**
     * Same pairing for custom5, which getSpecs also parses as specs JSON.
     */
    public void setPrintSubTitle(String printSubTitle) {
        this.custom5 = printSubTitle;
        this.printTitle.setSubTitle(printSubTitle);
    }

    public String getPrintSubTitle() {
        return this.printTitle.getSubTitle();
    }

    /**
     * This method will be return true if tab has more one fields else false
     */
    public boolean hasMoreOneFields(){
        // Only descVal02 is checked: descVal01 set with descVal02 blank counts as a single field,
        // whatever later slots hold.
        return StringUtils.trim(getDescVal02()).length() > 0;
    }

    /**
     * Return the list of visible fields from TABGENDEF, this will be get from
     * the specs (CUSTOM5)
     */
    public boolean[] getVisibleColumns() {
        boolean[] visibleColumns = null;
        TabGenDefSpecs specs = getSpecs();
        // specs is null when custom5 is null, empty or not parseable specs JSON, such as a plain
        // subtitle; then column i is visible when description i+1 is non-blank, so descVal01
        // "Code", descVal02 "Name" and the rest empty give true, true and eighteen false.
        if (specs == null) {
            // Creo un array booleano di default, posso vedere solo le colonne
            // del tavolo valorizzate nella tab gen def
            visibleColumns = new boolean[MAX_FIELD];
            for (int i = 0; i < MAX_FIELD; i++) {
                visibleColumns[i] = !StringUtils
                        .trim(getDescIdxField(i + 1)).isEmpty();// 1..20
            }
        } else {
            // The parsed array is returned as is, so its length follows the JSON rather than
            // MAX_FIELD.
            visibleColumns = specs.getVisibleColumns();
        }
        return visibleColumns;
    }

    /**
     * Return the value index from desc
     * @param desc
     * @return -1 = not found
     */
    public int getValIdxFromDesc(String desc) {
        // Both sides are trimmed and compared ignoring case, so " name " finds descVal02 "Name"
        // and returns 2; the first matching slot wins when descriptions repeat.
        desc = StringUtils.trim(desc);
        for (int i = 0; i < TabGenDef.MAX_FIELD; i++) {
            String currentDesc = StringUtils.trim(this.getDescIdxField(i + 1));
            if (currentDesc.equalsIgnoreCase(desc)) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int compareTo(Object another) {

        TabGenDef tgd = (TabGenDef) another;

        // String.compareTo is case-sensitive, so "B" sorts before "a".
        return getTabName().compareTo(tgd.getTabName());

    }

    /**
     * Parse the specs stored in CUSTOM5, null if they cannot be parsed
     */
    private TabGenDefSpecs getSpecs() {

        String json = getCustom5();
        TabGenDefSpecs specs = null;
        try {
            // Any parse exception is logged with the raw text and yields null, which
            // getVisibleColumns treats as no specs.
            Gson gson = new Gson();
            specs = gson.fromJson(json, TabGenDefSpecs.class);
        } catch (Exception e) {
            Log.w(TAG, "Unable to parse tabgendefspecs: " + json);
        }
        return specs;

    }

    /**
     * Il campo TAB_DESC contiene un JSON da cui vengono ricavati i due
     * descrittivi Normale e Dettaglio
    */
    private void setTabDescs(){

        // Both are reset first so a failed parse never keeps values from an earlier tabDesc.
        mTabDesc = "";
        mTabDescDetail = "";

        try{
            Gson gson = new Gson();
            // Example: {"description":" Clients ","detailDescription":"All clients"} gives
            // "Clients" and "All clients".
            TabGenDefDesc tgdDesc = gson.fromJson(tabDesc, TabGenDefDesc.class);
            mTabDesc = StringUtils.trim(tgdDesc.getDescription());
            mTabDescDetail = StringUtils.trim(tgdDesc.getDetailDescription());
        }catch (Exception e){
            // Text that is not a JSON object, such as Clients, makes Gson throw, so the raw
            // tabDesc becomes the short description and the detail stays empty.
            mTabDesc = tabDesc;
        }
    }

    private class TabGenDefSpecs implements Serializable {

        /**
         * Read by getVisibleColumns in place of the default array, where index 0 stands for
         * descVal01.
         */
        private boolean[] visibleColumns;

        public TabGenDefSpecs(boolean[] visibleColumns) {
            super();
            this.visibleColumns = visibleColumns;
        }

        public boolean[] getVisibleColumns() {
            return visibleColumns;
        }

    }

    private class TabGenDefDesc implements Serializable {
        /**
         * Bound by name from the tabDesc JSON keys description and detailDescription.
         */
        private String description;

        private String detailDescription;

        public String getDescription() {
            return description;
        }

        public String getDetailDescription() {
            return detailDescription;
        }

        public TabGenDefDesc(String description, String detailDescription) {
            this.description = description;
            this.detailDescription = detailDescription;
        }
    }
}
