/*
 * Loads bitmaps by URL through ImageLoader instances run on a lazily created thread pool, and
 * caches every result per URL, failures included. loadImageAsync wraps a single URL into
 * loadImagesAsync, which serves cached bitmaps directly, queues one worker that starts a loader
 * for each remaining URL, and calls the listener with all results once every URL has an entry.
 * idle tells whether the executor must be created; terminate clears the cache, stops the pool and
 * sets idle again, while clearCache only empties the cache.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import com.quadarix.mapssdk.errors.MIError;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPImageProvider implements ImageProvider {

    private static final String LOG_TAG = "MPImageProvider";
    private static MPImageProvider instance = null;

    private ThreadPoolExecutor executor;
    private HashMap<String, MPImageBatchItem> cache;
    /**
     * True until the first load creates the executor and again after terminate; a queued worker
     * that finds it true does nothing.
     */
    private boolean idle = true;

    private MPImageProvider() {
        cache = new HashMap<>();
    }

    // Lazily created singleton
    public static MPImageProvider get() {
        if (instance == null) {
            synchronized (MPImageProvider.class) {
                if (instance == null) {
                    instance = new MPImageProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImageAsync(final String imageUrl, final OnSingleImageLoadedListener listener) {
        if (imageUrl.isEmpty() || imageUrl.trim().length() == 0) {
            listener.onResult(null, new MIError(MIError.IMAGEPROVIDER_UNKNOWN_ERROR, "loadImageAsync - Empty or null imageUrl"));
            return;
        }

        // Looks up the one URL in the batch result; a missing map or a null bitmap is reported as
        // null with the batch error.
        loadImagesAsync(Collections.singletonList(imageUrl), (mpImageBatchItemHashMap, mpErr) -> {
            MPImageBatchItem bImg;
            if (mpImageBatchItemHashMap == null ||
                    (bImg = mpImageBatchItemHashMap.get(imageUrl)).getBitmap() == null )
                listener.onResult(null, mpErr);
            else
                listener.onResult(bImg.getBitmap(), mpErr);
        });
    }

    @Override
    public void loadImagesAsync(final List<String> imageUrlList, final OnMultipleImagesLoadedListener listener) {
        if (imageUrlList.isEmpty()) {
            listener.onResult(null, new MIError(MIError.IMAGEPROVIDER_UNKNOWN_ERROR, "loadImagesAsync - Empty imageUrlList"));
            return;
        }

        HashMap<String, CachedDataLoader<Bitmap>> pandingImages = new HashMap<>();
        HashMap<String, MPImageBatchItem> finishedLoad = new HashMap<>();

        if ( dbglog.isDeveloperMode() ) {
            dbglog.LogI(LOG_TAG, "Expect " + imageUrlList.size() + " images/errors from DataLoader<Bitmap>");
        }

        for (String imgUrl : imageUrlList) {

            synchronized (cache) {
                // A cached entry counts as finished only if it holds a bitmap, so cached failures
                // are loaded again.
                if (cache.containsKey(imgUrl)) {
                    if ( cache.get(imgUrl).getBitmap() != null ) {
                        finishedLoad.put(imgUrl, cache.get(imgUrl));
                    } else {
                        pandingImages.put(imgUrl, new ImageLoader(imgUrl));
                    }
                } else {
                    pandingImages.put(imgUrl, new ImageLoader(imgUrl));
                }
            }
        }

        // Keys are URLs, so duplicates in the list count once; for example three URLs with one
        // cached bitmap give 1 finished plus 2 pending, and the listener fires when the third
        // entry arrives.
        final int expectedCount = finishedLoad.size() + pandingImages.size();
        final Runnable worker = () -> {
            if (idle) {
                return;
            }
            for (Map.Entry<String, CachedDataLoader<Bitmap>> entry : pandingImages.entrySet()) {

                // Each loader reports on its own callback, possibly on other threads and in any
                // order.
                entry.getValue().startLoad((dataLoaderRet, dataloaderErr) -> {
                    if ( dbglog.isDeveloperMode() ) {
                        dbglog.LogE(LOG_TAG, "Got image/error from DataLoader<Bitmap>");
                    }

                    MPImageBatchItem the;
                    if ( dataLoaderRet != null && dataloaderErr == null ) {
                        the = new MPImageBatchItem(dataLoaderRet, 200);
                    } else {
                        // Status 200 marks a bitmap with no error; otherwise the error's code is
                        // used, or 20 when the loader returned neither an error nor a usable
                        // result.
                        int errCode = (dataloaderErr != null) ? dataloaderErr.code : 20;
                        the = new MPImageBatchItem(dataLoaderRet, errCode);
                    }

                    // The loader callbacks may run on several threads and all write to this
                    // HashMap, so access is guarded by its lock.
                    synchronized (finishedLoad) {
                        finishedLoad.put(entry.getKey(), the);

                        // The callback that brings the count up to expectedCount reports the whole
                        // map, then copies every result, failures included, into the shared cache.
                        if (finishedLoad.size() >= expectedCount) {
                            listener.onResult(finishedLoad, null);
                            synchronized (cache) {
                                cache.putAll(finishedLoad);
                            }
                        }
                    }
                });
            }
            // Nothing left to load: report the images that were already cached
            if ( pandingImages.isEmpty() ) {
                listener.onResult(finishedLoad, null);
            }
        };

        if (idle) {
            // NOTE: idle will be set to true again when 'terminate' is called
            LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
            // With zero core threads and an unbounded queue, ThreadPoolExecutor runs queued
            // workers on one thread at a time, which ends after 10 ms without work.
            executor = new ThreadPoolExecutor(0, ThreadLimit.getMaxPoolSize(), 10, TimeUnit.MILLISECONDS, queue);
            idle = false;
        }
        if (executor != null) {
            executor.execute(worker);
        }
    }

    @Override
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public void terminate() {
        synchronized (cache) {
            cache.clear();
        }
        // shutdownNow interrupts running workers and drops queued ones; the next load creates a
        // new executor because idle is true again.
        if (executor != null) {
            executor.shutdownNow();
        }
        idle = true;
    }

}
