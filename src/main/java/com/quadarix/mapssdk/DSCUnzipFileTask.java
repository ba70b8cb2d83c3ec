/*
 * Scheduled job that unpacks a downloaded zip into a cache folder. The constructor records the
 * paths in the job extras so that, when the scheduler builds the job through the no-arg
 * constructor, unwrap can restore them. onStartJob then unzips on a new thread and reports
 * FINISHED or FAILED through taskFinished.
 */
package com.quadarix.mapssdk;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Data set cache job: unpacks a downloaded zip (the map tiles) into the data set's folder.
 */
public class DSCUnzipFileTask extends MPDataSetCacheTask {
    static final int JOB_TYPE = 2;

    String zipPath;
    String targetPath;

    /** For the job scheduler. */
    public DSCUnzipFileTask() {
    }

    DSCUnzipFileTask(String zipPath, FileCache fileCache) {
        this.zipPath = zipPath;
        this.targetPath = fileCache.filePath;
        // Masking keeps the low 30 bits, giving a non-negative id from 0 to 1073741823.
        this.mId = (int) (System.nanoTime() & 0x3FFFFFFF);
        this.mJobType = JOB_TYPE;
        Context context = QuadaRix.getApplicationContext();
        if (context != null) {
            this.mComponentName = new ComponentName(context, DSCUnzipFileTask.class);
        }
        this.mJobInfoExtras = new PersistableBundle();
        mJobInfoExtras.putInt("id", mId);
        mJobInfoExtras.putString("zipPath", zipPath);
        mJobInfoExtras.putString("targetPath", targetPath);
    }

    @Override
    protected void unwrap(JobParameters params) {
        if (params == null) {
            return;
        }
        PersistableBundle extras = params.getExtras();
        // Falls back to the scheduler's job id when no id extra was stored; batchId defaults to 0.
        mId = extras.getInt("id", params.getJobId());
        zipPath = extras.getString("zipPath");
        targetPath = extras.getString("targetPath");
        mBatchId = extras.getLong("batchId", 0L);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        super.onStartJob(params);
        new Thread(() -> taskFinished(unzip() ? MPDataSetCacheTaskStatus.FINISHED : MPDataSetCacheTaskStatus.FAILED, params),
                "DSCUnzipFileTask").start();
        // Returning true tells the job scheduler that the work continues on the thread started
        // above.
        return true;
    }

    /**
     * Entries leaving the target folder (".." paths) are skipped.
     */
    boolean unzip() {
        if (zipPath == null || targetPath == null) {
            return false;
        }
        File target = new File(targetPath);
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            // The trailing separator keeps a sibling such as target2 from passing the prefix test
            // for target; an entry named ../x resolves outside root and is skipped.
            String root = target.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zip entries need not list their folders first, so the parent is created before
                // each file.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends the copy; an
                    // existing file is overwritten.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE("DSCUnzipFileTask", "unzip failed: " + e.getMessage());
            }
            return false;
        }
    }
}
