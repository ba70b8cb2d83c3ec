/*
 * Scheduled job that downloads one URL and writes it as fileName under basePath. Like the unzip
 * job, it stores its fields in job extras for unwrap to restore, runs the download on its own
 * thread and reports FINISHED or FAILED through taskFinished.
 */
package com.quadarix.mapssdk;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data set cache job: downloads one URL into basePath/fileName.
 */
public class DSCUrlDownloadingTask extends MPDataSetCacheTask {
    static final int JOB_TYPE = 1;
    /**
     * Shared across all instances; incrementAndGet makes ids unique within the process even when
     * tasks are built on several threads, and the first id is one above the start value.
     */
    private static final AtomicInteger nextId = new AtomicInteger(0x4D500000);

    String url;
    String fileName;
    String basePath;

    /** For the job scheduler. */
    public DSCUrlDownloadingTask() {
    }

    DSCUrlDownloadingTask(String url, String fileName, String basePath) {
        this.url = url;
        this.fileName = fileName;
        this.basePath = basePath;
        this.mId = nextId.incrementAndGet();
        this.mJobType = JOB_TYPE;
        Context context = QuadaRix.getApplicationContext();
        if (context != null) {
            this.mComponentName = new ComponentName(context, DSCUrlDownloadingTask.class);
        }
        this.mJobInfoExtras = new PersistableBundle();
        mJobInfoExtras.putInt("id", mId);
        mJobInfoExtras.putString("url", url);
        mJobInfoExtras.putString("fileName", fileName);
        mJobInfoExtras.putString("basePath", basePath);
    }

    @Override
    protected void unwrap(JobParameters params) {
        if (params == null) {
            return;
        }
        PersistableBundle extras = params.getExtras();
        // Falls back to the scheduler's job id when no id extra exists; batchId defaults to 0.
        mId = extras.getInt("id", params.getJobId());
        url = extras.getString("url");
        fileName = extras.getString("fileName");
        basePath = extras.getString("basePath");
        mBatchId = extras.getLong("batchId", 0L);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        super.onStartJob(params);
        new Thread(() -> taskFinished(download() ? MPDataSetCacheTaskStatus.FINISHED : MPDataSetCacheTaskStatus.FAILED, params),
                "DSCUrlDownloadingTask").start();
        return true;
    }

    /**
     * @return true if the file was fetched and written
     */
    boolean download() {
        if (url == null || fileName == null) {
            return false;
        }
        // A null result stands for a failed request and yields false before any folder is made.
        byte[] bytes = UrlClient.downloadBytes(new HttpRequest.Builder(url).build());
        if (bytes == null) {
            return false;
        }
        AssetUtils.createFolder(basePath);
        // The folder is created first, and success means writeFile returned non-null.
        return AssetUtils.writeFile(fileName, basePath, bytes) != null;
    }
}
