/*
 * Fetches a typed object for the SDK from a URL and keeps it in two caches: an in-memory map keyed
 * by the SDK's primary or secondary cache key, and a file on disk whose path is derived from the
 * URL. Subclasses supply startLoad and the two parse methods. loadFromUrl takes the file route
 * when a cached file exists, the network route when only a connection is available, and otherwise
 * reports noDataErrorCode. Each route stores what it parses with putInMemory and passes the result
 * to the listener through deliverResult, which drops it once cancel has run.
 */
package com.quadarix.mapssdk;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.mapssdk.errors.MIError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads objects of a specific type that can be fetched from online and saved to a file.
 */
abstract class CachedDataLoader<T> {

    public static final String TAG = CachedDataLoader.class.getSimpleName();

    /**
     * Holds one object per cache key; getFromMemory and putInMemory pick the key from
     * useDefaultKey.
     */
    protected HashMap<String, T> memoryCache;
    /**
     * Set by loadFromUrl and read by deliverResult for every later result, so a second loadFromUrl
     * also redirects replies from network requests still pending.
     */
    protected OnMPDataReadyListener<T> listener;
    /**
     * Current source URL: getFilePath derives the cache file name from it, and both load routes
     * compare it with the URL they started with, reloading from it when it has changed in the
     * meantime.
     */
    protected String url;
    /**
     * Length recorded after a failed parse in readFromFile and compared with the length after a
     * short pause, to tell a file still being written from a broken one.
     */
    protected long lastLength;
    protected String datasetPrefix;
    /**
     * Read and written only through the synchronized cancel and isCancelled; nothing here sets it
     * back to false.
     */
    private boolean cancelled;
    /**
     * True selects QuadaRix.getPrimaryCacheKey, false selects getSecondaryCacheKey, for both
     * reading and writing the memory cache.
     */
    protected boolean useDefaultKey = true;

    /**
     * Codes placed in the MIError sent to the listener; subclasses may assign their own.
     */
    protected int noDataErrorCode = 11;
    protected int connectionErrorCode = 10;

    protected CachedDataLoader() {
        memoryCache = new HashMap<>(1);
    }

    /**
     * DataSetLoader implements this by passing its url to loadFromUrl.
     */
    protected abstract void startLoad(OnMPDataReadyListener<T> listener);

    /**
     * Parses a network response body; a null result leaves the memory cache unchanged, so whatever
     * object memory already held is delivered instead.
     */
    protected abstract T parseString(String data) throws IOException, JsonIOException, JsonSyntaxException;

    /**
     * Parses the cached file; a null result makes readFromFile delete the file.
     */
    protected abstract T parseStream(InputStream inStream) throws IOException, JsonIOException, JsonSyntaxException;

    /**
     * Reads and parses the cached file. If parsing fails while the file is still growing, it is read again;
     * otherwise the file is deleted.
     */
    protected final T readFromFile() {
        // Example: parsing fails with the file at 4000 bytes; if after 10 ms it has 6000 bytes the
        // loop reads it again, and if it still has 4000 the file is deleted and null returned.
        while (true) {
            String filePath = getFilePath();

            InputStream inStream = null;
            // A missing file yields no stream, and the method returns null without deleting
            // anything.
            if (AssetUtils.getInstance().fileExists(filePath, null)) {
                inStream = AssetUtils.getInstance().openInputStream(filePath, null);
            }

            if (inStream == null) {
                return null;
            }

            try {
                T returnObject = parseStream(inStream);
                inStream.close();
                if (returnObject == null) {
                    AssetUtils.getInstance().deleteFile(filePath, null);
                }
                return returnObject;
            } catch (IOException | JsonIOException | JsonSyntaxException e) {
                lastLength = AssetUtils.getInstance().getFile(filePath, null).length();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted pause skips the growth check and reads the file again.
                    continue;
                }
                // The file did not grow in the meantime, so it is considered broken
                if (lastLength >= AssetUtils.getInstance().getFile(filePath, null).length()) {
                    AssetUtils.getInstance().deleteFile(filePath, null);
                    return null;
                }
            }
        }
    }

    /**
     * Names whose last underscore-separated part is a known image extension go into an images
     * subfolder of the data directory. Example: a name ending in _png lands in the images folder,
     * one ending in _json stays in the data directory, and one ending in .png with no underscore
     * after it is not treated as an image.
     */
    protected String getFilePath() {
        String filePath = FileCache.getFileName(url);
        String[] parts = filePath.split("_");
        boolean isImage = false;
        if (parts.length > 0) {
            String suffix = parts[parts.length - 1].toLowerCase();
            switch (suffix) {
                case "jpg":
                case "png":
                case "gif":
                case "jpeg":
                case "bmp":
                case "tif":
                case "tiff":
                    isImage = true;
                    break;
                default:
                    break;
            }
        }

        String returnPath;
        if (isImage) {
            returnPath = QuadaRix.getDataDirectory() + File.separator + "images" + File.separator + filePath;
        } else {
            returnPath = QuadaRix.getDataDirectory() + File.separator + filePath;
        }
        return returnPath;
    }

    /**
     * Runs under the instance lock; results arriving after this are dropped by deliverResult and
     * by the network callback.
     */
    protected synchronized final void cancel() {
        cancelled = true;
        memoryCache = null;
    }

    protected synchronized final boolean isCancelled() {
        return cancelled;
    }

    /**
     * With no listener set, the result is dropped silently.
     */
    final protected void deliverResult(T dataObject, MIError error) {
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            listener.onMPDataReady(dataObject, error);
        }
    }

    /**
     * Tolerates the null map left by cancel.
     */
    protected void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Only checks that the cache file exists; its content is checked later by readFromFile.
     */
    protected boolean hasOfflineData() {
        String filePath = getFilePath();
        return AssetUtils.getInstance().fileExists(filePath, null);
    }

    /**
     * A cached file wins even when online; the network is used only when no file exists and the
     * device is online, and otherwise noDataErrorCode is delivered.
     */
    protected void loadFromUrl(final String urlStr, final OnMPDataReadyListener<T> aListener) {

        if (isCancelled()) {
            return;
        }

        // Must be set before either route runs, since both deliver through this field.
        listener = aListener;

        // Snapshots taken at the start and passed down, so each route knows which fallback data
        // existed when the load began.
        boolean hasOfflineData = hasOfflineData();
        boolean hasMemoryData = (getFromMemory() != null);

        if (hasOfflineData()) {
            loadFromOffline(urlStr, hasMemoryData, hasOfflineData);
        } else if (!hasOfflineData() && MPConnectivityUtils.isOnline()) {
            loadFromNetwork(urlStr, hasMemoryData, hasOfflineData);
        } else {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(TAG, "No offline data available and no connection");
            }
            this.deliverResult(null, new MIError(noDataErrorCode));
        }
    }

    protected void loadFromNetwork(final String urlStr, final boolean hasMemoryData, final boolean hasOfflineData) {
        HttpRequest req = new HttpRequest.Builder(urlStr).build();
        UrlClient.fetchUri(req, (UriLoaderListener) (request, message, statusCode, errorMessage) -> {

            if (isCancelled()) {
                return;
            }

            MIError error = null;
            T successObject = null;
            try {
                if (statusCode == 200) {
                    // A reply for a URL that is no longer current is discarded and the current url
                    // is fetched instead; only that later request reaches the listener.
                    if (!urlStr.equals(url)) {
                        loadFromNetwork(url, hasMemoryData, hasOfflineData);
                        return;
                    }
                    T parsedObject = null;
                    // A null or empty body skips parsing, so the delivered object is whatever
                    // memory already held for the key, possibly null with no error.
                    if ((message != null) && !JSONUtil.isEmpty(message)) {
                        parsedObject = parseString(message);
                    }

                    if (parsedObject != null) {
                        putInMemory(parsedObject);
                    }

                    successObject = getFromMemory();
                } else if (statusCode == 403) {
                    QuadaRix.onInvalidApiKey();
                    error = new MIError(MIError.INVALID_API_KEY, statusCode);
                } else {

                    // Other status codes report connectionErrorCode when memory held nothing at
                    // the start of the load.
                    if (!hasMemoryData) {
                        error = new MIError(connectionErrorCode);
                    } else if (!hasOfflineData) {
                        T obj = readFromFile();
                        if (obj != null) {
                            putInMemory(obj);
                            successObject = getFromMemory();
                        }
                    }
                }
            } catch (IOException | JsonIOException | JsonSyntaxException e) {
                // A parse failure is reported to the listener as an error.
                e.printStackTrace();
                error = new MIError(noDataErrorCode);
            }
            // Reached once for each callback that is neither cancelled nor restarted for a newer
            // URL.
            this.deliverResult(successObject, error);
        });
    }

    /**
     * Serves the memory object when present, otherwise the parsed file, and falls back to the
     * network when the file yields nothing.
     */
    protected final void loadFromOffline(final String fallbackUrlStr, final boolean hasMemoryData, final boolean hasOfflineData) {

        if (!hasOfflineData && !hasMemoryData) {
            this.deliverResult(null, new MIError(noDataErrorCode));
            return;
        }

        // Check in-memory cache first
        T returnObject = this.getFromMemory();

        if (returnObject == null) {
            returnObject = readFromFile();

            // When url has changed since the call and contains appUserRoleIds, the file result is
            // discarded and the current url is fetched.
            if (!fallbackUrlStr.equals(url) && url.contains("appUserRoleIds")) {
                loadFromNetwork(url, hasMemoryData, hasOfflineData);
                return;
            }

            if (returnObject != null) {
                // Caching the parsed file lets later calls be served from memory without reading
                // the file again.
                putInMemory(returnObject);
            } else {
                // A missing or broken file triggers a network load, which delivers the result
                // instead.
                loadFromNetwork(fallbackUrlStr, hasMemoryData, hasOfflineData);
                return;
            }
        }

        this.deliverResult(returnObject, null);
    }

    /**
     * Returns null when nothing was stored under the key selected by useDefaultKey.
     */
    protected T getFromMemory() {
        T toReturn = null;
        String solutionId;

        if (useDefaultKey) {
            solutionId = QuadaRix.getPrimaryCacheKey();
        } else {
            solutionId = QuadaRix.getSecondaryCacheKey();
        }

        if (memoryCache.containsKey(solutionId)) {
            toReturn = memoryCache.get(solutionId);
        }
        return toReturn;
    }

    /**
     * Replaces any object already stored under the same key.
     */
    protected void putInMemory(T obj) {
        String solutionId;

        if (useDefaultKey) {
            solutionId = QuadaRix.getPrimaryCacheKey();
        } else {
            solutionId = QuadaRix.getSecondaryCacheKey();
        }
        memoryCache.put(solutionId, obj);
    }
}
