package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the translations table: the text of a questionnaire (tipo 4), question (2) or answer item (1)
 * in one language. lang, id, idt, idk and tipo together identify the row (DAOTranslation).
 */
public class Translation extends JSONModel {

	private static final long serialVersionUID = 1L;

	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String lang;
	private String translation;
	private int id;
	private int idt;
	/**
	 * idk is a String, unlike id and idt, so it is compared with equals.
	 */
	private String idk;
	private int tipo;

	/**
	 * Parameters follow the declaration order: the customs, lang, translation, then id, idt, idk,
	 * tipo.
	 */
	public Translation(String custom1, String custom2, String custom3, String custom4, String custom5, String lang, String translation, int id, int idt, String idk, int tipo) {
		super();
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.lang = lang;
		this.translation = translation;
		this.id = id;
		this.idt = idt;
		this.idk = idk;
		this.tipo = tipo;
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

	public String getLang() {
		return lang;
	}

	public String getTranslation() {
		return translation;
	}

	public int getId() {
		return id;
	}

	public int getIdt() {
		return idt;
	}

	public String getIdk() {
		return idk;
	}

	public int getTipo() {
		return tipo;
	}

}
