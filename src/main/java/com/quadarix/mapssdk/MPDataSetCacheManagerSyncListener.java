package com.quadarix.mapssdk;

/**
 * A listener interface for {@link MPDataSetCacheManager} sync events
 *
 */
public interface MPDataSetCacheManagerSyncListener
{
    /**
     * A listener interface for {@link MPDataSetCacheManager} sync events
     *
     * @param inSyncStatus   The new sync status
     */
    void onCacheManagerSyncStatusChanged( int inSyncStatus );
}
