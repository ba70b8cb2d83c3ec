/*
 * Runs named repeating events from a single background polling thread. addInterval records each
 * event's period. start launches a loop that wakes about once a second, compares the current time
 * with each event's last run in mlastRuns, and calls onTick when the period has passed. onTick
 * either posts the callback to the looper of the thread that built the scheduler or starts a new
 * thread for it. stop clears mIsAlive and interrupts the sleep so the loop ends.
 */
package com.belsaro.mdc.android.os;

import android.os.Looper;

import java.util.HashMap;

/**
 * Scheduler
 *
 */
public class MScheduler {

    public interface Callback {
        void onScheduledEvent(String eventName);
    }

    // Base time in millisecond
    private static final int SCHEDULER_BASE_TIME = 1000;

    public enum EventThread {
        CURRENT,
        NEW
    }

    private MHandler mHandler;
    private Thread mThread = null;
    private HashMap<String, Interval> mIntervals;
    private HashMap<String, Long> mlastRuns;
    private Callback mCallback;
    private boolean mIsAlive;

    public MScheduler(Callback callback) {
        mCallback = callback;
        mIntervals = new HashMap<>();
        mlastRuns = new HashMap<>();
        mHandler = new MHandler(Looper.myLooper());
    }

    public void addInterval(String eventName, long timeMillis, EventThread eventThread) {
        mIntervals.put(eventName, new Interval(eventName, timeMillis, eventThread));
    }

    public void start() {
        mIsAlive = true;
        mThread = new Thread() {
            @Override
            public void run() {

                while(mIsAlive) {
                    long timeNow = System.currentTimeMillis();

                    for (String key : mIntervals.keySet()) {
                        Interval interval = mIntervals.get(key);

                        // An event with no recorded run counts as time 0, so it fires on the first
                        // pass. Because passes come about 1000 ms apart, periods round up to whole
                        // passes: for example, 1500 ms fires every second pass, roughly every 2000
                        // ms.
                        if (timeNow - getLastRun(key) >= interval.interval) {
                            setLastRun(key, timeNow);
                            onTick(key, interval.eventThread);
                        }
                    }

                    try {
                        sleep(SCHEDULER_BASE_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt from stop lands here; the loop then rechecks mIsAlive and
                        // exits.
                        e.printStackTrace();
                    }
                }
            }
        };

        mThread.start();
    }

    public void stop() {
        mIsAlive = false;
        if (mThread != null)
            mThread.interrupt();

    }

    private void onTick(final String eventName, EventThread eventThread) {
        // Rechecked so that events found in a pass already in progress do not fire after stop.
        if (!mIsAlive)
            return;

        if (eventThread == EventThread.CURRENT) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onScheduledEvent(eventName);
                }
            });
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mCallback.onScheduledEvent(eventName);
                }
            };
            thread.start();
        }
    }

    private long getLastRun(String key) {

        if (mlastRuns.containsKey(key))
            return mlastRuns.get(key);
        else
            return 0;
    }

    private void setLastRun(String key, long timeMillis) {
        mlastRuns.put(key, timeMillis);
    }

    private static class Interval {
        private String name;
        private long interval;
        private EventThread eventThread;

        public Interval(String name, long interval, EventThread eventThread) {
            this.name = name;
            this.interval = interval;
            this.eventThread = eventThread;
        }
    }
}
