/*
 * Holds one dataset's cache settings and fetches its manifest of resource URLs through
 * createDownloadTask. When the manifest file is read back, the task's listener parses it into
 * urlResourceCollection and adds per-language JSON URLs to its JSON group. It then hands the
 * manifest and its size estimate to the shared MPDataSetCacheItem, which later turns it into
 * per-file download tasks. setScope keeps the item's scope in step with this object and persists
 * all datasets through the manager singleton. The tile helpers read the same manifest to find the
 * tile archive that the manager unzips.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MPDataSetCache
{
    static final String logTag = MPDataSetCache.class.getSimpleName();

    @SerializedName("solutionId")
    private String              solutionId;
    @SerializedName("scope")
    private MPDataSetCacheScope scope;
    /**
     * Serialized under the key "cacheItems" although it holds one item; stored datasets are read
     * back by that key.
     */
    @SerializedName("cacheItems")
    private MPDataSetCacheItem  cacheItem;

    /**
     * Null until the manifest listener in createDownloadTask has read the file; the manager and
     * the tile helpers read it directly and check for null.
     */
    @SerializedName("urlResourceCollection")
    UrlResourceManifest urlResourceCollection;

    @SerializedName("fileCache")
    private FileCache fileCache;


    MPDataSetCache( final String inSolutionId, final FileCache inFileCache, MPDataSetCacheScope inScope )
    {
        fileCache   = inFileCache;
        solutionId  = inSolutionId;
        scope       = inScope;
        cacheItem   = new MPDataSetCacheItem( solutionId, fileCache, scope );
    }


    final MPDataSetCacheTask createDownloadTask()
    {
        // The manifest is saved under basepath with a name derived from its URL, and the listener
        // below reads it back from that same name and path.
        String igdJsonUrl   = SyncUrls.buildDatasetUrl( solutionId );
        String filename     = FileCache.fileNameFor( igdJsonUrl );
        String basepath     = fileCache.filePath;
        MPDataSetCacheTask datasetTask  = new DSCUrlDownloadingTask( igdJsonUrl, filename, basepath );

        // The listener does not check the status, so it runs on every notice from the task,
        // including the EXECUTING one sent at start. Callers can only add theirs after this method
        // returns, so on finish the manifest is in place before their listeners run.
        datasetTask.addListener( status ->
        {
            urlResourceCollection   = AssetUtils.getInstance().readObject( filename, basepath, UrlResourceManifest.class );

            if ( urlResourceCollection == null)
            {
                if(dbglog.isDeveloperMode())
                    dbglog.LogE(logTag, "UrlResourceCollection is null");
                return;
            }

            String datasetId  = solutionId;

            // With no language list available, the single default language is used.
            List<String> languages = QuadaRix.getAvailableDefaultLanguages() == null ?  Collections.singletonList(QuadaRix.getDefaultLanguage()) : QuadaRix.getAvailableDefaultLanguages();

            ArrayList<String> additionalJsons = new ArrayList<>();

            // Eight URLs are added per language, and the solutions URL does not depend on the
            // language: two languages give 16 URLs, with the solutions URL among them twice.
            for ( String language : languages )
            {
                additionalJsons.add ( SyncUrls.buildBuildingsUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildAppConfigUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildVenuesUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildUserRolesUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildGraphUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildLocationsUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildCategoriesUrl(datasetId, language) );
                additionalJsons.add ( SyncUrls.buildSolutionsUrl( datasetId ) );
            }

            UrlResourceGroup    jsonGroup   = urlResourceCollection.getResource( UrlResourceGroupType.TYPE_JSON );

            // Without a JSON group in the manifest the extra URLs are dropped; a group with null
            // urls first gets an empty list so addAll can run.
            if ( jsonGroup != null )
            {
                 if ( jsonGroup.urls == null )
                 {
                     jsonGroup.urls   = new ArrayList<>();
                 }

                 jsonGroup.urls.addAll( additionalJsons );
            }

            cacheItem.urlResourceCollection = urlResourceCollection;
            // Takes the manifest's total estimate over all types; the item's getSyncSize later
            // narrows it to the item's scope.
            cacheItem.syncSize              = cacheItem.urlResourceCollection.totalEstimatedSize;
        });

        return datasetTask;
    }


    /**
     * @return      The cache item associated with this MPDataSetCache object
     */
    public MPDataSetCacheItem getCacheItem()
    {
        return cacheItem;
    }


    /**
     * @return      The current DataSetCache scope currently configured
     */
    public MPDataSetCacheScope getScope()
    {
        return scope;
    }


    /**
     * @param inScope   Sets the new cache scope, overriding the current scope.
     */
    public void setScope( MPDataSetCacheScope inScope )
    {
        scope                       = inScope;

        MPDataSetCacheItem  item    = cacheItem;

        // Ordinals run BASIC, DETAILED, FULL, so only a move to a smaller scope deletes files. The
        // check compares against the item's scope, because the field has already been overwritten
        // above.
        if ( inScope.ordinal() < item.scope.ordinal() )
        {
            item.clearScopeFiles( inScope );
        }

        item.scope                  = inScope;

        // Persists every managed dataset; getInstance throws IllegalStateException if the manager
        // was never initialized.
        MPDataSetCacheManager.getInstance().saveDataSets();
    }


    /**
     * @return      The solution id that identifies this dataset
     */
    public String getDataSetId()
    {
        return solutionId;
    }


    /**
     * @return      The solution id that identifies this dataset
     */
    public String getSolutionId()
    {
        return solutionId;
    }


    /**
     * @return      The FileCache object that provides the local file cache interface for this MPDataSetCache
     */
    public FileCache getFileCache()
    {
        return fileCache;
    }


    /**
     * @return      TRUE if the given scope includes TYPE_TILES && the urlResourceCollection object
     *              has one or more entries for TYPE_TILES. FALSE otherwise
     */
    final boolean hasTileResources( MPDataSetCacheScope inScope )
    {
        boolean hasTileResources                    = false;

        if ( urlResourceCollection == null )
        {
            return hasTileResources;
        }

        hasTileResources = inScope.hasTiles();
        hasTileResources = hasTileResources && urlResourceCollection.getResource( UrlResourceGroupType.TYPE_TILES ) != null &&
                           !urlResourceCollection.getResource( UrlResourceGroupType.TYPE_TILES ).getUrls().isEmpty();

        return hasTileResources;
    }


    /**
     * Path of the first tile URL's file inside the tiles folder, or null when there are no tile
     * resources in the given scope.
     */
    final String getTileFilePath( MPDataSetCacheScope inScope )
    {
        String theTileResourcesPath   = null;

        if ( urlResourceCollection == null || !hasTileResources( inScope ) )
        {
            return theTileResourcesPath;
        }

        if ( urlResourceCollection.getResource( UrlResourceGroupType.TYPE_TILES ) != null )
        {
            // Builds filePath, then the tile group's folder, then the file name of the first tile
            // URL. Only that first URL counts: urls [a, b] give filePath/<tiles
            // folder>/fileNameFor(a).
            theTileResourcesPath  = this.fileCache.filePath + File.separator +
                                    urlResourceCollection.getResource( UrlResourceGroupType.TYPE_TILES ).type.folderName;

            theTileResourcesPath += ( File.separator + FileCache.fileNameFor( urlResourceCollection.getResource( UrlResourceGroupType.TYPE_TILES ).getUrls().get( 0 ) ) );
        }

        return theTileResourcesPath;
    }
}
