package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * What the sync tests share beside DcTestSupport's freshApp and count: waiting for the app's callbacks while the
 * main looper runs.
 */
final class SyncTestSupport {

	private SyncTestSupport() {
	}

	/** Runs the main looper until the condition holds (the app's callbacks come through it). */
	static void await(Callable<Boolean> condition) throws Exception {
		// This waits at most 20 seconds in wall time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep lets the app's worker threads run between looper passes.
			Thread.sleep(10);
		}
		// A final pass runs callbacks posted just as the condition came true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
