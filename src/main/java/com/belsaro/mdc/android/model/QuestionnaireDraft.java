/*
 * Holds one saved draft of a questionnaire: idq, iddr, a datetime string, a description and ten
 * generic text slots. Of the slots, custom1 carries the value that getDraftFileName returns. The
 * short constructor delegates to the full one, filling the other nine slots with empty strings.
 * toString prints every field.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class QuestionnaireDraft extends JSONModel {

	private static final long serialVersionUID = -4317462083752732958L;

	// CUSTOM1 = nome del file di bozza

	private String custom1;
	private String custom10;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private String custom7;
	private String custom8;
	private String custom9;

	/**
	 * Kept as text, with no parsing or format check here.
	 */
	private String datetime;
	private String descrizione;
	private int iddr;
	private int idq;


	public QuestionnaireDraft(int idq, int iddr, String datetime, String descrizione, String filename){
		// filename goes first as custom1. Nine empty strings follow, for custom10 and then custom2
		// to custom9, because the full constructor lists custom10 right after custom1.
		this(filename, "", "", "", "", "", "", "", "", "", datetime, descrizione, iddr, idq);
	}

	/**
	 * Parameters follow the field declarations, with custom10 second. Swapping it with custom2
	 * still compiles, since both are Strings.
	 */
	public QuestionnaireDraft(String custom1, String custom10, String custom2, String custom3, String custom4,
			String custom5, String custom6, String custom7, String custom8, String custom9, String datetime,
			String descrizione, int iddr, int idq) {
		super();
		this.custom1 = custom1;
		this.custom10 = custom10;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom9 = custom9;
		this.datetime = datetime;
		this.descrizione = descrizione;
		this.iddr = iddr;
		this.idq = idq;
	}





	public String getCustom1() {
		return custom1;
	}

	public String getCustom10() {
		return custom10;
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

	public String getCustom6() {
		return custom6;
	}

	public String getCustom7() {
		return custom7;
	}

	public String getCustom8() {
		return custom8;
	}

	public String getCustom9() {
		return custom9;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public int getIddr() {
		return iddr;
	}

	public int getIdq() {
		return idq;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public void setCustom10(String custom10) {
		this.custom10 = custom10;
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

	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}

	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}

	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}

	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setIddr(int iddr) {
		this.iddr = iddr;
	}

	public void setIdq(int idq) {
		this.idq = idq;
	}


	// ================================================
	// Draft filename
	// ------------------------------------------------

	public String getDraftFileName(){
		// Returns custom1 exactly as stored, null or empty included, with no path handling.
		return getCustom1();
	}


	@Override
	public String toString() {
		// Every String is wrapped in single quotes, so an empty slot prints as '' and a null one
		// as 'null'. iddr and idq print unquoted.
		return "QuestionnaireDraft{" +
				"custom1='" + custom1 + '\'' +
				", custom10='" + custom10 + '\'' +
				", custom2='" + custom2 + '\'' +
				", custom3='" + custom3 + '\'' +
				", custom4='" + custom4 + '\'' +
				", custom5='" + custom5 + '\'' +
				", custom6='" + custom6 + '\'' +
				", custom7='" + custom7 + '\'' +
				", custom8='" + custom8 + '\'' +
				", custom9='" + custom9 + '\'' +
				", datetime='" + datetime + '\'' +
				", descrizione='" + descrizione + '\'' +
				", iddr=" + iddr +
				", idq=" + idq +
				'}';
	}
}
