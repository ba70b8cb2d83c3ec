package com.quadarix.mapssdk;

/**
 * A listener interface for {@link MPDataSetCache} sync events
 *
 */
public interface MPDataSetCacheSyncListener
{
    /**
     * A listener interface for {@link MPDataSetCache} sync events
     *
     * @param inDataSet   The {@link MPDataSetCache} that triggered the change
     * @param inStatus   1 while syncing, 2 when synced, 3 when the device is offline
     */
    void onDataSetSyncStatusChanged(MPDataSetCache inDataSet, int inStatus );
}
