/*
 * Holds one local sort-order record as a JSONModel: a record key, a table name, two int
 * identifiers (ls_idd and ls_idq) and an int sort order. The constructor takes all five values,
 * and each has a plain getter and setter. No value is checked or derived from another, so callers
 * decide what each identifier and the ordering mean.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class TabGenLocalSortOrder extends JSONModel {

	private String ls_reckey;
	private String ls_tabname;
	private int ls_idd;
	private int ls_idq;
	private int ls_sortorder;

	public TabGenLocalSortOrder(String ls_reckey, String ls_tabname, int ls_idd, int ls_idq, int ls_sortorder) {
		this.ls_reckey = ls_reckey;
		this.ls_tabname = ls_tabname;
		this.ls_idd = ls_idd;
		this.ls_idq = ls_idq;
		this.ls_sortorder = ls_sortorder;
	}

	public String getLs_reckey() {
		return ls_reckey;
	}

	public String getLs_tabname() {
		return ls_tabname;
	}

	public int getLs_idd() {
		return ls_idd;
	}

	public int getLs_idq() {
		return ls_idq;
	}

	public int getLs_sortorder() {
		return ls_sortorder;
	}

	public void setLs_reckey(String ls_reckey) {
		this.ls_reckey = ls_reckey;
	}

	public void setLs_tabname(String ls_tabname) {
		this.ls_tabname = ls_tabname;
	}

	public void setLs_idd(int ls_idd) {
		this.ls_idd = ls_idd;
	}

	public void setLs_idq(int ls_idq) {
		this.ls_idq = ls_idq;
	}

	public void setLs_sortorder(int ls_sortorder) {
		this.ls_sortorder = ls_sortorder;
	}

}
