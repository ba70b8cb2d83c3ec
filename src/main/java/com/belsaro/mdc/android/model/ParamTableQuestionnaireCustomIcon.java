/*
 * Views a ParamTable row of category questionnaire_icon as a questionnaire's custom icon. The
 * questionnaire id goes in paramname, and the icon file name is read back from paramvalue.
 */
package com.belsaro.mdc.android.model;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe specializzazione del model ParamTable, questa include una serie di metodi per accedere ai dati contenuti in ParamTable
 */
public class ParamTableQuestionnaireCustomIcon extends ParamTable {

    public static final String PARAM_CATEGORY = "questionnaire_icon";


    /**
     * Copies all thirteen fields of an existing row. A null row leaves whatever ParamTable's
     * no-arg constructor sets. The category is copied as it is and not checked against
     * PARAM_CATEGORY.
     */
    public ParamTableQuestionnaireCustomIcon(ParamTable paramTable) {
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
     * For idQ 42 this gives paramname "42" and the icon name as value, with empty custom strings
     * and zeroed numeric slots; getCustomIcon reads the name back from paramvalue.
     */
    public ParamTableQuestionnaireCustomIcon(int idQ, String nomeFileIconPNG) {
        super("", "", "", "", "", ParamTableQuestionnaireCustomIcon.PARAM_CATEGORY, String.valueOf(idQ),
                nomeFileIconPNG, 0L, 0L, 0L, 0.0, 0.0);
    }


    /**
     * StringUtils.trim strips leading and trailing spaces and control characters and maps null to
     * null, so " icon.png " gives "icon.png".
     */
    public String getCustomIcon() {
        return StringUtils.trim(getParamvalue());
    }

}
