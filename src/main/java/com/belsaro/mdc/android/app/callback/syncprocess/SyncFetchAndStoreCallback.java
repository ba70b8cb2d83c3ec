package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of AppSyncFetchAndStoreProcess.fetchAndStore.
 */
public interface SyncFetchAndStoreCallback {

	/**
	 * @param entityName     what was fetched
	 * @param recordCount    count of the stored records as AppSyncFetchAndStoreProcess reports it
	 */
	void onSuccess(String entityName, int recordCount);

	/**
	 * entityName comes with failures too, so one callback can tell apart several fetches.
	 */
	void onFailure(String entityName, String errorMessage);
}
