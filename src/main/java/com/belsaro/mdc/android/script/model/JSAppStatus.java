/*
 * Holds three counts given at construction and exposes them read-only; getScript contributes no
 * JavaScript and returns an empty string.
 */
package com.belsaro.mdc.android.script.model;

public class JSAppStatus extends AJSModel {

	private int draftCount;
	private int fileToSend;
	private int dataToSend;

	/**
	 * Values are stored as given with no range check, so negative counts pass through unchanged.
	 */
	public JSAppStatus(int draftCount, int fileToSend, int dataToSend) {
		this.draftCount = draftCount;
		this.fileToSend = fileToSend;
		this.dataToSend = dataToSend;
	}

	public String getScript() {
		String result = "";
		return result;
	}

	public int getDraftCount() {
		return draftCount;
	}

	public int getFileToSend() {
		return fileToSend;
	}

	public int getDataToSend() {
		return dataToSend;
	}
}
