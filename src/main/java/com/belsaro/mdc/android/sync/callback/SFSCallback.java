package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.DataValues;

import java.util.ArrayList;

/**
 * Steps of SyncFetchAndStore.fetchAndStore: the server answered and loading starts, then one
 * onDbInsertOrUpdate per table block received, then onSuccess or onFailure.
 */
public interface SFSCallback {

	/**
	 * Called on the main thread before the first table, even when the document holds no tables.
	 */
	void onStartLoadingData();

	void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues);

	void onSuccess(String entityName);

	/**
	 * When this is called, nothing has been handed on: parsing ends before any table is posted.
	 */
	void onFailure(String entityName, String errorMessage);
}
