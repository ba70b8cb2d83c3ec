/*
 * Routes work to three kinds of threads: the main thread through a main-looper Handler made on
 * first use, one serial HandlerThread for SDK data work, and a cached pool of daemon threads for
 * background work. The run* methods run the task inline when already on the target thread and
 * otherwise post it, while post always queues. Both handlers are created on first use under the
 * class lock.
 */
package com.quadarix.mapssdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The SDK's threads: the main thread, one serial SDK thread for data work, and a background pool. */
final class BuildFeatures {
    private static HandlerThread sdkThread;
    private static Handler sdkHandler;
    private static Handler mainHandler;
    /**
     * Daemon threads mean idle pool threads never keep the process alive; the cached pool reuses
     * idle threads and creates new ones as needed.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "QuadaRix-bg");
            t.setDaemon(true);
            return t;
        }
    });

    private BuildFeatures() {
    }

    /**
     * The thread is created once and started before its looper is read, and every task posted
     * later runs in order on this one thread.
     */
    private static synchronized Handler sdk() {
        if (sdkHandler == null) {
            sdkThread = new HandlerThread("QuadaRix-sdk");
            sdkThread.start();
            sdkHandler = new Handler(sdkThread.getLooper());
        }
        return sdkHandler;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    static boolean isAdvancedMarkersEnabled() {
        return true;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static boolean isSdkThread() {
        return sdkThread != null && Thread.currentThread() == sdkThread;
    }

    static void runOnSdkThread(Runnable r) {
        if (isSdkThread()) r.run();
        else sdk().post(r);
    }

    static void runOnMainThread(Runnable r) {
        if (isMainThread()) r.run();
        else main().post(r);
    }

    /** Always queued on the main thread, even from it. */
    static void post(Runnable r) {
        main().post(r);
    }

    static void runInBackground(Runnable r) {
        pool.execute(r);
    }

    static void execute(Runnable r) {
        pool.execute(r);
    }

    static Thread createThread(Runnable r) {
        return LooperUtils.createThread(r);
    }
}
