package com.belsaro.mdc.android.app.callback.syncprocess;

/**
 * Result of a data sync started through AppSyncProcess (syncData, syncDataAll, syncDataSendDataOnly,
 * syncDataSendMediaOnly, syncDataGetDataOnly). Called on the thread that runs SyncClient's handler.
 */
public interface SyncDataCallback {

	/**
	 * Which kind of downloaded data changed in the sync: lookup tables (tabgen, tabgens1, tabgenext),
	 * questionnaire definitions (questionnaires, questions, items, tabgendef, tabgenacq, scripts...),
	 * both or none.
	 */
	enum DataChanged {
		/**
		 * Neither lookup tables nor definitions changed in this sync.
		 */
		NONE,
		TABGEN,
		DEFINITION,
		/**
		 * Both lookup tables and questionnaire definitions changed.
		 */
		BOTH
	}

	/**
	 * @param clearCache                the server asked to delete all local data before loading (the global script cache was cleared)
	 * @param changedEnableAppBarConfig the app bar setting changed with the sync (the main form must be rebuilt)
	 * @param idgrSentCount             number of answer groups sent
	 * @param mediaSentCount            number of media files sent
	 * @param dataChanged               which downloaded data changed
	 */
	void onSuccess(boolean clearCache, boolean changedEnableAppBarConfig, int idgrSentCount, int mediaSentCount, DataChanged dataChanged);

	/**
	 * No detail is passed; callers only learn that the sync failed.
	 */
	void onFailure();
}
