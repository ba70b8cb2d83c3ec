/*
 * Base for the dataset cache's background jobs, each a JobService that the system starts from a
 * JobInfo built here. onStartJob marks the task as executing, notifies this instance's listeners
 * and hands the params to the subclass through unwrap. The subclass then calls taskFinished. That
 * call looks up the task object registered in WorkScheduler.pendingTasks by id, notifies that
 * object's listeners, reports to its batch and ends the job.
 */
package com.quadarix.mapssdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.ArrayList;
import java.util.List;

abstract class MPDataSetCacheTask extends JobService
{
    private static final String               logTag                  = MPDataSetCacheTask.class.getSimpleName();

    protected int                             mId;
    protected List<MPDataSetCacheTaskListener> mListeners              = new ArrayList<>();
    protected ComponentName                   mComponentName;
    protected PersistableBundle               mJobInfoExtras;
    /**
     * Also copied into the job extras by setBatchId, so it travels with the scheduled job.
     */
    protected long                            mBatchId;
    protected MPDataSetCacheTaskStatus         mStatus                 = MPDataSetCacheTaskStatus.READY;
    protected int                             mJobType;


    protected abstract void unwrap( JobParameters params );

    protected int getJobId()
    {
        return mId;
    }

    protected void addListener( MPDataSetCacheTaskListener listener )
    {
        if ( mListeners.contains( listener ) )
        {
            return;
        }
        mListeners.add( listener );
    }

    protected void removeListener( MPDataSetCacheTaskListener listener )
    {
        mListeners.remove( listener );
    }

    @Override
    public boolean onStartJob( JobParameters params )
    {
        // taskStarted runs first, so listeners see EXECUTING before the subclass begins its work.
        taskStarted();
        unwrap( params );

        // Returns true because the work continues past this call and ends with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob( JobParameters params )
    {
        // false asks the system not to reschedule a job that is stopped before it finishes.
        return false;
    }

    protected void taskStarted()
    {
        // Sets up both helpers with the application context when the job runs in a process where
        // they are not yet initialized.
        if ( !AssetUtils.isInitialized() )
        {
            AssetUtils.initialize( getApplicationContext() );
        }

        if ( !WorkScheduler.isInitialized() )
        {
            WorkScheduler.initialize( getApplicationContext() );
        }

        mStatus = MPDataSetCacheTaskStatus.EXECUTING;
        notifyListeners( mStatus );
    }

    protected void taskFinished( MPDataSetCacheTaskStatus finalStatus, JobParameters params )
    {
        // unwrap runs again before mId is read for the lookup below.
        unwrap( params );
        mStatus = finalStatus;

        WorkScheduler            workScheduler = WorkScheduler.getInstance();
        int                      taskId        = mId;
        MPDataSetCacheTaskStatus taskStatus    = mStatus;
        MPDataSetCacheTask       task          = WorkScheduler.pendingTasks.get( taskId );

        // With no registered task, only the developer log notes it; no batch is told, and
        // jobFinished still runs.
        if ( task == null )
        {
            if ( dbglog.isDeveloperMode() )
            {
                dbglog.LogI( WorkScheduler.TAG, "Got null task: ".concat( String.valueOf( taskId ) ) );
            }
        }
        else
        {
            task.notifyListeners( taskStatus );

            long batchId = task.mBatchId;

            // The batch is told only while it is still registered under the task's batch id.
            if ( workScheduler.batches.get( batchId ) != null )
            {
                workScheduler.batches.get( batchId ).onTaskDone( taskId );
            }
        }

        // The second argument requests a reschedule, so the system is asked to retry only a FAILED
        // task.
        jobFinished( params, mStatus == MPDataSetCacheTaskStatus.FAILED );
    }

    final JobInfo buildJobInfo()
    {
        JobInfo.Builder builder = new JobInfo.Builder( mId, mComponentName )
                .setRequiredNetworkType( JobInfo.NETWORK_TYPE_ANY )
                .setExtras( mJobInfoExtras );

        // On API 23 and lower the job also gets a one-second override deadline, so it runs within
        // that time even if its other constraints are not met.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M )
        {
            builder.setOverrideDeadline( 1000L );
        }

        return builder.build();
    }

    final void setBatchId( long batchId )
    {
        mBatchId = batchId;
        // mJobInfoExtras must be set before this call.
        mJobInfoExtras.putLong( "batchId", batchId );
    }

    private void notifyListeners( MPDataSetCacheTaskStatus status )
    {
        for ( MPDataSetCacheTaskListener listener : mListeners )
        {
            listener.onTaskStatusChanged( status );
        }
    }

    @Override
    public String toString()
    {
        return "MPDataSetCacheTask{" +
               "mId=" + mId +
               ", mListeners=" + mListeners +
               ", mComponentName=" + mComponentName +
               ", mJobInfoExtras=" + mJobInfoExtras.toString() +
               ", mBatchId=" + mBatchId +
               ", mStatus=" + mStatus +
               ", mJobType=" + mJobType +
               '}';
    }
}
