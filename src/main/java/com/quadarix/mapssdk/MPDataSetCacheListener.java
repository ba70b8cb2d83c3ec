package com.quadarix.mapssdk;

/**
 * Notified when a dataset is added to or removed from the manager.
 */
public interface MPDataSetCacheListener
{
    /**
     * Used in {@link MPDataSetCacheManager#addDataSetWithCachingScope(String, MPDataSetCacheScope)} and {@link MPDataSetCacheManager#removeDataSetCache(MPDataSetCache)} to
     * notify that the {@link MPDataSetCacheManager} has added or removed a new {@link MPDataSetCache} to manage.
     *
     * @param inDataSet  the {@link MPDataSetCache} added or removed
     * @param inStatus  0 when added, 1 when removed
     */
    void onDataSetStatusChanged(MPDataSetCache inDataSet, int inStatus );
}
