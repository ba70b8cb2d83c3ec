/*
 * Keeps the process-wide registry of datasets, keyed by solution id in a static map, and drives
 * their syncing. initialize must run before getInstance, whose first call sets up WorkScheduler,
 * AssetUtils and LanguageManager and loads the datasets stored under "datasets". A sync first
 * downloads a dataset's manifest, then schedules one batch of file downloads for the dataset's
 * scope. When that batch ends, the item is marked done, all datasets are saved, tiles are unzipped
 * if present, a map-view preload is posted to the main thread and files outside the scope are
 * deleted. Listener lists report dataset adds and removals and sync status.
 */
package com.quadarix.mapssdk;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPDataSetCacheManager
{
    private final static String                                 logTag                  = MPDataSetCacheManager.class.getSimpleName();

    private static  MPDataSetCacheManager instance                = null;

    private static ComponentName                                unzipComponent;
    private static ComponentName                                downloadComponent;
    /**
     * Static, so the registry outlives any instance; keys are solution ids, matching getDataSetId.
     */
    private static HashMap<String, MPDataSetCache> dataSets                = new HashMap<>();
    /**
     * Held weakly; the constructor and the sync-done step call get() on it and need the context to
     * still be alive.
     */
    private static          WeakReference<Context>              contextRef;
    private static          boolean                             initialized             = false;

    private final   List<MPDataSetCacheSyncListener>            syncListeners           = new ArrayList<>();
    private final   List<MPDataSetCacheManagerSyncListener>     managerSyncListeners    = new ArrayList<>();
    private final   List<MPDataSetCacheListener>                cacheListeners          = new ArrayList<>();

    /**
     * Set and returned by the setter and getter here; defaults to 90.
     */
    private int                                                 concurrentTaskLimit     = 90;
    /**
     * The last content URL whose download finished in synchronizeDataSetContent; the next call
     * moves its file if the URL names appUserRoleIds.
     */
    private String pendingSyncUrl;


    /**
     * Runs once, from the first getInstance after initialize, because it reads the context stored
     * there.
     */
    private MPDataSetCacheManager()
    {
        if ( !WorkScheduler.isInitialized() )
        {
            WorkScheduler.initialize( MPDataSetCacheManager.contextRef.get() );
        }

        if ( !AssetUtils.isInitialized() )
        {
            AssetUtils.initialize( contextRef.get() );
        }

        if ( !LanguageManager.isInitialized() )
        {
            LanguageManager.initialize();
        }

        loadDataSets();
    }


    public static MPDataSetCacheManager getInstance()
    {
        // Without initialize there is no context for the helpers the constructor sets up, so the
        // call fails before building anything.
        if ( !initialized )
        {
            throw new IllegalStateException( "MPDataSetCacheManager must be initialized before calling getInstance()" );
        }

        if ( instance == null )
        {
            instance    = new MPDataSetCacheManager();
        }

        return instance;
    }


    public static void initialize( Context context )
    {
        // Calling initialize again replaces the context and components, but not an instance that
        // has already been built.
        initialized             = true;
        MPDataSetCacheManager.contextRef = new WeakReference<>( context );
        unzipComponent          = new ComponentName( context, DSCUnzipFileTask.class );
        downloadComponent       = new ComponentName( context, DSCUrlDownloadingTask.class );
    }


    private static void loadDataSets()
    {
        List<MPDataSetCache> storedSets  = MPDataSetCacheManager.readStoredDataSets();

        if ( storedSets == null )
        {
            return;
        }

        // If the stored list holds an id twice, the last copy wins.
        for (MPDataSetCache dataSet : storedSets )
        {
            dataSets.put( dataSet.getDataSetId(), dataSet );
        }
    }


    /**
     * Returns a list of all the MPDataSetCaches this MPDataSetCacheManager
     * is managing */
    public List<MPDataSetCache> getManagedDataSets()
    {
        // Returns a new list on each call, in HashMap order, so callers can change it without
        // touching the registry.
        List<MPDataSetCache>    managedSets = new ArrayList<>();

        for ( Map.Entry<String, MPDataSetCache> entry : dataSets.entrySet() )
        {
            managedSets.add( entry.getValue() );
        }

        return managedSets;
    }


    public MPDataSetCache getDataSetByID( String dataSetId )
    {
        return dataSets.get( dataSetId );
    }


    public MPDataSetCache addDataSetWithCachingScope( String dataSetId, MPDataSetCacheScope scope )
    {
        MPDataSetCache  existingSet =   dataSets.get( dataSetId );

        // An id that is already registered returns the existing set with its own scope and ignores
        // the passed one; nothing is logged or notified in that case.
        if ( existingSet != null )
        {
            return  existingSet;
        }

        LogEntry logEntry = LogEntry.create( LogDomain.DATASET_MANAGER, Event.DATASET_ADDED );
        logEntry.addParameter( "sync_scope", scopeName( scope ) );
        LogManager.getInstance().addLogEntry( logEntry );

        FileCache                   fileCache       = new FileCache( dataSetId );
        MPDataSetCache newDataSet   = new MPDataSetCache( dataSetId, fileCache, scope );

        // The new set is only in memory. It reaches storage the next time saveDataSets runs, for
        // example from setScope or a finished sync.
        dataSets.put( dataSetId, newDataSet );

        notifyDataSetStatusChanged( newDataSet, 0 );

        return newDataSet;
    }


    public void removeDataSetCache( MPDataSetCache dataSet )
    {
        dataSets.remove( dataSet.getSolutionId() );

        LogEntry logEntry = LogEntry.create( LogDomain.DATASET_MANAGER, Event.DATASET_REMOVED );
        logEntry.addParameter( "sync_scope", scopeName( dataSet.getScope() ) );
        LogManager.getInstance().addLogEntry( logEntry );

        List<MPDataSetCache>    storedSets  = MPDataSetCacheManager.readStoredDataSets();

        if ( storedSets != null )
        {
            synchronized ( this )
            {
                MPDataSetCache  setToRemove = null;

                // Only the last stored entry with a matching id is kept, so each call drops one
                // entry.
                for ( MPDataSetCache set : storedSets )
                {
                    if ( set.getSolutionId().equals( dataSet.getSolutionId() ) )
                    {
                        setToRemove = set;
                    }
                }

                if ( setToRemove != null )
                {
                    storedSets.remove( setToRemove );
                }
            }

            // Storage is rewritten from the stored list, not from the in-memory map.
            AssetUtils.getInstance().writeObject( "datasets", null, storedSets );
        }

        // Deletes the folder named by the dataset id, the same folder clearScopeFiles works under.
        AssetUtils.getInstance().deleteDirectory( dataSet.getDataSetId() );

        // Status 1 means removed and 0 means added, as in MPDataSetCacheListener.
        notifyDataSetStatusChanged( dataSet, 1 );
    }


    private void notifyDataSetStatusChanged( MPDataSetCache dataSet, int status )
    {
        for ( MPDataSetCacheListener listener : cacheListeners )
        {
            listener.onDataSetStatusChanged( dataSet, status );
        }
    }


    private void synchronizeDataSet( MPDataSetCache dataSet )
    {
        // Offline sends status 3 and schedules nothing, so listeners see no 1 or 2 for this call.
        if ( !QuadaRix.isOnline() )
        {
            notifyDataSetSyncStatus( dataSet, 3 );
            return;
        }

        notifyDataSetSyncStatus( dataSet, 1 );

        // createDownloadTask attaches its manifest listener first, so when the listener below runs
        // on FINISHED, the cache item already holds the new manifest.
        MPDataSetCacheTask task     = dataSet.createDownloadTask();
        MPDataSetCacheItem  item     = dataSet.getCacheItem();
        // The scope at this call, which the async work below uses even if the scope changes meanwhile.
        final MPDataSetCacheScope syncScope = dataSet.getScope();

        task.addListener( status -> {

            // Every status other than FINISHED stops here, including the EXECUTING notice sent
            // when the job starts, so this log line also appears for that notice.
            if ( !status.isFinished() )
            {
                if ( dbglog.isDeveloperMode() )
                {
                    dbglog.LogI( logTag, "Scoping task failed with status: " + status.toString() );
                }
                return;
            }

            if ( dbglog.isDeveloperMode() )
            {
                dbglog.LogI( logTag, "Scoping task done" );
            }

            LogEntry logEntry = LogEntry.create( LogDomain.DATASET_MANAGER, Event.DATASET_SYNCHRONIZED );
            logEntry.addParameter( "sync_scope", scopeName( syncScope ) );
            LogManager.getInstance().addLogEntry( logEntry );

            /* The json has been successfully downloaded */
            List<MPDataSetCacheTask> taskList    = item.collectDownloadTasks( syncScope );

            WorkScheduler workScheduler = WorkScheduler.getInstance();

            // Tasks started
            OnWorkSchedulerTasksStartedListener tasksStartedListener = () -> item.status  = 2;

            // Tasks finished
            OnAllWorkSchedulerTasksDoneListener tasksDoneListener = () -> {

                // Runs once the whole batch is done; status 3 and the timestamp are set before
                // saving so that both reach storage.
                item.status             = 3;
                item.cachedTimestamp    = System.currentTimeMillis();

                MPDataSetCacheManager.this.saveDataSets();

                // Status 2 is sent either after the unzip task reports or, when there are no tiles
                // in scope, right away.
                if ( dataSet.hasTileResources( syncScope ) && dataSet.getTileFilePath( syncScope ) != null )
                {
                    /* Unzipping the map tiles */
                    DSCUnzipFileTask unzipTask         = new DSCUnzipFileTask( dataSet.getTileFilePath( syncScope ), dataSet.getFileCache() );

                    // The listener ignores unzipStatus, so it sends status 2 on each notice from
                    // the unzip task, its EXECUTING one included.
                    unzipTask.addListener( unzipStatus
                            -> MPDataSetCacheManager.this.notifyDataSetSyncStatus( dataSet, 2 ) );
                    WorkScheduler.getInstance().schedule( unzipTask );

                }
                else
                {
                    /* No map tiles to unzip, just notify the listeners */
                    MPDataSetCacheManager.this.notifyDataSetSyncStatus( dataSet, 2 );
                }

                // contextRef.get() must still return a context here, because the preloader's
                // context supplies the main looper.
                MapViewPreloader mapViewPreloader = new MapViewPreloader( contextRef.get() );
                Handler          prewarmHandler   = new Handler( mapViewPreloader.context.getMainLooper() );
                prewarmHandler.post( mapViewPreloader.preloadTask );

                // Runs right after the unzip is scheduled, not after it ends; for FULL it deletes
                // nothing, so the tiles stay.
                item.clearScopeFiles( syncScope );
            };

            // Status 2 is set by calling the listener directly, before the batch is scheduled.
            tasksStartedListener.onWorkSchedulerTasksStarted();
            workScheduler.scheduleBatch( taskList, tasksDoneListener );

        } );

        // Scheduling comes after the listener is attached, so no status notice is missed.
        WorkScheduler.getInstance().schedule( task );
    }


    public void synchronizeDataSets( List<MPDataSetCache> dataSetsToSync )
    {
        for ( MPDataSetCache dataSet : dataSetsToSync )
        {
            synchronizeDataSet( dataSet );
        }
    }


    public void synchronizeDataSets()
    {
        synchronizeDataSets( this.getManagedDataSets() );
    }


    final void synchronizeDataSetsWithScope( List<MPDataSetCache> dataSetsToSync, MPDataSetCacheScope scopeToSyncWith )
    {
        MPDataSetCacheScope scopeBackup;
        for ( MPDataSetCache dataSet : dataSetsToSync )
        {
            scopeBackup = dataSet.getScope();
            // setScope persists the temporary scope and, for a narrower one, deletes files.
            // synchronizeDataSet reads the scope once at its start, so restoring it right
            // afterwards still syncs with scopeToSyncWith.
            dataSet.setScope( scopeToSyncWith );
            synchronizeDataSet( dataSet );
            dataSet.setScope( scopeBackup );
        }
    }


    public void getSyncSizesForDataSetCaches( List<MPDataSetCache> dataSetCaches, MPDataSetCacheManagerSizeListener sizeListener )
    {
        sizeListener.onGettingSyncSizesWillStart();

        List<MPDataSetCacheTask> sizeTasks    = new ArrayList<>();
        MPDataSetCacheTask       currentTask;

        for( MPDataSetCache dataset : dataSetCaches )
        {
            // Each call downloads the manifest again; the task's own listener updates the item's
            // syncSize before the size listener runs.
            currentTask = dataset.createDownloadTask();
            currentTask.addListener( status -> {

                if ( status.isFinished() )
                {
                    sizeListener.onDataSetCacheSizeReady( dataset );
                    sizeListener.onDataSetCacheItemSizeReady( dataset.getCacheItem() );
                }
            } );

            sizeTasks.add( currentTask );
        }

        // onGettingSyncSizesDone fires once the whole batch ends; datasets whose task does not
        // finish get no size callback.
        WorkScheduler.getInstance().scheduleBatch( sizeTasks, sizeListener:: onGettingSyncSizesDone );
    }


    static boolean containsDataSet( MPDataSetCache dataSetCache )
    {
        return dataSets.containsKey( dataSetCache.getDataSetId() );
    }


    public void addMPDataSetCacheSyncListener( MPDataSetCacheSyncListener listener )
    {
        // Duplicates are found with equals, so adding the same listener twice registers it once.
        if ( syncListeners.contains( listener ) )
        {
            return;
        }

        syncListeners.add( listener );
    }


    public void removeMPDataSetCacheSyncListener( MPDataSetCacheSyncListener listener )
    {
        syncListeners.remove( listener );
    }


    public void addMPDataSetManagerSyncListener( MPDataSetCacheManagerSyncListener listener )
    {
        if ( managerSyncListeners.contains( listener ) )
        {
            return;
        }

        managerSyncListeners.add( listener );
    }


    public void removeMPDataSetManagerSyncListener( MPDataSetCacheManagerSyncListener listener )
    {
        managerSyncListeners.remove( listener );
    }


    public void addMPDataSetCacheListener( MPDataSetCacheListener listener )
    {
        if ( cacheListeners.contains( listener ) )
        {
            return;
        }
        cacheListeners.add( listener );
    }


    public void removeMPDataSetCacheListener( MPDataSetCacheListener listener )
    {
        cacheListeners.remove( listener );
    }


    private void notifyDataSetSyncStatus( MPDataSetCache dataSet, int status )
    {
        for ( MPDataSetCacheSyncListener listener : syncListeners )
        {
            listener.onDataSetSyncStatusChanged( dataSet, status );
        }
    }


    final void saveDataSets()
    {
        // Writes every managed dataset, its item included, under the key "datasets" that
        // readStoredDataSets and removeDataSetCache read.
        AssetUtils.getInstance().writeObject( "datasets", null, getManagedDataSets() );
    }


    private static List<MPDataSetCache> readStoredDataSets()
    {
        return AssetUtils.getInstance().readList( "datasets", MPDataSetCache.class );
    }


    static ComponentName getUnzipComponent()
    {
        return unzipComponent;
    }


    static ComponentName getDownloadComponent()
    {
        return downloadComponent;
    }


    /**
     * Removes all listeners
     */
    public void removeListeners()
    {
        cacheListeners.clear();
        managerSyncListeners.clear();
        syncListeners.clear();
    }


    /**
     * @return      An integer representing the limit to how many concurrent JobScheduler tasks can be started
     *              at a given time. Defaults to 90 if nothing else has been set.
     */
    public int getConcurrentTaskLimit()
    {
        return concurrentTaskLimit;
    }


    /**
     * Set the maximum simultaneous JobScheduler tasks that the MPDataSetCacheManager may start when synchronizing
     * linked MPDataSetCache's.
     *
     * @param limit The maximum amount of concurrent JobScheduler's allowed to be running.
     */
    public void setConcurrentTaskLimits( int limit )
    {
        concurrentTaskLimit = limit;
    }


    final void synchronizeDataSetContent( String dataSetId, String contentUrl )
    {
        final MPDataSetCache dataSet = getDataSetByID( dataSetId );

        // An unknown id skips the local file step and only runs the online content sync.
        if (dataSet == null)
        {      //No files to override, simply do the sync based on online content
            QuadaRix.synchronizeContent( aVoid -> {

            } );
            return;
        }

        String  fileToUpdatePath    = null;

        if ( dataSet.urlResourceCollection != null &&
             dataSet.urlResourceCollection.getResource( UrlResourceGroupType.TYPE_JSON ) != null )
        {
            UrlResourceGroup    jsonGroup = dataSet.urlResourceCollection.getResource( UrlResourceGroupType.TYPE_JSON );

            if ( jsonGroup != null )
            {
                fileToUpdatePath   = jsonGroup.type.folderName;
            }
        }

        String  jsonFilePath    = null;

        // Without a JSON group, the file goes to the dataset's root path.
        if ( fileToUpdatePath == null )
        {
            jsonFilePath    = dataSet.getFileCache().filePath;
        }
        else
        {
            jsonFilePath    = dataSet.getFileCache().filePath + File.separator + fileToUpdatePath;
        }

        // A pending URL from the previous finished download is moved into the JSON folder before
        // the new download starts, and only when that URL names appUserRoleIds.
        if (  pendingSyncUrl != null && pendingSyncUrl.contains( "appUserRoleIds" ) )
        {      // Moves the previously downloaded appUserRoleIds file into the JSON folder
            AssetUtils.getInstance().moveFile( FileCache.fileNameFor( pendingSyncUrl ), jsonFilePath );
            pendingSyncUrl = null;
        }

        DSCUrlDownloadingTask configJsonTask = new DSCUrlDownloadingTask( contentUrl, FileCache.fileNameFor( contentUrl ), jsonFilePath );

        configJsonTask.addListener( status -> {

            if ( status == MPDataSetCacheTaskStatus.FINISHED )
            {
                // Remembered for the next call, which may move its file as described above.
                pendingSyncUrl = contentUrl;
                QuadaRix.synchronizeContent( aVoid -> {

                } );
            }
        } );

        WorkScheduler.getInstance().schedule( configJsonTask );
    }


    private static String scopeName( final MPDataSetCacheScope scope )
    {
        // A constant not listed here falls through to "no_scope"; a null scope throws
        // NullPointerException at the switch.
        switch( scope )
        {
            case FULL:
                return "full";
            case DETAILED:
                return "detailed";
            case BASIC:
                return "basic";
        }

        return "no_scope";
    }
}
