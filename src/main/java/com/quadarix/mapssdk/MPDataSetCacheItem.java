/*
 * Tracks one dataset's cached content: the resource manifest, the active scope, the sync status
 * and when the last sync ended. collectDownloadTasks turns the manifest groups a scope allows into
 * one download task per URL. The manager schedules those tasks and, when all of them finish, sets
 * the status and timestamp and calls clearScopeFiles to delete what the scope leaves out.
 * getSyncSize estimates the download size from the manifest, while getCacheSize measures what is
 * on disk.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MPDataSetCacheItem
{
    static final String logTag   = MPDataSetCacheItem.class.getSimpleName();

    @SerializedName("id")
    private String                      id;

    @SerializedName("fileCache")
    private FileCache                   fileCache;

    @SerializedName("urlResourceCollection")
    UrlResourceManifest     urlResourceCollection;

    /**
     * The internal cache scope of this MPDataSetCacheItem
     * @see MPDataSetCacheScope
     */
    @SerializedName("scope")
    MPDataSetCacheScope     scope;

    /**
     * Set to 2 by the manager when a sync's file downloads are scheduled and to 3 when all of them
     * finish; isSyncCompleted checks for 3.
     */
    @SerializedName("status")
    int                         status              = 0;

    @SerializedName("cachedTimestamp")
    long                        cachedTimestamp;

    @SerializedName("syncSize")
    long                        syncSize;

    /**
     * Transient, so Gson skips it: it is empty again after loading from storage and is refilled
     * only by collectDownloadTasks.
     */
    private transient List<MPDataSetCacheTask>      tasks               = new ArrayList<>();


    MPDataSetCacheItem ( String inId, FileCache inFileCache, MPDataSetCacheScope inScope )
    {
        id              = inId;
        fileCache       = inFileCache;
        scope           = inScope;
    }


    final List<MPDataSetCacheTask> collectDownloadTasks( MPDataSetCacheScope inScope )
    {
        List<MPDataSetCacheTask>    taskList    = new ArrayList<>();
        // urlResourceCollection must already be set, by the manifest listener in
        // MPDataSetCache.createDownloadTask.
        for ( UrlResourceGroup resource : urlResourceCollection.resources )
        {
            if ( !inScope.typeIsIncluded( resource.type ))
            {
                continue;
            }

            String  basepath  = resource.type.folderName;
            // A type with no folder name puts its files straight into the cache's root path.
            basepath          = basepath != null ? fileCache.filePath + File.separator + basepath : fileCache.filePath;

            for ( String resourceUrl : resource.getUrls() )
            {
                String                      filename    = FileCache.fileNameFor( resourceUrl );
                DSCUrlDownloadingTask task      = new DSCUrlDownloadingTask( resourceUrl, filename, basepath );

                taskList.add( task );
            }
        }

        // Replaces, rather than appends to, the tasks of any earlier call.
        tasks   = taskList;

        return tasks;
    }


    public long getSyncSize()
    {
        long computedSize   = syncSize;

        // Without a manifest, the stored syncSize is returned as is.
        if ( this.urlResourceCollection != null )
        {
            computedSize    = 0;

            for ( UrlResourceGroup resource : urlResourceCollection.resources )
            {
                // Uses the item's own scope, not a passed one: with groups JSON 100 and TILES 500
                // and scope BASIC, the result is 100.
                if ( scope.typeIsIncluded(resource.type) )
                {
                    // The sum is kept within int range
                    computedSize = (int) ( computedSize + resource.estimatedSize );
                }
            }
        }

        return computedSize;
    }


    public long getCacheSize()
    {
        long    cacheSize   = 0;

        if ( this.fileCache != null )
        {
            File    cacheDirectory  = AssetUtils.getInstance().getFile( this.fileCache.filePath );

            if ( cacheDirectory.isDirectory() )
            {
                // Plain files add their length; subfolders are summed recursively by sizeOf.
                for ( File f : cacheDirectory.listFiles() )
                {
                    cacheSize += ( f.isFile() ? f.length() : sizeOf( f ) );
                }
            }
            else if ( cacheDirectory.isFile() )
            {
                cacheSize += cacheDirectory.length();
            }
        }

        return cacheSize;
    }


    private long sizeOf( File f )
    {
        long cacheSize   = 0;

        if ( f.isDirectory() )
        {
            for ( File inner : f.listFiles() )
            {
                cacheSize += ( inner.isFile() ? inner.length() : sizeOf( inner ) );
            }
        }
        else if ( f.isFile() )
        {
            cacheSize += f.length();
        }

        return cacheSize;
    }


    /**
     * @return      The ID of this MPDataSetCacheItem
     */
    public String getId()
    {
        return id;
    }


    /**
     * @return      A millisecond UTC epoch timestamp representing when this MPDataSetCacheItem completed syncing
     */
    public long getTimestamp()
    {
        return cachedTimestamp;
    }


    final boolean isSyncCompleted()
    {
        return status == 3;
    }


    final void clearScopeFiles( MPDataSetCacheScope inScope )
    {
        String  folderName  = getId();

        // Deletes what a sync at the given scope leaves out, under a folder named by the item id.
        // BASIC removes the external-image files, which are stored in the internal images folder
        // under their URL-derived names, and it also removes the tiles folder. DETAILED removes
        // only the tiles folder, and FULL removes nothing.
        switch ( inScope )
        {
            case BASIC:
            {
                /* Removing external assets */
                UrlResourceGroup  extResourceGroup      = urlResourceCollection != null ? urlResourceCollection.getResource( UrlResourceGroupType.TYPE_EXT_IMAGES ) : null;
                String            intFolder             = UrlResourceGroupType.TYPE_IMAGES.folderName;

                // Without a manifest or an external-image group, only the tiles folder is deleted.
                if ( extResourceGroup != null )
                {
                    List<String>    images              = extResourceGroup.getUrls();

                    String          filePath;
                    String          fileName;

                    for ( String url : images )
                    {
                        fileName    = FileCache.fileNameFor( url );
                        filePath    = folderName + File.separator + intFolder + File.separator + fileName;

                        AssetUtils.getInstance().deleteFile( filePath );
                    }
                }

                /* Removing map tiles */
                AssetUtils.getInstance().deleteDirectory( folderName + File.separator + UrlResourceGroupType.TYPE_TILES.folderName );
                return;
            }

            case DETAILED:

                /* Removing map tiles */
                AssetUtils.getInstance().deleteDirectory( folderName + File.separator + UrlResourceGroupType.TYPE_TILES.folderName );
                break;

            default:

                break;
        }
    }
}
