/*
 * Holds one empty signature field found in a document: name, rectangle, page and three flags.
 * FCSignaturesEmptyField.addEmptyField builds each one through the constructor, which stores every
 * argument unchanged.
 */
package com.dalnedor.android.namirialfea;

public class FCSignatureEmptyField {

	public String name;
	public float x;
	public float y;
	public float width;
	public float height;
	public int page;
	public boolean invisibile;
	public String description;
	public boolean required;
	public boolean readonly;

	public FCSignatureEmptyField(String name2, float x2, float y2,
			float width2, float height2, int page2, boolean invisibile2,
			String description2, boolean required2, boolean readonly2) {

		super();
		name = name2;
		x = x2;
		y = y2;
		width = width2;
		height = height2;
		page = page2;
		invisibile = invisibile2;
		description = description2;
		required = required2;
		readonly = readonly2;
	}
}
