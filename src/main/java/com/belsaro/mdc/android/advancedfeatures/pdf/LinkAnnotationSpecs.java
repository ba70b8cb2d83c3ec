package com.belsaro.mdc.android.advancedfeatures.pdf;

/**
 * The JSON a PDF template carries in a link annotation's URI to ask for a form field in its place:
 * {"type":2,"name":"...","required":true} (type 2 is a signature field).
 */
public class LinkAnnotationSpecs {

	/**
	 * No setters; the fields are filled by parsing the annotation's JSON, so their names must
	 * match its keys.
	 */
	private int type;
	private String name;
	private boolean required;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}
}
