package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the dcpersistence table: the JSON data of one kind (ptype) kept for a key (pkey) while a
 * questionnaire is being filled (model.persistence.*).
 */
public class DcPersistence extends JSONModel {

	private static final long serialVersionUID = 1L;

	/**
	 * No setters. data holds the JSON as text; it is not parsed here.
	 */
	private String data;
	private String pkey;
	private String ptype;

	public DcPersistence(String data, String pkey, String ptype) {
		super();
		this.data = data;
		this.pkey = pkey;
		this.ptype = ptype;
	}

	public String getData() {
		return data;
	}

	public String getPkey() {
		return pkey;
	}

	public String getPtype() {
		return ptype;
	}
}
