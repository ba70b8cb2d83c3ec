/*
 * Holds one item-level acquisition spec: an int id, a description and the readonly, visible and
 * required flags. The constructor sets every value, and the class offers getters only, so an
 * instance never changes after it is built.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class TabGenSegmentAcqItemSpec extends JSONModel {
	
	private int idi;
	private String descrizione;
	private boolean readonly;
	private boolean visible;
	private boolean required;

	public TabGenSegmentAcqItemSpec(int idi, String descrizione, boolean readonly, boolean visible, boolean required) {
		this.idi = idi;
		this.descrizione = descrizione;
		this.readonly = readonly;
		this.visible = visible;
		this.required = required;
	}

	public int getIdi() {
		return idi;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isRequired() {
		return required;
	}

}
