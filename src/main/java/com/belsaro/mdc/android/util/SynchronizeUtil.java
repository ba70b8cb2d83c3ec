package com.belsaro.mdc.android.util;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot hand-off between two threads: a worker posts a job to another thread and calls await();
 * the job calls release() when done (SyncClient: the network thread waits for the database work done
 * on the handler thread). Released once, it stays released.
 * (script.js.JSMUi.SyncUI does the same for script dialogs, by polling; it also carries the dialog's
 * value and is private to JSMUi, so it is left apart.)
 */
public class SynchronizeUtil {

	/**
	 * The count is 1, so the first release() opens the latch for good. A release() before await()
	 * makes await() return at once.
	 */
	private final CountDownLatch mLatch = new CountDownLatch(1);

	/**
	 * Blocks until release() is called. An interrupt doesn't end the wait; the thread's interrupt
	 * flag is set again when it returns.
	 */
	public void await() {
		boolean interrupted = false;
		// Waiting again after an interrupt keeps the hand-off intact: the caller never proceeds
		// before the job is done.
		while (true) {
			try {
				mLatch.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the waiting thread go on. */
	public void release() {
		mLatch.countDown();
	}
}
