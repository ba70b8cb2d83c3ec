/*
 * Holds one answer value: the value text, a date-time kept as a string, and three integer
 * identifiers. The full constructor takes the identifiers in the order idq, idgr, idd, which
 * differs from the field declaration order. Arguments must follow the parameter list rather than
 * the field layout.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Risposta fornita a una domanda.
 */
public class Answer extends JSONModel {

	private static final long serialVersionUID = 3995643577360484743L;
	
	public static final String FIELD_VALUES_SEPARATOR = "|";
	
    private String val;
    private String dttime;	
    private int idd;
    private int idgr;
    private int idq;
 
    /**
     * Costruttore completo
     * @param idq
     * @param idgr
     * @param idd
     * @param val
     * @param dttime 
     */
    public Answer(int idq, int idgr, int idd, String val, String dttime) {    	
    	this.dttime = dttime;	    	
    	this.val = val;
    	this.idd = idd;
    	this.idgr = idgr;
    	this.idq = idq;
    }
    
    /**
     * Costruttore con il solo valore; gli altri campi restano vuoti o a zero.
     * @param val
     */
    public Answer(String val) {
    	// The identifiers default to 0 and dttime to "". Callers that need them set them
    	// afterwards through setIdq, setIdgr, setIdd and setDttime.
    	this.dttime = "";	    	
    	this.val = val;
    	this.idd = 0;
    	this.idgr = 0;
    	this.idq = 0;
    }
    
    public String getDttime() {
        return dttime;
    }

    public String getVal() {
        return val;
    }

    public int getIdd() {
        return idd;
    }

    public int getIdgr() {
        return idgr;
    }

    public int getIdq() {
        return idq;
    }

    public void setDttime(String dttime) {
        this.dttime = dttime;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setIdd(int idd) {
        this.idd = idd;
    }

    public void setIdgr(int idgr) {
        this.idgr = idgr;
    }

    public void setIdq(int idq) {
        this.idq = idq;
    }


	@Override
	public String toString() {
		return "Answer{" +
				"val='" + val + '\'' +
				", dttime='" + dttime + '\'' +
				", idd=" + idd +
				", idgr=" + idgr +
				", idq=" + idq +
				'}';
	}
}
