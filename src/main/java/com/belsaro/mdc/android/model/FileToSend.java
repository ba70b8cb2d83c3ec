/*
 * Describes one file queued for sending: its path, a numeric type, and the idq, idgr, idd and
 * progressivo numbers it belongs to, with plain getters, setters and a toString for log output.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class FileToSend extends JSONModel {

	// Tipo di file non utilizzato
	public final static int TYPE_NOT_USED = 0;

	private String filepath;
	private int filetype, idd, idgr, idq, progressivo;


	/**
	 * The argument order idq, idgr, idd, progressivo, filepath, filetype differs from the field
	 * order. The four leading ints share a type, so a call that mixes them up still compiles and
	 * stores the numbers in the wrong fields.
	 */
	public FileToSend(int idq, int idgr, int idd, int progressivo, String filepath, int filetype) {
		this.filepath = filepath;
		this.filetype = filetype;
		this.idd = idd;
		this.idgr = idgr;
		this.idq = idq;
		this.progressivo = progressivo;
	}

	public String getFilepath() {
		return this.filepath;
	}

	public int getFiletype() {
		return this.filetype;
	}

	public int getIdd() {
		return this.idd;
	}

	public int getIdgr() {
		return this.idgr;
	}

	public int getIdq() {
		return this.idq;
	}

	public int getProgressivo() {
		return this.progressivo;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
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

	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}

	@Override
	public String toString() {
		// Prints every field and quotes only filepath, so an empty path shows as '' and a null one
		// as 'null'.
		return "FileToSend{" +
				"filepath='" + filepath + '\'' +
				", filetype=" + filetype +
				", idd=" + idd +
				", idgr=" + idgr +
				", idq=" + idq +
				", progressivo=" + progressivo +
				'}';
	}
}
