package com.belsaro.mdc.android.app;

import android.os.Looper;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class manage the Busy status on application.
 * This means that the status is global and it's the same on all activites and fragments and also in all threads.
 * With the busy status you could prevent some click that should be performed only when app is idle.
 *
 */
public final class AppStatus
{
    private static final String LOG_TAG_SUFFIX = "APPSTATUS";

    private static final boolean LOG_IF_ALREADY_BUSY = true;

    /** Global busy status */
    private static final AtomicBoolean mBusy = new AtomicBoolean(false);

    private static final int WAITING_FREE_DELAY_MS = 500;

    private static final int RELEASE_DELAY_MS = 0;

    private static ReleaseThread mReleaseThread = null;

    private AppStatus()
    {
    }

    /**
     * Called after login to reset the busy status
     */
    public static synchronized void init()
    {
        mBusy.set(false);

        Logger.d(LOG_TAG_SUFFIX, "AppStatus.init");
    }

    /**
     * return true if was FREE and now BUSY, else already was BUSY
     */
    public static synchronized boolean ifFreeSetBusy(String from)
    {
        // Atomic test-and-set: only one caller can move FREE to BUSY, and true means this caller
        // now owns the busy state and must release it.
        boolean freeAndSetBusy = mBusy.compareAndSet(false, true);

        // A newly taken BUSY state cancels any pending delayed release, so a late release cannot
        // free it.
        if ( freeAndSetBusy )
            interruptRelease();

        Logger.d(LOG_TAG_SUFFIX, new StringBuilder().append("AppStatus: IS_FREE_SET_BUSY(").append(from).append(") ").append((freeAndSetBusy) ? "was FREE now BUSY" : ((LOG_IF_ALREADY_BUSY) ? "BUSY" : "")).toString());

        return ( freeAndSetBusy );
    }

    /**
     * Return true if not FREE ,false on FREE
     */
    public static synchronized boolean isBusy(String from)
    {
        Logger.d(new StringBuilder().append("AppStatus: isBusy(").append(from).append(") ").append((mBusy.get()) ? "BUSY" : "FREE").toString());

        return mBusy.get();
    }

    /**
     * Always release status ( return it to FREE )
     */
    public static synchronized void release(String from)
    {
        // Releasing when already FREE is a silent no-op, so duplicate releases are harmless.
        if (mBusy.compareAndSet(true, false))
        {
            Logger.d(LOG_TAG_SUFFIX, "AppStatus: RELEASED(" + from + ")");
        }
    }

    /**
     * Run a runnable when the app status is free. After that the thread will set the app status as BUSY
     * @see #runOnMainThreadWhenFreeAndSetBusy(Runnable, String)
     * @param runnable
     * @param from
     */
    public static synchronized void runOnMainThreadWhenFreeAndSetBusy(Runnable runnable, String from)
    {
        runOnMainThreadWhenFreeAndSetBusy(runnable, from, 0);
    }

    /**
     * Run a runnable when the app status is free, and after defined delayMillis ms. After that the thread will set the app status as BUSY
     * @see #runOnMainThreadWhenFreeAndSetBusy(Runnable, String)
     * @param runnable
     * @param from
     * @param delayMillis
     */
    public static synchronized void runOnMainThreadWhenFreeAndSetBusy(Runnable runnable, String from, int delayMillis)
    {
        Logger.d(LOG_TAG_SUFFIX, new StringBuilder().append("AppStatus: RUN_WHEN_FREE(").append(from).append(") ").append((mBusy.get()) ? (LOG_IF_ALREADY_BUSY ? "now is BUSY" : "") : "now is FREE").toString());

        // The runnable will be executed when FREE again
        RunWhenFreeThread runWhenFreeThread = new RunWhenFreeThread(runnable, from, delayMillis);
        runWhenFreeThread.start();
    }

    private static void interruptRelease()
    {
        try
        {
            if ( mReleaseThread != null )
                mReleaseThread.interrupt();;

        }
        catch (Throwable t) {}
    }

    private static void startRelease(String from)
    {
        mReleaseThread = new ReleaseThread(from);
        mReleaseThread.start();
    }

    /**
     * Private thread to wait for FREE status before starting the runnable
     *
     */
     private static class RunWhenFreeThread extends Thread
    {
        private Runnable mRunnable;
        private String mFrom;
        private MHandler mExecuteHandler;
        private int mDelay;

        RunWhenFreeThread(Runnable runnable, String from, int delay)
        {
            mRunnable = runnable;
            mFrom = from;
            mDelay = delay;
            // Posting to the main Looper makes the runnable run on the UI thread whatever thread
            // called.
            mExecuteHandler = new MHandler(Looper.getMainLooper());
        }

        @Override
        public void run()
        {
            boolean statusSetBusy = false;

            do
            {
                // Try to acquire FREE and set BUSY
                boolean freeAndSetBusy = mBusy.compareAndSet(false, true);

                statusSetBusy = freeAndSetBusy;

                if ( statusSetBusy )
                {
                    Logger.d(LOG_TAG_SUFFIX, new StringBuilder().append("AppStatus: RUN_WHEN_FREE(").append(mFrom).append(") ").append((statusSetBusy) ? "was FREE now BUSY" : ((LOG_IF_ALREADY_BUSY) ? "BUSY" : "")).toString());
                }
                else
                {
                    try
                    {
                        Thread.sleep(WAITING_FREE_DELAY_MS);
                    }
                    catch (InterruptedException e) {}
                }
            }
            while ( ! statusSetBusy );

            try
            {
                // BUSY is already set here, before the runnable runs; the runnable or its caller
                // is responsible for release().
                if ( mDelay == 0 )
                    mExecuteHandler.post(mRunnable);
                else
                    mExecuteHandler.postDelayed(mRunnable, mDelay);
            }
            catch (Throwable e)
            {
                Logger.d(LOG_TAG_SUFFIX, "AppStatus: runOnMainThreadWhenFreeAndSetBusy error executing runnable: " + e.getMessage());
            }
        }
    }


    /**
     * Private thread to release Busy
     *
     */
    private static class ReleaseThread extends Thread
    {
        private String mFrom;

        ReleaseThread(String from)
        {
            mFrom = from;
        }

        @Override
        public void run()
        {
            try
            {
                // A delay of 0 releases at once; an interrupt during the sleep skips the release
                // and BUSY stays set.
                Thread.sleep(RELEASE_DELAY_MS);
                mBusy.set(false);

                Logger.d(LOG_TAG_SUFFIX, "AppStatus: RELEASED(" + mFrom + ")");
            }
            catch ( Exception e )
            {
                Logger.d(LOG_TAG_SUFFIX, "AppStatus: INTERRUPTED_RELEASE(" + mFrom + ")");
            }
        }
    }

}
