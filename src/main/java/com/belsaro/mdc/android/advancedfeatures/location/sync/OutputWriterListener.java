/*
 * Declares a per-record hook that receives one output record and its index.
 */
package com.belsaro.mdc.android.advancedfeatures.location.sync;

interface OutputWriterListener {
	public void onProcessOutRecord(String outRecord, int outRecordIndex);
}
