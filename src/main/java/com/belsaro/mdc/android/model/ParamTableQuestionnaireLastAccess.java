/*
 * Views a ParamTable row of category questionnaire_last_access as the last time a questionnaire
 * was accessed. The questionnaire id goes in paramname, and the time in milliseconds is read back
 * from custom6.
 */
package com.belsaro.mdc.android.model;

import java.util.Date;

/**
 * Classe specializzazione del model ParamTable, questa include una serie di metodi per accedere ai dati contenuti in ParamTable
 */
public class ParamTableQuestionnaireLastAccess extends ParamTable {

    public static final String PARAM_CATEGORY = "questionnaire_last_access";


    /**
     * Copies all thirteen fields of an existing row unchanged. A null row leaves whatever
     * ParamTable's no-arg constructor sets, and the category is not checked.
     */
    public ParamTableQuestionnaireLastAccess(ParamTable paramTable) {
        if (paramTable != null) {
            this.setCustom1(paramTable.getCustom1());
            this.setCustom2(paramTable.getCustom2());
            this.setCustom3(paramTable.getCustom3());
            this.setCustom4(paramTable.getCustom4());
            this.setCustom5(paramTable.getCustom5());
            this.setParamcategory(paramTable.getParamcategory());
            this.setParamname(paramTable.getParamname());
            this.setParamvalue(paramTable.getParamvalue());
            this.setCustom6(paramTable.getCustom6());
            this.setCustom7(paramTable.getCustom7());
            this.setCustom8(paramTable.getCustom8());
            this.setCustom9(paramTable.getCustom9());
            this.setCustom10(paramTable.getCustom10());
        }
    }

    /**
     * lastAccessTime must not be null, because getTime is called on it. For idQ 7 the row gets
     * paramname "7", an empty paramvalue, and the time in milliseconds in the slot that
     * getLastAccessTime reads back as custom6.
     */
    public ParamTableQuestionnaireLastAccess(int idQ, Date lastAccessTime) {
        super("", "", "", "", "", ParamTableQuestionnaireLastAccess.PARAM_CATEGORY, String.valueOf(idQ),
                "", lastAccessTime.getTime(), 0L, 0L, 0.0, 0.0);
    }

    /**
     * Wraps custom6 in a new Date on each call, so changing the returned Date leaves the row
     * untouched; a stored 0 gives the epoch instant.
     */
    public Date getLastAccessTime() {
        return new Date(getCustom6());
    }

}
