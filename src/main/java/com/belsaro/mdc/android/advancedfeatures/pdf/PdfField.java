/*
 * Holds a named value and an integer type code; the typed getters cast the stored object, logging
 * a failed cast and returning a default instead of throwing.
 */
package com.belsaro.mdc.android.advancedfeatures.pdf;

import android.graphics.Bitmap;

import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;

public class PdfField implements Serializable {

	//Serial version id 
	private static final long serialVersionUID = -8388021760766990243L;
	
	//Attributes
	private String fieldName = null;
	private Object fieldValue = null;
	/**
	 * Meant to hold one of the TYPE_ constants; the default 0 matches none of them.
	 */
	private int fieldType = 0;
	
	//Mapping type
	public static final int TYPE_STRING = 1;
	public static final int TYPE_IMAGE_PATH = 2;
	public static final int TYPE_IMAGE_BITMAP = 3;
	
	public PdfField(String aFieldName, Object aFieldValue, int aFieldType) {
		fieldName = aFieldName;
		fieldValue = aFieldValue;
		fieldType = aFieldType;
	}

	public String getFieldName() {
		return fieldName;
	}
	
	public Object getFieldValue() {
		return fieldValue;
	}

	public String getFieldValueAsString() {
		String aValue = "";
		try {
			// A non-String value throws ClassCastException and leaves the empty string; a null
			// value passes the cast and is returned as null.
			aValue = (String) fieldValue;
		} catch (Exception e) {
			Logger.e(e);
		}
		return aValue;
	}
	
	public Bitmap getFieldValueAsBitmap() {
		Bitmap aValue = null;
		try {
			// A value of another type is logged, and null is returned.
			aValue = (Bitmap) fieldValue;
		} catch (Exception e) {
			Logger.e(e);
		}
		return aValue;
	}
	
	public int getFieldType() {
		return fieldType;
	}
}
