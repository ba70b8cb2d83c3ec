/*
 * Runs submitted tasks one at a time on one background thread, in submission order, through a
 * single-thread ExecutorService.
 */
package com.quadarix.mapssdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SerialExecutor
{
    final static  String TAG = "ag";
    /**
     * The executor is created with the instance and is never shut down here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    //***********************************************************
    // Public Methods
    //***********************************************************
    final void execute(Runnable task)
    {
        executor.execute(task);
    }
}
