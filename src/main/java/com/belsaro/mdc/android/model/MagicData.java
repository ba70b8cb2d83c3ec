/*
 * Pairs a data string and a memo with a long idprogr and the int ids idd, idgr and idq. All are
 * set by the constructor and exposed through plain getters and setters.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class MagicData extends JSONModel {

	private long idprogr;
	private int idd, idgr, idq;
	private String data, memo;

	/**
	 * The argument order is data, memo, idprogr, then idd, idgr, idq, and only idprogr is a long.
	 * Swapping the two strings or the three ints still compiles.
	 */
	public MagicData(String data, String memo, long idprogr, int idd, int idgr, int idq) {
		this.data = data;
		this.memo = memo;
		this.idprogr = idprogr;
		this.idd = idd;
		this.idgr = idgr;
		this.idq = idq;
	}

	public String getData() {
		return data;
	}

	public String getMemo() {
		return memo;
	}

	public long getIdprogr() {
		return idprogr;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdgr() {
		return idgr;
	}

	public int getIdq() {
		return idq;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setIdprogr(long idprogr) {
		this.idprogr = idprogr;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}

	public void setIdq(int idq) {
		this.idq = idq;
	}
}
