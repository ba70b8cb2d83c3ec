/*
 * Runs a repeating data-only sync while the instance is running and not paused, and tells a
 * listener when definition or tabgen data changed. Each message to the handler built in the
 * constructor runs one sync when the network is up. Its success, its failure and the no-network
 * branch each schedule a one-shot Timer task, whose run posts the next message, so the loop lasts
 * only while mIsRunning is true and mIsPausing is false. start must come first, since pause,
 * resume and setInterval do nothing unless running. Consecutive failures lengthen the delay
 * through getInterval.
 */
package com.belsaro.mdc.android.app;

import android.os.Message;
import android.util.Log;

import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppSyncLiveData {

    private static final String TAG = "APP_SYNC_LIVE_DATA";
    private static final int RESUME_EVENT_DELAY_MILLIS_MIN = 1000;
    private static final int RESUME_EVENT_DELAY_MILLIS_MAX = 3000;    // must be > MIN
    /**
     * Floor for the base delay: _setInterval raises any smaller value to 10000 ms, and it is also
     * the delay used until start sets one.
     */
    private static final int SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL = 10 * 1000;
    private static final int DEBUG_FORCE_INTERVAL = 0;
    private static final int ERROR_DELAY_SEC = 5;
    private static final int MAX_DELAY_SEC = 40;

    /**
     * Records the length of every sync call in milliseconds, on both success and failure.
     */
    private static final Histogram livesyncTimeHisto = new MetricsCollector.Builder().setName("mdc_live_sync_time_histo")
            .setLabel("MDC live sync client Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new Histogram(Histogram.DEFAULT_DURATION_BOUNDS));


    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppSyncLiveData instance = null;

    /**
     * Set by start and cleared by stop through compareAndSet, so a repeated start or stop is a
     * no-op; mIsPausing is toggled the same way by pause and resume.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsPausing = new AtomicBoolean(false);

    /**
     * Receives change notifications; _stop clears it, so it must be set again after a stop.
     */
    private SyncLiveDataCallback mCallback;

    private int mInterval = SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL;
    /**
     * Holds the one pending one-shot timer; _pause and _stop cancel it and set it to null.
     */
    private Timer mTimer = null;
    private MHandler mTimerEventHandler = null;

    /**
     * Count of consecutive sync failures; success resets it to zero and the no-network branch
     * leaves it unchanged.
     */
    private int mSyncErrorCount = 0;
    /**
     * Returns the base interval plus a backoff while failures persist: 0 to 4 random seconds plus
     * 5 seconds per failure, capped at the random part plus 40. Example: with 3 failures and a
     * random value of 2, sec = 2 + 15 = 17, so 10000 + 17000 = 27000 ms. With 9 failures, 2 + 45 =
     * 47 exceeds 40, so sec becomes 42.
     */
    public int getInterval() {
        if (mSyncErrorCount == 0) {
            return mInterval;
        } else {

            // randomize for a randomic second
            int randomic = new Random().nextInt(ERROR_DELAY_SEC);

            // increment based on the error count
            int sec = randomic + ERROR_DELAY_SEC * mSyncErrorCount;
            if (sec > MAX_DELAY_SEC) {
                sec = randomic + MAX_DELAY_SEC;
            }

            return mInterval + (int) TimeUnit.SECONDS.toMillis(sec);
        }
    }


    /**
     * Which methods fire depends on the DataChanged value; BOTH fires both.
     */
    public interface SyncLiveDataCallback {
        public void onDefinitionDataChanged();
        public void onTabgenDataChanged();
    }

    public static AppSyncLiveData getInstance() {
        if (instance == null) {
            instance = new AppSyncLiveData();
        }
        return instance;
    }

    private AppSyncLiveData() {
        mTimerEventHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {


                // Without a network the sync is skipped, but the next tick is still scheduled so
                // polling picks up again once the network returns.
                if (App.getInstance().isNetworkAvailable()) {

                    // nanoTime gives the monotonic duration for the histogram; the wall-clock
                    // start is only used in the log line.
                    final long tsNanoStartSync = System.nanoTime();
                    final long tsStartSync = System.currentTimeMillis();
                    AppSyncProcess.getInstance().syncDataGetDataOnly(new SyncDataCallback() {
                        @Override
                        public void onSuccess(boolean event, boolean isForce, int delay, int maxNumFile, DataChanged dataChanged) {

                            livesyncTimeHisto.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - tsNanoStartSync));

                            Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onSuccess: " +
                                    (System.currentTimeMillis() - tsStartSync) + " ms, dataChanged " + dataChanged);

                            // Clears the backoff so the next delay is the plain interval.
                            mSyncErrorCount = 0;

                            // Only if data has changed I call all callbacks
                            if (dataChanged != DataChanged.NONE) {
                                callJsEndSyncCallback(); // call JS EndSync callback
                                callSyncLiveDataCallback(dataChanged); // call AppSyncLiveData callbacks
                            }

                            // before rescheduling check is started and pause is false
                            if (mIsRunning.get() && !mIsPausing.get()) {
                                int interval = getInterval();
                                scheduleTimer(interval);
                                Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onSuccess re-scheduling timer interval: " + interval);
                            }

                        }

                        @Override
                        public void onFailure() {

                            livesyncTimeHisto.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - tsNanoStartSync));

                            Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onFailure: " +
                                    (System.currentTimeMillis() - tsStartSync) + " ms");

                            // Each failure adds 5 seconds to the next delay, up to the cap in
                            // getInterval.
                            mSyncErrorCount++;

                            // before rescheduling check is started and pause is false
                            if (mIsRunning.get() && !mIsPausing.get()) {
                                int interval = getInterval();
                                scheduleTimer(interval);
                                Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onFailure re-scheduling timer interval: " + interval);
                            }
                        }
                    });
                } else {
                    // skip because network is not available
                    Logger.d(TAG, "timerEventHandler skip network un available");

                    // before rescheduling check is started and pause is false
                    if (mIsRunning.get() && !mIsPausing.get()) {
                        int interval = getInterval();
                        scheduleTimer(interval);
                        Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly network not available re-scheduling timer interval: " + interval);
                    }
                }


            }
        };
    }

    public void setSyncLiveDataCallback(SyncLiveDataCallback syncLiveDataCallback) {
        mCallback = syncLiveDataCallback;
    }

    public void start(int interval) {
        // A second start while running is ignored even with a different interval; otherwise the
        // interval is stored without a restart and the first sync is fired at once.
        if (mIsRunning.compareAndSet(false, true)) {
            _setInterval(interval, false);
            _start(true);
            Log.d(TAG, "start interval: " + interval);
        } else {
            Log.d(TAG, "start skipped, already run");
        }
    }

    public void resume() {
        if (mIsRunning.get()) {
            if (mIsPausing.compareAndSet(true, false)) {
                // nextInt(2000) gives 0 to 1999, so the resumed sync fires 1000 to 2999 ms later;
                // the bound must stay positive or nextInt throws.
                int random = new Random().nextInt(RESUME_EVENT_DELAY_MILLIS_MAX - RESUME_EVENT_DELAY_MILLIS_MIN);
                random = random + RESUME_EVENT_DELAY_MILLIS_MIN;
                Log.d(TAG, "resume in " + random + " millis");
                MHandler.uPostDelayed(() -> {
                    _start(true);
                    Log.d(TAG, "resume");
                }, random);
            }
        } else {
            Log.d(TAG, "resume skipped, not running");
        }
    }

    public void pause() {
        if (mIsRunning.get()) {
            // Cancels only the pending timer; a sync already in flight finishes, but its callbacks
            // see the pause flag and do not reschedule.
            if (mIsPausing.compareAndSet(false, true)) {
                _pause();
                Log.d(TAG, "pause");
            }
        } else {
            Log.d(TAG, "pause skipped, not running");
        }
    }

    public void stop() {
        if (mIsRunning.compareAndSet(true, false)) {
            _stop();
            Log.d(TAG, "stop");
        } else {
            Log.d(TAG, "stop skipped, not running");
        }
    }

    public void setInterval(int interval) {
        if (mIsRunning.get()) {
            // A new value is clamped to the 10 s floor. If not paused, the timer restarts with the
            // full new delay; if paused, the value is only stored and applies after resume.
            if (interval != mInterval) {
                _setInterval(interval, true);
                Log.d(TAG, "setInterval " + interval + " ms");
            } else {
                Log.d(TAG, "setInterval skipped, interval is the same of the last interval");
            }
        } else {
            Log.d(TAG, "setInterval skipped, not running");
        }
    }

    public boolean isRunning() {
        return mIsRunning.get();
    }

    private void _start(boolean firsEvent) {
        // Cancels a timer that is still pending so it does not fire alongside the new event.
        if (mTimer != null) mTimer.cancel();
        if (firsEvent) {
            Logger.d(TAG, "_start generate firsEvent");
            // generate first event for prepare all
            mTimerEventHandler.sendEmptyMessage(); // no delay
        } else {
            int interval = getInterval();
            scheduleTimer(interval);
            Logger.d(TAG, "_start delay: " + interval);
        }
    }

    private void scheduleTimer(int delay) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Rechecks the state when the task fires, in case pause or stop came between
                // scheduling and running.
                if (mIsRunning.get() && !mIsPausing.get()) {
                    Logger.d(TAG, "TimerTask call timerEventHandler");
                    mTimerEventHandler.sendEmptyMessage();
                }
            }
        };
        // A fresh Timer is created each time because a cancelled java.util.Timer cannot schedule
        // further tasks.
        mTimer = new Timer();
        mTimer.schedule(timerTask, delay);
    }

    private void callJsEndSyncCallback() {

        // The script is told about the sync only when a current question exists, with its idd and
        // the data-only sync type. The script's return and error results are ignored, and any
        // exception is logged so the listener is still notified.
        final Question question = AppDataCollection.getInstance().getCurrentQuestion();

        if (question != null) {
            Logger.d(TAG, "callEndSyncCallback (idq: " + question.getIdq() + " idd: " + question.getIdd() + ")");

            try {
                final int syncTypeDataGetDataOnly = SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY.getValue();
                AppDataCollectionScript.getInstance().endSyncCallback(question.getIdd(), true, syncTypeDataGetDataOnly, new JSReturnCallBack() {
                    @Override
                    public void onReturn(int callbackType, boolean invalidate) {
                    }
                    @Override
                    public void onError(String error) {
                    }
                });
            } catch (Exception err) {
                Logger.e(err);
            }
        }
    }

    private void callSyncLiveDataCallback(SyncDataCallback.DataChanged dataChanged) {
        if (mCallback != null) {
            if (dataChanged == SyncDataCallback.DataChanged.DEFINITION || dataChanged == SyncDataCallback.DataChanged.BOTH) {
                mCallback.onDefinitionDataChanged();
            }
            if (dataChanged == SyncDataCallback.DataChanged.TABGEN || dataChanged == SyncDataCallback.DataChanged.BOTH) {
                mCallback.onTabgenDataChanged();
            }
        }
    }

    private void _setInterval(int interval, boolean restart) {
        // Example: 3000 becomes 10000, while 15000 is kept as given.
        mInterval = (interval < SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL ? SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL : interval);
        if (restart && mIsRunning.get() && !mIsPausing.get()) {
            _pause();
            _start(false);
            Log.d(TAG, "restarted from _setInterval");
        }
    }

    private void _pause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void _stop() {
        // Dropping the callback here means no change notification reaches the old listener after
        // stop.
        mCallback = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
