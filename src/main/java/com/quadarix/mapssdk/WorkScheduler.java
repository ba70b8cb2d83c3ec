/*
 * Hands cache tasks to the Android JobScheduler, one at a time or as batches that report when
 * every task in them is done. initialize creates the single instance, and getInstance throws until
 * that has happened. schedule holds a task back with 10 ms retries while the pending job count is
 * near the concurrency limit, then records the task and submits its JobInfo. A TaskBatch keeps its
 * own map of unfinished tasks and calls its listener once onTaskDone has emptied that map.
 */
package com.quadarix.mapssdk;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * A wrapper to the JobScheduler class to schedule cache tasks, either one by one or as batches.
 *
 */
class WorkScheduler {


    static final String TAG = "cu";
    LongSparseArray<TaskBatch> batches = new LongSparseArray<>();

    private JobScheduler jobScheduler;
    private Handler handler;
    private static WorkScheduler instance;
    /**
     * Every task handed to JobScheduler, keyed by job id; this class only adds entries.
     */
    static HashMap<Integer, MPDataSetCacheTask> pendingTasks = new HashMap<>();
    private static boolean initialized = false;


    private WorkScheduler(Context context)
    {
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // handler to delay rescheduling of the job(s)/task(s).
        handler = new Handler();
    }

    /**
     * Each call replaces the instance. The no-argument Handler binds to the Looper of the calling
     * thread, so delayed retries run there.
     */
    static WorkScheduler initialize(Context context) {
        instance = new WorkScheduler(context);
        initialized = true;
        return instance;
    }

    static synchronized WorkScheduler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("WorkScheduler has not been initialized");
        }
    }

    static boolean isInitialized() {
        return initialized;
    }

    final void schedule(MPDataSetCacheTask task) {

        // Scheduling proceeds only below the limit minus one. For example, with a limit of 4 it
        // waits while 3 or more jobs are pending.
        boolean jobsAtCapacity = jobScheduler.getAllPendingJobs().size() >= (MPDataSetCacheManager.getInstance().getConcurrentTaskLimit()-1);
        if (jobsAtCapacity) {
            handler.postDelayed(() -> schedule(task), 10);
            return;
        }
        pendingTasks.put(task.getJobId(), task);
        jobScheduler.schedule(task.buildJobInfo());
    }

    /**
     * This schedules and keeps tracks of multible MPDataSetCacheTasks (SingleMPDataSetCacheTasks)
     */
    final void scheduleBatch(List<MPDataSetCacheTask> tasks, OnAllWorkSchedulerTasksDoneListener listener)
    {
        // The nanoTime value is the batch id and is stamped on each task in runAll.
        TaskBatch batch = new TaskBatch(tasks, listener, System.nanoTime());

        batches.append(batch.batchId, batch);

        batch.runAll();
    }


    final class TaskBatch {
        long batchId;
        /**
         * Shadows the outer static map and holds only this batch's unfinished tasks; tasks sharing
         * a job id collapse into one entry.
         */
        private ConcurrentHashMap<Integer, MPDataSetCacheTask> pendingTasks = new ConcurrentHashMap<>();
        private OnAllWorkSchedulerTasksDoneListener doneListener;

        TaskBatch(List<MPDataSetCacheTask> tasks, OnAllWorkSchedulerTasksDoneListener listener, long id)
        {
            doneListener = listener;
            batchId = id;
            for (MPDataSetCacheTask task : tasks) {
                pendingTasks.put(task.getJobId(), task);
            }
        }

        /**
         * Unknown or already removed ids return early, so a repeated notice neither counts twice
         * nor fires the listener again. The listener is cleared after firing. An empty batch never
         * fires it, because the check only follows a removal.
         */
        final synchronized void onTaskDone(int jobId)
        {
            if (pendingTasks.containsKey(jobId))
            {
                pendingTasks.remove(jobId);
                if (dbglog.isDeveloperMode())
                    dbglog.LogI(TAG, "Removing id : " + jobId + " from batch - remaining tasks : " + pendingTasks.size());
            } else {
                return;
            }

            if (pendingTasks.size() == 0) {
                if (doneListener != null) {
                    // Notify about all done cache operation
                    doneListener.onAllTasksDone();
                    doneListener = null;
                }
            } else if (pendingTasks.size() < 3) {
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogI(TAG, "One Remaining task: " + pendingTasks.keySet().toString());
                    for (Map.Entry<Integer, MPDataSetCacheTask> entry : pendingTasks.entrySet()) {
                        dbglog.LogI(TAG, "TASK: " + entry.getValue().toString());
                    }
                }
            }
        }

        final void runAll() {
            for (Map.Entry<Integer, MPDataSetCacheTask> entry : pendingTasks.entrySet())
            {
                MPDataSetCacheTask task = entry.getValue();
                task.setBatchId(batchId);
                schedule(task);

                if (dbglog.isDeveloperMode())
                    dbglog.LogW(TAG, "Running task with id: " + task.getJobId());
            }
        }
    }


}
