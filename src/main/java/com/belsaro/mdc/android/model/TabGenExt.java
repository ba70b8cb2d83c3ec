/*
 * Holds one extension row keyed by tabName and key, with a default value plus three integer and
 * two string custom fields. All values are set once in the constructor, since the class exposes
 * only getters.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class TabGenExt extends JSONModel {

	private static final long serialVersionUID = -7899816974523855549L;
	private String tabName;
	private String key;
	private int idd;
	private String defValue;
	private int custom1;
	private int custom2;
	private int custom3;
	private String custom4;
	private String custom5;

	public TabGenExt(String tabName, String key, int idd, String defValue, int custom1, int custom2, int custom3, String custom4, String custom5) {
		super();
		this.tabName = tabName;
		this.key = key;
		this.idd = idd;
		this.defValue = defValue;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
	}

	public String getTabName() {
		return tabName;
	}

	public String getKey() {
		return key;
	}

	public int getIdd() {
		return idd;
	}

	public String getDefValue() {
		return defValue;
	}

	public int getCustom1() {
		return custom1;
	}

	public int getCustom2() {
		return custom2;
	}

	public int getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	@Override
	public String toString() {
		// Lists all nine fields by name, giving a readable form of the row.
		return "TabGenExt [tabName=" + tabName + ", key=" + key + ", idd=" + idd + ", defValue=" + defValue + ", custom1=" + custom1 + ", custom2=" + custom2 + ", custom3=" + custom3 + ", custom4=" + custom4 + ", custom5=" + custom5 + "]";
	}

	public String toXML() {
		return "";
	}

}
