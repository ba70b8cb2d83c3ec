/*
 * Keeps the screen density in a static field shared by every instance, so getDensity and dpToPx
 * return whatever the most recent constructor or refreshDensity call read from the display
 * metrics, and 1.0 before any call.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

final class DisplayDensity{
    static final String TAG = DisplayDensity.class.getSimpleName();

    private static float density = 1.0f;
    final Resources resources;
    final Context context;

    public DisplayDensity(Context context){
        this.context = context;
        resources       = context.getResources();
        if( resources != null){
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.density;
        }
    }

    final void refreshDensity(){
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
    }

    static float getDensity(){
        return density;
    }

    /**
     * Truncates toward zero: 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    static int dpToPx(int dimensionDp)
    {
        return (int) ((float) dimensionDp * density);
    }

}
