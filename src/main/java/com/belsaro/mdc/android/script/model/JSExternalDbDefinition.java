/*
 * Immutable description of an external database (validity, path, read-only and create-if-needed
 * flags) set once in the constructor; getScript contributes no JavaScript.
 */
package com.belsaro.mdc.android.script.model;

public class JSExternalDbDefinition extends AJSModel {

	private boolean isValid = false;
	/**
	 * The "" default is always overwritten by the constructor, so path holds whatever the caller
	 * passed, null included.
	 */
	private String path = ""; 
	private boolean readOnly = false;
	private boolean createIfNecessary = false;

	public JSExternalDbDefinition(boolean isValid, String path, boolean readOnly, boolean createIfNecessary) {
		this.isValid				= isValid;
		this.path 					= path;
		this.readOnly 				= readOnly;
		this.createIfNecessary 		= createIfNecessary;
	}

	public boolean isValid() {
		return isValid;
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public boolean isCreateIfNecessary() {
		return createIfNecessary;
	}

	public String getScript() {
		String result = "";
		return result;
	}

}
