package com.quadarix.mapssdk;

/**
 * Callbacks for sync size estimation: start once, then per dataset and item, then done once.
 */
public interface MPDataSetCacheManagerSizeListener
{
    /**
     * Interface definition for {@link MPDataSetCacheManager#getSyncSizesForDataSetCaches(java.util.List, MPDataSetCacheManagerSizeListener)}
     */
    void onGettingSyncSizesWillStart();

    /**
     * Interface definition for {@link MPDataSetCacheManager#getSyncSizesForDataSetCaches(java.util.List, MPDataSetCacheManagerSizeListener)}
     *
     * @param inCache       An {@link MPDataSetCache} with a known size to be synced
     */
    void onDataSetCacheSizeReady(MPDataSetCache inCache );

    /**
     * Interface definition for {@link MPDataSetCacheManager#getSyncSizesForDataSetCaches(java.util.List, MPDataSetCacheManagerSizeListener)}
     *
     * @param inItem        An {@link MPDataSetCacheItem} with a known size to be synced
     */
    void onDataSetCacheItemSizeReady( MPDataSetCacheItem inItem );

    /**
     * Interface definition for {@link MPDataSetCacheManager#getSyncSizesForDataSetCaches(java.util.List, MPDataSetCacheManagerSizeListener)}
     */
    void onGettingSyncSizesDone();
}
