package com.belsaro.mdc.android.advancedfeatures.pdf;

import java.io.Serializable;

/**
 * Specification a PDF template carries in a link annotation's URI as JSON, e.g.
 * {"type":2,"name":"SIGN_CUSTOMER","required":true}: PdfMapper turns the link's rectangle into a form field of that
 * type (2 = signature field) and name, marked required when asked.
 */
public class LinkAnnotationSpecs implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_SIGNATURE = 2;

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
