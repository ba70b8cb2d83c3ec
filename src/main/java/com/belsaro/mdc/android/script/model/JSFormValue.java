/*
 * Holds an answer's value and timestamp strings; getScript emits a JavaScript JSFormValue
 * constructor whose text is the same for every instance.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.Answer;

public class JSFormValue extends AJSModel {

	public String value = "";
	public String dttime = "";
	
	public JSFormValue() {
		
	}
	
	/**
	 * There is no null check, so a null from Answer replaces the "" default, and a null answer
	 * throws NullPointerException.
	 */
	public JSFormValue(Answer answer) {
		value  = answer.getVal();
		dttime = answer.getDttime();
	}
	
	public String getScript() {
		String result = "";
		result = result + "function JSFormValue(value,dttime) {\n";
		result = result + "     this.value = value;\n";
		result = result + "     this.dttime = dttime;\n";
		result = result + "}\n\n";
		return result;
	}
}
