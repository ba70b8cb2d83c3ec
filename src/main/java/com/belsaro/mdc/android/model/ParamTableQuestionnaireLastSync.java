/*
 * Wraps a ParamTable row in category questionnaire_last_sync that records when a questionnaire was
 * last synchronized. The questionnaire id is stored as the param name, and the sync instant in
 * epoch milliseconds is read back from custom6. One constructor copies an existing row field by
 * field, the other builds a fresh row.
 */
package com.belsaro.mdc.android.model;

import java.util.Date;

public class ParamTableQuestionnaireLastSync extends ParamTable {

	public static final String PARAM_CATEGORY = "questionnaire_last_sync";

	public ParamTableQuestionnaireLastSync(ParamTable paramtdq){
		// A null source is not an error: the row keeps whatever the no-argument ParamTable
		// constructor sets.
		if (paramtdq != null){
			setCustom1(paramtdq.getCustom1());
			setCustom2(paramtdq.getCustom2());
			setCustom3(paramtdq.getCustom3());
			setCustom4(paramtdq.getCustom4());
			setCustom5(paramtdq.getCustom5());
			setParamcategory(paramtdq.getParamcategory());
			setParamname(paramtdq.getParamname());
			setParamvalue(paramtdq.getParamvalue());
			setCustom6(paramtdq.getCustom6());
			setCustom7(paramtdq.getCustom7());
			setCustom8(paramtdq.getCustom8());
			setCustom9(paramtdq.getCustom9());
			setCustom10(paramtdq.getCustom10());
		}
	}

	public ParamTableQuestionnaireLastSync(int idq, Date syncDate){
		// syncDate must be non-null. The id is stored as text, so idq 42 becomes param name "42".
		super("", "", "", "", "", ParamTableQuestionnaireLastSync.PARAM_CATEGORY, String.valueOf(idq), "", syncDate.getTime(), Long.valueOf(0), Long.valueOf(0), Double.valueOf(0), Double.valueOf(0));
	}

	public Date getLastSyncTime(){
		// custom6 is treated as epoch milliseconds.
		return new Date(getCustom6());
	}
}
