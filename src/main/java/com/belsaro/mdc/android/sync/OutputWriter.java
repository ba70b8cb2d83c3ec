package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.protocol.ProtocolConstants;

/**
 * Builds the upload text of a data sync: the datafile version line, then the table blocks the
 * callback gives (AppSyncProcessDb.unloadData; same layout as the location tracker's writer in
 * advancedfeatures.location.sync).
 * <p>
 * Runs on its own thread: SyncClient's getData hands the work to its handler thread and waits for
 * it, so the caller's thread (the handler's own, usually the main thread) must not be blocked here.
 * onSuccess and onFailure are called on that thread too.
 */
class OutputWriter {

	private static final String TAG = "SYNC_OUTPUT_WRITER";

	/**
	 * Returns at once. The text comes later, through the callback, on the worker thread.
	 */
	void unloadData(final OutputWriterCallback callback) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String text;
				try {
					// Runs on the worker thread, so getData must not need the caller's thread. A
					// null result uploads only the version line.
					String data = callback.getData();
					StringBuilder sb = new StringBuilder();
					// The version line always comes first, even when there are no table blocks.
					sb.append("VERSION=").append(ProtocolConstants.SYNC_DATAFILE_VERSION).append('\n');
					if (data != null) {
						sb.append(data);
					}
					text = sb.toString();
					// Progress is reported only once, at 100, just before onSuccess.
					callback.onProcess("unloadData", 100);
				} catch (Exception ex) {
					Logger.e(ex);
					callback.onFailure();
					return;
				}
				// Outside the try, so an exception thrown by onSuccess is not reported as
				// onFailure as well.
				callback.onSuccess(text);
			}
		}, "SyncOutputWriter");
		worker.start();
	}
}
