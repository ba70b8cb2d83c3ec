/*
 * Pairs a name string with an int value in a JSONModel. The constructor sets both values, and each
 * has a getter and a setter that replace it without any check.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class Uuid extends JSONModel {
	
	private static final long serialVersionUID = -4847239579224728676L;
	
	// ---------------------------------------------------------------------------------------------
	// Dati Applicativi
	// ---------------------------------------------------------------------------------------------
	
	private String uidName;
	/**
	 * A plain int, so the value is limited to the signed 32-bit range.
	 */
	private int uid;
	
	// ---------------------------------------------------------------------------------------------
	// Costruttore
	// ---------------------------------------------------------------------------------------------	
	public Uuid(String uidName, int uid) {
		this.uidName = uidName;
		this.uid = uid;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Getter
	// ---------------------------------------------------------------------------------------------
	
	public String getUidName() {
		return uidName;
	}

	public int getUid() {
		return uid;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Setter
	// ---------------------------------------------------------------------------------------------

	public void setUidName(String uidName) {
		this.uidName = uidName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public String toXML(){
		StringBuilder xmlBuilder = new StringBuilder();
		
		return xmlBuilder.toString();
	}
	
	// ---------------------------------------------------------------------------------------------
	// Classe
	// ---------------------------------------------------------------------------------------------
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}	

}
