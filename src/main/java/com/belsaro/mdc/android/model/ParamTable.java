/*
 * Mutable holder for one parameter row. The no-argument constructor plus setters build a row field
 * by field, while the full constructor fills every column at once. Each of the thirteen fields has
 * exactly one getter and one setter.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the paramtable table: a local parameter identified by paramcategory and paramname
 * (DAOParamTable); custom6..8 hold longs and custom9/10 doubles. The ParamTable* subclasses give
 * named access to the rows of one category.
 */
public class ParamTable extends JSONModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The five text columns start as empty strings rather than null, so a row built with the
	 * no-argument constructor returns "" from getCustom1 to getCustom5 until they are set;
	 * paramcategory, paramname and paramvalue stay null in that case.
	 */
	private String custom1 = "";
	private String custom2 = "";
	private String custom3 = "";
	private String custom4 = "";
	private String custom5 = "";
	private String paramcategory;
	private String paramname;
	private String paramvalue;
	/**
	 * With the no-argument constructor the numeric columns keep the Java defaults, 0 for custom6
	 * to custom8 and 0.0 for custom9 and custom10.
	 */
	private long custom6;
	private long custom7;
	private long custom8;
	private double custom9;
	private double custom10;

	public ParamTable() {
		super();
	}

	/**
	 * The last two parameters are custom10 and then custom9, the reverse of their numbering, and
	 * each is assigned by name, so a caller must pass custom10's value first. Passing null for a
	 * text column replaces its "" default.
	 */
	public ParamTable(String custom1, String custom2, String custom3, String custom4, String custom5, String paramcategory, String paramname, String paramvalue, long custom6, long custom7, long custom8, double custom10, double custom9) {
		super();
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.paramcategory = paramcategory;
		this.paramname = paramname;
		this.paramvalue = paramvalue;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom10 = custom10;
		this.custom9 = custom9;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	public String getParamcategory() {
		return paramcategory;
	}

	public void setParamcategory(String paramcategory) {
		this.paramcategory = paramcategory;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}

	public long getCustom6() {
		return custom6;
	}

	public void setCustom6(long custom6) {
		this.custom6 = custom6;
	}

	public long getCustom7() {
		return custom7;
	}

	public void setCustom7(long custom7) {
		this.custom7 = custom7;
	}

	public long getCustom8() {
		return custom8;
	}

	public void setCustom8(long custom8) {
		this.custom8 = custom8;
	}

	public double getCustom9() {
		return custom9;
	}

	public void setCustom9(double custom9) {
		this.custom9 = custom9;
	}

	public double getCustom10() {
		return custom10;
	}

	public void setCustom10(double custom10) {
		this.custom10 = custom10;
	}

}
