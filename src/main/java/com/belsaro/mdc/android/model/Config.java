package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the configuration table: a parameter name and its value.
 */
public class Config extends JSONModel {

	private static final long serialVersionUID = 1L;

	/**
	 * No setters: key and value stay as given at construction, null included.
	 */
	private String key;
	private String value;

	public Config(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
