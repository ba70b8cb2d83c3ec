/*
 * Holds one group of answers for a questionnaire: identifiers idq and idgr, start and end
 * date-times kept as strings, a location and five free custom fields. The short constructor sets
 * location and all custom fields to "", so they do not start null; the full constructor stores
 * whatever is passed. setSummary writes a JSON object of answer counts into custom1, replacing
 * anything held there before.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Gruppo di risposte di un questionario, con orari di inizio e fine,
 * posizione e cinque campi personalizzati.
 */
public class AnswerGroup extends JSONModel {

	private static final long serialVersionUID = -5076252589798714798L;

	private String dttimestart;
    private String dtttimeend;
    private String location;
    private String custom1;
    private String custom2;
    private String custom3;
    private String custom4;
    private String custom5;
    private int idgr;
    private int idq;
 
    /**
     * Every argument, null included, is stored as passed. Nothing checks that dtttimeend comes
     * after dttimestart or that the strings are valid date-times.
     */
    public AnswerGroup(int idq, int idgr, String dttimestart, String dtttimeend, String location, String custom1, String custom2, String custom3, String custom4, String custom5) {
    	this.dttimestart = dttimestart;
    	this.dtttimeend = dtttimeend;
    	this.idgr = idgr;
    	this.idq = idq;
    	this.location = location;
    	this.custom1 = custom1;
    	this.custom2 = custom2;
    	this.custom3 = custom3;
    	this.custom4 = custom4;
    	this.custom5 = custom5;
    }
    
    /**
     * Only the identifiers and times come from the caller; the other six strings are set to ""
     * below.
     */
    public AnswerGroup(int idq, int idgr, String dttimestart, String dtttimeend) {
    	this.dttimestart = dttimestart;
    	this.dtttimeend = dtttimeend;
    	this.idgr = idgr;
    	this.idq = idq;
    	this.location = "";
    	this.custom1 = ""; 
    	this.custom2 = "";
    	this.custom3 = "";
    	this.custom4 = "";
    	this.custom5 = "";
    }
    
    public String getDttimestart() {
        return dttimestart;
    }

    public String getDtttimeend() {
        return dtttimeend;
    }

    public int getIdgr() {
        return idgr;
    }

    public int getIdq() {
        return idq;
    }

    public String getLocation() {
		return location;
	}
	
	public String getCustom1() {
		return custom1;
	}
	
	public String getCustom2() {
		return custom2;
	}
	
	public String getCustom3() {
		return custom3;
	}
	
	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public void setDttimestart(String dttimestart) {
        this.dttimestart = dttimestart;
    }

    public void setDtttimeend(String dtttimeend) {
        this.dtttimeend = dtttimeend;
    }

    public void setIdgr(int idgr) {
        this.idgr = idgr;
    }

    public void setIdq(int idq) {
        this.idq = idq;
    }

    public void setLocation(String location) {
		this.location = location;
	}
	
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}
	
	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}
	
	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}
	
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}
	
	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	/**
	 * Salva in custom1 il riepilogo dei conteggi in formato JSON
	 *
	 * @param answerCount
	 * @param answerExtCount
	 * @param answerExtMediaCount
	 * @param answerExtraCount
	 * @param answerExtraMediaCount
	 */
	public void setSummary(int answerCount, int answerExtCount, int answerExtMediaCount, int answerExtraCount, int answerExtraMediaCount) {
		// The JSON is built by string concatenation with fixed key names and unquoted integers.
		// With counts 3, 1, 0, 2, 0 the result is
		// {"answerCount":3,"answerExtCount":1,"answerExtMediaCount":0,"answerExtraCount":2,"answerExtraMediaCount":0}.
		// A negative count is written as-is, for example -1.
		final String tgAnswerSummary =	"{"+
											"\"answerCount\":"				+ answerCount 			+ ","+
											"\"answerExtCount\":"			+ answerExtCount 		+ ","+
											"\"answerExtMediaCount\":"		+ answerExtMediaCount 	+ ","+
											"\"answerExtraCount\":"			+ answerExtraCount 		+ ","+
											"\"answerExtraMediaCount\":"	+ answerExtraMediaCount +
										"}";
		// Overwrites custom1 entirely, so anything stored there earlier, for instance through the
		// full constructor, is replaced.
		setCustom1(tgAnswerSummary);
	}

	@Override
	public String toString() {
		return "AnswerGroup{" +
				"dttimestart='" + dttimestart + '\'' +
				", dtttimeend='" + dtttimeend + '\'' +
				", idgr=" + idgr +
				", idq=" + idq +
				", location='" + location + '\'' +
				", custom1='" + custom1 + '\'' +
				", custom2='" + custom2 + '\'' +
				", custom3='" + custom3 + '\'' +
				", custom4='" + custom4 + '\'' +
				", custom5='" + custom5 + '\'' +
				'}';
	}
}
