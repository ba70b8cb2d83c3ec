/*
 * Holds one questionnaire's id, description, language and enabled flag. getDesc strips a leading $
 * and stores the result, and both toString and compareTo, which orders by description, read
 * through it.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Modello che rappresenta un'occorrenza di pDs
 * 
 *
 */
public class Questionnaire extends JSONModel implements Comparable{

	private static final long serialVersionUID = 9114395410353844199L;

	private int idq;
	private String desc;
	private String lang;
	private int enable;
	
	
	public Questionnaire(int idq, String desc, String lang, int enabled) {
		super();
		this.desc = desc;
		this.lang = lang;
		this.enable = enabled;
		this.idq = idq;
	}

	public String getDesc() {
		// Mutates desc, removing one $ per call: "$$Form" returns "$Form" first and "Form" next. A
		// null desc throws NullPointerException.
		if (desc.startsWith("$")){
			desc = desc.substring(1);
		}
		return desc;
	}
	
	public String getLang() {
		return lang;
	}
	
	public int getEnabled() {
		return enable;
	}
	
	public boolean isEnabled() {
		// Any positive enable counts as enabled; zero and negatives do not.
		return this.getEnabled() > 0;
	}

	public int getIdq() {
		return idq;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	// ===========================================
	// JSONModel
	// -------------------------------------------

	@Override
	public String toString() {
		return getIdq() + " - " + getDesc();
	}
	
	public int compareTo(Object theOther) {
        // Passing anything that is not a Questionnaire throws ClassCastException. The ordering is
        // by description and is case-sensitive.
        Questionnaire other = (Questionnaire) theOther;
        return this.getDesc().compareTo(other.getDesc());
	}

}
