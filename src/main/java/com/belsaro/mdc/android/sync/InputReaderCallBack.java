package com.belsaro.mdc.android.sync;

import java.util.ArrayList;
import java.util.Set;

/**
 * Used by InputReader.loadData: one onDbInsertOrUpdate / onDbDelete per table block and operation,
 * in the order of the text (after onDbClear when the server asks to delete all local data), then
 * onSuccess, or onFailure when the text can't be read.
 */
interface InputReaderCallBack {

	/**
	 * Called before any onDb* call of the same text, so the records that follow go into emptied
	 * tables.
	 */
	void onDbClear();

	void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords);

	void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords);

	void onProgress(String label, int progress);

	/**
	 * Ends the load in place of onSuccess. It is reached when the text can't be read.
	 */
	void onFailure();

	/**
	 * @param sessionId           the tabgen session id given to loadData (&gt; 0: pages are waiting)
	 * @param requiredToUpdateApp the server requires a newer app
	 * @param deleteAll           the server asked to delete all local data (onDbClear was called)
	 * @param appDownloadUrl      where to download the newer app ("" if none)
	 * @param listOfTableReceived names of the tables that had records
	 * @param done                the flag given to loadData (last tabgen page)
	 */
	void onSuccess(int sessionId, boolean requiredToUpdateApp, boolean deleteAll, String appDownloadUrl, Set<String> listOfTableReceived, boolean done);
}
