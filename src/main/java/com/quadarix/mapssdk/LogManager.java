/*
 * Collects LogEntry objects into the current LogPackage and rotates to a fresh package when isFull
 * reports true; full packages are queued in packages and POSTed as JSON to an endpoint derived
 * from the API key. init must run first, because until then currentPackage is null and addLogEntry
 * drops entries. flush stamps the session end, writes queued packages to the "logs" directory,
 * tries to upload stored files, and then nulls currentPackage until the next init. LoggingConfig
 * gates uploads and persistence; when it is null or disabled, stored files for the current API key
 * are deleted instead.
 */
package com.quadarix.mapssdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class LogManager
{
    private final static String TAG = "ap";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LogManager instance = null;

    private LogPackage currentPackage;

    private SessionInfo sessionData;

    private String endpointUrl = null;

    /**
     * Packages awaiting upload or persistence; the upload callback removes one on a handled status
     * or once it is written to disk, and flush clears the list only after writing all of them.
     */
    private List<LogPackage> packages = new ArrayList<>();

    /**
     * Starts disabled, so until setLoggingConfig supplies an enabled config, every rotation purges
     * instead of uploading.
     */
    private LoggingConfig loggingConfig = new LoggingConfig();

    private LogManager()
    {
    }

    static LogManager getInstance()
    {
        if ( instance == null )
        {
            instance = new LogManager();
        }
        return instance;
    }

    final void addLogEntry(LogEntry entry)
    {
        if ( currentPackage == null )
        {
            // No LogPackage to work with - can occur when logging has been denied.
            return;
        }

        currentPackage.addEntry(entry);

        // Rotation: the finished package gets its end time, is queued, is sent, and is replaced by
        // a new package sharing the same SessionInfo.
        if ( currentPackage.isFull() )
        {
            currentPackage.packageEnd = System.currentTimeMillis();
            packages.add(currentPackage);
            uploadPackage(currentPackage);
            currentPackage = new LogPackage(sessionData, QuadaRix.getAPIKey());
        }
    }

    final void init(Context context)
    {
        if ( context == null )
        {
            // Don't initialize without a Context.
            return;
        }

        sessionData = new SessionInfo(context);
        // formatHttpDate is given seconds, hence the division of the millisecond clock by 1000.
        sessionData.sessionStart = HttpDateUtils.formatHttpDate(System.currentTimeMillis() / 1000);
        sessionData.sessionId = UUID.randomUUID().toString();

        // The package exists even with an empty API key, so entries still accumulate; only the
        // upload is skipped later.
        currentPackage = new LogPackage(sessionData, QuadaRix.getAPIKey());

        String apiKey = QuadaRix.getAPIKey();
        String endpoint = "";
        // An empty API key leaves the endpoint empty, which both upload paths treat as having no
        // target.
        if ( !apiKey.isEmpty() )
        {
            endpoint = "https://api.logservice.example/" + apiKey + "/api/logPackage";
        }
        endpointUrl = endpoint;

        // Send left over persisted logs on init.
        if ( hasStoredLogs() )
        {
            // hasStoredLogs looks for a file matching the current key, but uploadStoredPackages
            // then sends every readable file in the directory.
            uploadStoredPackages();
        }
    }


    final void flush()
    {
        if ( currentPackage != null )
        {
            // sessionEnd is written on the shared SessionInfo, so every package of this session
            // carries it when serialized.
            currentPackage.sessionData.sessionEnd = HttpDateUtils.formatHttpDate(System.currentTimeMillis() / 1000);
        }
        // Queued so the open package is persisted along with the others.
        packages.add(currentPackage);

        if ( !AssetUtils.isInitialized() )
        {
            dbglog.LogW(TAG, "FileManager is not initialized - skipping persisting");
        }
        else
        {
            // Persist the entire package in 'logs' directory:
            if ( loggingConfig != null && loggingConfig.eventLoggingEnabled )
            {
                // All-or-nothing: if any write fails, the whole list is kept and the next flush
                // writes every package again.
                int count = 0;
                int len = packages.size();
                for (LogPackage pkg : packages)
                {
                    if ( pkg != null )
                    {
                        AssetUtils.getInstance();
                        // The file name is the package's sessionId, which is its creation time in
                        // milliseconds.
                        File f = AssetUtils.writeObject(pkg.sessionId, "logs", pkg);
                        if (f != null && f.exists()) {
                            count++;
                        }
                    }
                }
                // Clear only if all packages really got written to disk
                if ( count == len )
                {
                    packages.clear();
                }
            }
        }

        // Attempt to upload stored packages.
        uploadStoredPackages();

        // From here on addLogEntry drops entries until init creates a new package.
        currentPackage = null;
    }

    final void setLoggingConfig(LoggingConfig config)
    {
        // Stored before the checks, so a null or disabled config is what later calls see as well.
        this.loggingConfig = config;
        if ( loggingConfig == null )
        {
            dbglog.LogW(TAG, "New LoggingConfig is null - assuming logging not allowed" );
            purgeLogs();
        }
        else if ( !loggingConfig.eventLoggingEnabled )
        {
            dbglog.LogW(TAG, "New LoggingConfig does not allow logging, purging logs" );
            purgeLogs();
        }
    }

    private void uploadPackage(LogPackage pack)
    {
        // Checked at send time, so turning logging off after a package was filled discards it
        // through the purge.
        if ( loggingConfig == null || !loggingConfig.eventLoggingEnabled )
        {
            // Logging not allowed - purge all logs.
            purgeLogs();
            return;
        }

        if ( endpointUrl != null && !endpointUrl.isEmpty() )
        {
            HttpRequest.Builder builder = new HttpRequest.Builder(endpointUrl);
            builder.method = HttpRequest.HttpMethod.POST;
            builder.contentType = HttpRequest.ContentType.JSON;
            builder.body = pack.toJson2();

            // The reply is handled asynchronously; statuses 200, 403, 412 and 451 all drop the
            // package from the queue and purge stored files for the current key.
            UrlClient.fetchUri(builder.build(), (request, data, status, msg) -> {
                if ( status == 200 )
                {
                    // Package was sent, remove from list and purge stored logs.
                    packages.remove(pack);

                    // purgeLogs deletes every stored file whose apiKey matches, not only this
                    // package's.
                    purgeLogs();
                    return;
                }
                else if ( status == 403 || status == 412 )
                {
                    // MI logging was disabled by the remote end for this API key - purge all
                    // logs.
                    packages.remove(pack);

                    purgeLogs();
                    return;
                }
                else if ( status == 451 )
                {
                    // Remote end requires consent for logging - discard logs.
                    packages.remove(pack);

                    purgeLogs();
                    return;
                }

                // This point is reached only for statuses not handled above.
                if ( !AssetUtils.isInitialized() )
                {
                    dbglog.LogW(TAG, "FileManager is not initialized - skipping persisting");
                    return;
                }

                // Persist the entire package in 'logs' directory:
                if ( loggingConfig == null || !loggingConfig.eventLoggingEnabled )
                {
                    // Logging not allowed - nothing to persist.
                    return;
                }

                // Reached for any other status: the package is persisted if storage is ready and
                // logging is still enabled; otherwise it stays queued for flush.
                AssetUtils.getInstance();
                // The package is written to disk, and it is removed from the list once the file
                // exists.
                File f = AssetUtils.writeObject(pack.sessionId, "logs", pack);
                // Removed only once the file exists, so a failed write leaves it queued.
                if ( f != null && f.exists() )
                {
                    packages.remove(pack);
                }
            });
        }
    }

    private void uploadStoredPackages()
    {
        if ( !AssetUtils.isInitialized() )
        {
            dbglog.LogW(TAG, "FileManager is not initialized - skipping upload");
            return;
        }

        // Only upload when logging is allowed.
        if ( loggingConfig == null || !loggingConfig.eventLoggingEnabled )
        {
            dbglog.LogW(TAG, "Logging is not enabled, purging logs");
            purgeLogs();
            return;
        }

        // Without an endpoint the files stay on disk for a later attempt.
        if ( endpointUrl == null || endpointUrl.isEmpty() )
        {
            return;
        }

        AssetUtils.getInstance();
        File dir = AssetUtils.getDirectory( "logs" );

        // Each file is sent on its own: 200 deletes that file, 403 purges all files for the
        // current key, and any other status, 412 and 451 included, leaves the file for the next
        // run.
        for ( File f : dir.listFiles() )
        {
            AssetUtils.getInstance();
            // Files that cannot be read back give null and are skipped, staying on disk.
            LogPackage pack = AssetUtils.readObject(f.getName(), "logs", LogPackage.class);
            if ( pack != null )
            {
                HttpRequest.Builder builder = new HttpRequest.Builder(endpointUrl);
                builder.method = HttpRequest.HttpMethod.POST;
                builder.contentType = HttpRequest.ContentType.JSON;
                builder.body = pack.toJson2();

                UrlClient.fetchUri(builder.build(), (request, data, status, msg) -> {
                    if ( status == 200 )
                    {
                        AssetUtils.getInstance();
                        AssetUtils.deleteFile(f.getName(), "logs");
                    }
                    else if ( status == 403 )
                    {
                        // MI logging was disabled by the remote end by this API key - purge all
                        // logs.
                        purgeLogs();
                    }
                });
            }
        }

    }

    /**
     * Deletes only files whose stored apiKey equals the current key; files for other keys and
     * unreadable files are kept.
     */
    private static void purgeLogs()
    {
        if ( !AssetUtils.isInitialized() )
        {
            return;
        }

        AssetUtils.getInstance();
        File dir = AssetUtils.getDirectory( "logs" );

        for ( File f : dir.listFiles() )
        {
            AssetUtils.getInstance();
            LogPackage pack = AssetUtils.readObject(f.getName(), "logs", LogPackage.class);
            if ( pack != null && pack.apiKey.equals(QuadaRix.getAPIKey()) )
            {
                AssetUtils.getInstance();
                AssetUtils.deleteFile(f.getName(), "logs");
            }
        }
    }

    final boolean hasCurrentPackage()
    {
        return currentPackage != null ? true : false;
    }

    /**
     * Returns true as soon as one readable file for the current key is found.
     */
    private static boolean hasStoredLogs()
    {
        if ( !AssetUtils.isInitialized() )
        {
            return false;
        }

        AssetUtils.getInstance();
        File dir = AssetUtils.getDirectory( "logs" );

        for ( File f : dir.listFiles() )
        {
            AssetUtils.getInstance();
            LogPackage pack = AssetUtils.readObject(f.getName(), "logs", LogPackage.class);
            if ( pack != null && pack.apiKey.equals(QuadaRix.getAPIKey()) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins the filter first, then a comma and the query; for example filter "a" with query "b"
     * gives "a,b", a filter alone gives "a", and otherwise the query string is returned, even when
     * it is empty.
     */
    static String combineQueryAndFilter ( MPQuery query, MPFilter filter )
    {
        StringBuilder strBuilder = new StringBuilder();

        String queryString  = query.describe();
        String filterString = filter.describe();

        if ( filterString.length() != 0 && queryString.length() != 0 )
        {
            // Query and filter are set, combine them:
            strBuilder.append(filterString).append(",").append(queryString);
        }
        else if ( filterString.length() != 0 )
        {
            // Only the filter is set, return only the filter string
            strBuilder.append(filterString);
        }
        else
        {
            // Filter not set, return only the query:
            strBuilder.append(queryString);
        }

        return strBuilder.toString();
    }

}
