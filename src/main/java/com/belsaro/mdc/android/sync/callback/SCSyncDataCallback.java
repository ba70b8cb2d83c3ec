package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.DataValues;

import java.util.ArrayList;
import java.util.Set;

/**
 * Steps of SyncClient.syncData. onGetData gives the text to upload; the onDb* calls apply the data
 * received (in the order it comes); then onSuccess or onFailure ends the sync.
 */
public interface SCSyncDataCallback {

	/** The upload text (answers and the other changed tables, sync text format). */
	String onGetData();

	/** The server asked to delete all local data before loading. */
	void onDbClear();

	/**
	 * One call per table block, in the order received. These calls come after onDbClear when the
	 * server asked to delete all local data.
	 */
	void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords);

	/**
	 * Deletes arrive as their own blocks. Apply them in the order given, relative to the inserts.
	 */
	void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords);

	/**
	 * @param requiredToUpdateApp the server requires a newer app
	 * @param deleteAll           the server cleared the local data before loading
	 * @param appDownloadUrl      where to download the newer app ("" if none)
	 * @param receivedTableList   names of the tables that received records
	 * @param mediaSentTot        number of media files sent
	 */
	void onSuccess(boolean requiredToUpdateApp, boolean deleteAll, String appDownloadUrl, Set<String> receivedTableList, int mediaSentTot);

	/**
	 * @param errorCode    CONNECTION, GENERAL, CLIENT_UNLOAD_DATA_ERROR, CLIENT_LOAD_DATA_ERROR,
	 *                     SERVER_LOAD_DATA_ERROR, SERVER_UNLOAD_DATA_ERROR, CLIENT_UPLOAD_MEDIA_ERROR
	 * @param errorMessage detail, may be empty
	 */
	void onFailure(String errorCode, String errorMessage);
}
