/*
 * Loads native libraries by name at most once, recording each success in a lazily created static
 * map. Failures are logged as warnings and not rethrown, and a failed name is not recorded, so a
 * later call tries again.
 */
package com.quadarix.mapssdk;

import android.util.Log;

import java.util.HashMap;

final class SharedLibraryLoader
{
    static HashMap<String, Boolean> loadedLibraries;

    static void loadLibrary(String name)
    {
        if (null == loadedLibraries)
        {
            loadedLibraries = new HashMap<String, Boolean>(1);
        }

        try
        {
            if ( !loadedLibraries.containsKey(name) )
            {
                // micommon is served by a plain Java stand-in (stubs/): nothing native to load.
                if ("micommon".equals(name) && com.mapspeople.micommon.MILibrary.isJavaImplementation()) {
                    loadedLibraries.put(name, Boolean.TRUE);
                    return;
                }
                System.loadLibrary(name);
                loadedLibraries.put(name, Boolean.TRUE);
            }
        }
        catch (UnsatisfiedLinkError | SecurityException |NullPointerException err)
        {
            Log.w("SharedLibraryLoader", "Didn't load the native lib: " + err.getMessage() );
        }
    }
}
