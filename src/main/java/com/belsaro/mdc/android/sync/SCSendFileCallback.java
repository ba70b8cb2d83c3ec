package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.model.FileToSend;

/**
 * Result of SyncClient's upload of one queued file (all its chunks).
 */
abstract class SCSendFileCallback {

	/**
	 * @param isSent     true when the file was uploaded, false when it was skipped (missing or unreadable)
	 * @param fileToSend the queue entry
	 */
	abstract void onSuccess(boolean isSent, FileToSend fileToSend);

	/**
	 * The upload failed. A missing or unreadable file does not come here: it comes through
	 * onSuccess with isSent false.
	 */
	abstract void onFailure(FileToSend fileToSend);
}
