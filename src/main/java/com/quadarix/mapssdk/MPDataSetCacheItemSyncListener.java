package com.quadarix.mapssdk;

/**
 * A listener interface for individual {@link MPDataSetCacheItem} sync events
 *
 */
public interface MPDataSetCacheItemSyncListener
{
    /**
     * A listener interface for individual {@link MPDataSetCacheItem} sync events
     *
     * @param inCacheItem   The {@link MPDataSetCacheItem} that triggered the change
     * @param inNewStatus   The new sync status
     */
    void onItemSyncStatusChanged( MPDataSetCacheItem inCacheItem, int inNewStatus );
}
