/*
 * Lifecycle states of a cache task, each with a lowercase label that toString returns; isFinished
 * is true only for FINISHED.
 */
package com.quadarix.mapssdk;

public enum MPDataSetCacheTaskStatus
{
    PENDING( "pending" ),
    READY( "ready" ),
    EXECUTING( "executing" ),
    CANCELLED( "cancelled" ),
    FINISHED( "finished" ),
    FAILED( "failed" );

    private String label;

    MPDataSetCacheTaskStatus( String inLabel )
    {
        label   = inLabel;
    }

    @Override
    public final String toString()
    {
        return label;
    }

    final boolean isFinished()
    {
        return this == MPDataSetCacheTaskStatus.FINISHED;
    }
}
