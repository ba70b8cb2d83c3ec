package com.quadarix.mapssdk;

/**
 * A listener interface for {@link MPDataSetCacheTask}'s
 *
 */
public interface MPDataSetCacheTaskListener
{
    /**
     * A listener interface for {@link MPDataSetCacheTask}'s
     *
     * @param status   The task status
     * @see MPDataSetCacheTaskStatus
     */
    void onTaskStatusChanged( MPDataSetCacheTaskStatus status );
}
