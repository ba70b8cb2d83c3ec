package com.belsaro.mdc.android.sync;

import java.util.ArrayList;
import java.util.Set;

/**
 * Result of one CMD_TABGEN step of SyncClient: the records of the page (through the onDb* calls),
 * then onSuccess with done=true on the last page, or onFailure.
 */
abstract class SCSyncTabgenCallback {

	/**
	 * Comes before the page's onDb* calls, when the server asks to delete all local data.
	 */
	abstract void onDbClear();

	abstract void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords);

	abstract void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords);

	abstract void onFailure(String errorCode, String errorMessage);

	/**
	 * done false means more pages follow, and syncSessionId identifies the session for the next
	 * step.
	 */
	abstract void onSuccess(int syncSessionId, boolean requiredToUpdateApp, boolean deleteAll, String appDownloadUrl, Set<String> listOfTableReceived, boolean done);
}
