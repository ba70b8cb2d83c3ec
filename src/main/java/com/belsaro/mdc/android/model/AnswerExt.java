/*
 * Holds an extended answer record: question, answer and group identifiers, a progressive number, a
 * key, ten text values and optional TabGen and TabGenAcq references. Four constructors chain into
 * the full one. The keyval-only form fills all ten values with "", the next form passes null for
 * tg, and the one after that passes null for tga. Any reference not supplied stays null until
 * setTg or setTga is called. keyval has no setter, so it is fixed once the object is built.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.log.Logger;

/**
 * Dettaglio esteso di una risposta: una chiave (keyval), 10 valori testuali
 * e i riferimenti opzionali a TabGen e TabGenAcq.
 */
public class AnswerExt extends JSONModel implements Comparable {

	private static final long serialVersionUID = 5772060224317342543L;
	
	private int idq; 
	private int idd; 
	private int idgr; 
	private int progressivo;
	private String keyval;
	private String val01;
	private String val02;
	private String val03; 
	private String val04;
	private String val05;
	private String val06;
	private String val07;
	private String val08;
	private String val09;
	private String val10;
	private TabGen tg;
	private TabGenAcq tga;
	
	/**
	 * Costruttore completo
	 */
    public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10, TabGen tg, TabGenAcq tga) {

    	// Parameter order is idq, idd, idgr, whereas Answer takes idq, idgr, idd. Swapping them
    	// still compiles because all three are int, but the values land in the wrong fields.
    	this.idq = idq;
    	this.idd = idd;
    	this.idgr = idgr;
    	this.progressivo = progressivo;
    	this.keyval = keyval;
    	this.val01 = val01;
    	this.val02 = val02;
    	this.val03 = val03;
    	this.val04 = val04;
    	this.val05 = val05;
    	this.val06 = val06;
    	this.val07 = val07;
    	this.val08 = val08;
    	this.val09 = val09;
    	this.val10 = val10;
    	this.tg = tg;
    	this.tga = tga;
    } 
    
    public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10, TabGen tg) {
    	
    	// Same as the full constructor, with tga left null.
    	this(idq, idd, idgr, progressivo, keyval, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10, tg, null);
    }
        
    public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10) {
    	// Passes null for tg; the constructor it calls then adds a null tga, so both references
    	// end up null.
    	this(idq, idd, idgr, progressivo, keyval, val01, val02, val03, val04, val05, val06, val07, val08, val09, val10, null);    	
    }
    
    /**
     * Costruttore vuoto per riempimento successivo
     * @param idq
     * @param idd
     * @param idgr
     * @param progressivo
     * @param keyval
     */
    public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval) {
    	
    	// Ten empty strings fill val01 to val10, so the getters return "" instead of null. tg and
    	// tga end up null through the constructor chain.
    	this(idq, idd, idgr, progressivo, keyval, "", "", "", "", "", "", "", "", "", "");
    }

	public void setIdq(int idq) {
		this.idq = idq;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}
    
	public void setTg(TabGen tg) {
		this.tg = tg;
	} 
	
	public void setTga(TabGenAcq tga) {
		this.tga = tga;
	}

	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}
	
    public void setVal01(String val) {
        this.val01 = val;
    }

    public void setVal02(String val) {
        this.val02 = val;
    }

    public void setVal03(String val) {
        this.val03 = val;
    }

	public void setVal04(String val) {
        this.val04 = val;
    }

    public void setVal05(String val) {
        this.val05 = val;
    }

    public void setVal06(String val) {
        this.val06 = val;
    }

    public void setVal07(String val) {
        this.val07 = val;
    }

    public void setVal08(String val) {
        this.val08 = val;
    }

    public void setVal09(String val) {
        this.val09 = val;
    }

    public void setVal10(String val) {
        this.val10 = val;
    }

    public int getIdd() { return idd;  }

	public int getIdgr() { return idgr; }

	public int getIdq() { return idq; }
	
	public String getKeyval() { return keyval; }

	public int getProgressivo() { return progressivo; }
	
	public String getVal01() {
        return val01;
    }

    public String getVal02() {
        return val02;
    }

    public String getVal03() {
        return val03;
    }

	public String getVal04() {
        return val04;
    }

    public String getVal05() {
        return val05;
    }

    public String getVal06() {
        return val06;
    }

    public String getVal07() {
        return val07;
    }

    public String getVal08() {
        return val08;
    }

    public String getVal09() {
        return val09;
    }

    public String getVal10() {
        return val10;
    }
    
    public TabGen getTg() {
		return tg;
	} 
	
	public TabGenAcq getTga() {
		return tga;
	} 
	    
	/**
	 * In questa implementazione torna sempre il valore -1
	 */
	@Override
	public int compareTo(Object another) {
		
		// The cast only checks the argument's type; its result is discarded and no fields are
		// compared. A non-AnswerExt argument raises ClassCastException, which is caught and logged
		// through Logger.e instead of propagating. A null argument casts without error.
		try {
			@SuppressWarnings("unused")
			AnswerExt other = (AnswerExt) another;
		} catch(Exception e) {
			Logger.e(e);
		}
		
		return -1;
	}

	@Override
	public String toString() {
		return "AnswerExt{" +
				"idq=" + idq +
				", idd=" + idd +
				", idgr=" + idgr +
				", progressivo=" + progressivo +
				", keyval='" + keyval + '\'' +
				", val01='" + val01 + '\'' +
				", val02='" + val02 + '\'' +
				", val03='" + val03 + '\'' +
				", val04='" + val04 + '\'' +
				", val05='" + val05 + '\'' +
				", val06='" + val06 + '\'' +
				", val07='" + val07 + '\'' +
				", val08='" + val08 + '\'' +
				", val09='" + val09 + '\'' +
				", val10='" + val10 + '\'' +
				", tg=" + tg +
				", tga=" + tga +
				'}';
	}
}
