package com.belsaro.mdc.android.gui.helper;

import com.belsaro.mdc.android.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 *  Provides a way to prevent double click on a control
 *
 * <pre>
 *    <b>HOW TO
 *    public void onClick(View v) {
 *      // Check
 *      if (PreventDblClick.canClick("HERE_FROM")) {
 *        // Accept click
 *        ..........
 *      }
 *    }
 *    </b>
 *  </pre>
 *
 *
 */
public class PreventDblClick {

    // Is busy or not
    private static final AtomicBoolean mBusy = new AtomicBoolean(false);

    // Prevent double click time
    private static int mPreventDblClickDealyMs;

    // Release thread
    private static ReleaseThread mReleaseThread = null;

    private static final String LOG_TAG_SUFFIX = "PREVENT_DBL_CLICK";

    private static final boolean LOG_IF_ALREADY_BUSY = false;


    private PreventDblClick() {
        mBusy.set(false);
    }


    /**
     * Call this method to check if the click is allowed
     *
     * @param from mnemonic string that indicates the class and method from which the call originates
     */

    public synchronized static boolean canClick(String from) {
        // This default equals the minimum enforced below.
        int delayMs = 300;
        return canClick(from, delayMs);
    }

    /**
     * Global lock shared by all controls: the first click takes it, and every other click returns
     * false until the release thread frees it.
     */
    public synchronized static boolean canClick(String from, int preventDblClickDealyMs) {

        // Set busy if currently free
        boolean result = mBusy.compareAndSet(false, true);

        if (result) {
            // Delays under 300 ms are raised to 300, so the no-delay branch in release() is never
            // reached from here.
            mPreventDblClickDealyMs = preventDblClickDealyMs;

            // Check min waiting time
            if (mPreventDblClickDealyMs < 300)
                mPreventDblClickDealyMs = 300;

            // Stop all release thread running
            interruptRelease();

            // Start release check for the first time
            release(from);

            // Logged only when the click is accepted.
            Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: CAN_CLICK(" + from + ")" + (result ? " was FREE now BUSY" : "BUSY"));

        }

        // Return a false no click is allowed
        return result;

    }

    /**
     * Frees {@code mBusy}: immediately if no delay is set,
     * otherwise after the delay through a release thread
     *
     * @param from mnemonic string that indicates the class and method from which the call originates
     */
    private static void release(String from) {

        // If specified -> no delay -> exit busy mode
        if (mPreventDblClickDealyMs <= 0) {
            if (mBusy.compareAndSet(true, false))
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASED(" + from + ")");
        }

        // If specified -> delay -> start release thread once more
        else {
            if (mBusy.get()) {
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASING(" + from + ")");
                // Only one release thread runs; any earlier one is interrupted.
                interruptRelease();
                startRelease(from);
            }
        }

    }


    private static void interruptRelease() {
        if (mReleaseThread != null) {
            try {
                mReleaseThread.interrupt();
            }
            // Any failure on interrupting is treated as a normal state
            catch (Throwable ignored) {}
        }
    }

    /**
     * Starts the release thread
     *
     * @param from mnemonic string that indicates the class and method from which the call originates
     */
    private static void startRelease(String from) {
        // Start
        mReleaseThread = new ReleaseThread(from);
        // The delay is read from the static field when the thread runs, not when it is created.
        mReleaseThread.start();
    }


    /**
     * Thread to deallocate the object {@code mBusy}
     * of the class {@code PreventDblClick}
     *
     */
    private static class ReleaseThread extends Thread {

        private String mFrom;

        public ReleaseThread(String from) {
            super();
            mFrom = from;
        }

        @Override
        public void run() {
            // An interrupted sleep skips the release, leaving the lock held for the thread that
            // replaced this one.
            try {
                // Wait for the delay
                Thread.sleep(mPreventDblClickDealyMs);

                // Released
                mBusy.set(false);

                // Log released
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASED(" + mFrom + ")");
            }
            catch (Exception e) {
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: INTERRUPTED_RELEASE(" + mFrom + ")");
            }
        }

    }

}
