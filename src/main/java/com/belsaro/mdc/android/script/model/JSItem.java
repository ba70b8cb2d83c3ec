/*
 * Copies one AnswerItem for scripts: code comes from getVarreturn and descr from getDesc. There is
 * no conversion back, and getScript contributes no JavaScript source.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.AnswerItem;

public class JSItem extends AJSModel {

    public int idri;
    public int itemorder;
    public int idi;
    public String code;
    public String descr;

    public JSItem() {
    }

    public JSItem(AnswerItem answerItem) {
        idri = answerItem.getIdri();
        idi = answerItem.getIdi();
        itemorder = answerItem.getItemorder();
        code = answerItem.getVarreturn();
        descr = answerItem.getDesc();
    }

    public String getScript() {
        return "";
    }

}
