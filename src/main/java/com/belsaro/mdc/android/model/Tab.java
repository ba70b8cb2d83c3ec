/*
 * Immutable row of the tab bar table: the constructor sets all fourteen fields and only getters
 * follow, so nothing can change a Tab after it is built.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the tabbars table (the app's tab bar entries); idt and idtb together identify the row (DAOTabs).
 */
public class Tab extends JSONModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields are declared in lexical order of their names (custom1, custom10, custom2 and so on),
	 * and the constructor parameters follow the same order.
	 */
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
	private String img;
	private String tabname;
	/**
	 * idt and idtb are the only int columns; every other column, img included, is held as text.
	 */
	private int idt;
	private int idtb;

	/**
	 * Twelve String parameters come before the two ints, with custom10 directly after custom1.
	 * Swapped string arguments still compile, so callers must keep this exact order.
	 */
	public Tab(String custom1, String custom10, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7, String custom8, String custom9, String img, String tabname, int idt, int idtb) {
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
		this.img = img;
		this.tabname = tabname;
		this.idt = idt;
		this.idtb = idtb;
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

	public String getImg() {
		return img;
	}

	public String getTabname() {
		return tabname;
	}

	public int getIdt() {
		return idt;
	}

	public int getIdtb() {
		return idtb;
	}

}
