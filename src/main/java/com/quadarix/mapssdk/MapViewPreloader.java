/*
 * Holds a context and a task that builds a Google Maps MapView and runs its onCreate with no saved
 * state. The view is not kept after the task runs.
 */
package com.quadarix.mapssdk;

import android.content.Context;

final class MapViewPreloader
{
    Context context;

    //***********************************************************
    // Implements Runnable
    //***********************************************************
    Runnable preloadTask = new Runnable()
    {
        @Override
        public final void run()
        {
            new com.google.android.gms.maps.MapView( context ).onCreate( null );
        }
    };


    //***********************************************************
    // Constructor
    //***********************************************************
    MapViewPreloader(Context context)
    {
        this.context = context;
    }
}
