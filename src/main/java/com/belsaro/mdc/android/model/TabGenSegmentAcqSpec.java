/*
 * Holds one acquisition spec: an int id, a description, the readonly, visible and required flags,
 * and a min and max bound as doubles. The constructor stores every value as passed, without
 * checking that min is at most max. Only getters follow, so the values stay fixed after
 * construction.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class TabGenSegmentAcqSpec extends JSONModel {
	
	private int idAcq;
	private String descrizione;
	private boolean readonly;
	private boolean visible;
	private boolean required;
	private double min;
	private double max;

	public TabGenSegmentAcqSpec(int idAcq, String descrizione, boolean readonly, boolean visible, boolean required, double min, double max) {
		this.idAcq = idAcq;
		this.descrizione = descrizione;
		this.readonly = readonly;
		this.visible = visible;
		this.required = required;
		this.min = min;
		this.max = max;
	}

	public int getIdAcq() {
		return idAcq;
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

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

}
