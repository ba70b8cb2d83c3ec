package com.belsaro.mdc.android.sync;

/**
 * Used by OutputWriter.unloadData: getData gives the table blocks to send, onSuccess receives the
 * complete upload text.
 */
interface OutputWriterCallback {

	/** The table blocks to upload (sync text format), "" for none. */
	String getData();

	/**
	 * Called once, with 100, when the upload text is complete.
	 */
	void onProcess(String message, int progress);

	void onSuccess(String unloadedData);

	void onFailure();
}
