package com.belsaro.mdc.android.sync;

/**
 * Result of SyncClient's upload of the queued media files: the number of files sent, or a failure
 * (the first file that failed stays queued with the ones after it).
 */
abstract class SCSyncMediaCallback {

	abstract void onSuccess(int mediaSentTot);

	/**
	 * No count is given here. Files sent before the failing one are not reported.
	 */
	abstract void onFailure();
}
