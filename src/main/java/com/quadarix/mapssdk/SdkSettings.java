/*
 * Writes SDK settings into a private SharedPreferences file, queuing each write on one lazily
 * created SerialExecutor instead of running it on the caller's thread.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;

final class SdkSettings
{
    static SerialExecutor executor;

    /**
     * Created on first use and reused for every later write.
     */
    private static SerialExecutor getExecutor()
    {
        if ( null == executor )
        {
            executor = new SerialExecutor();
        }
        return executor;
    }

    static void saveSdkVersion( final Context appContext, final String version, final int versionCode)
    {
        getExecutor().execute( () -> {
            SharedPreferences settings = appContext.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("MISDKVersion", version);
            editor.putInt("MISDKVersionCode", versionCode);

            editor.apply();
        });
    }

    static void clearApiKeyValidity( final Context appContext, final String apiKey)
    {
        getExecutor().execute( () -> {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            String preferenceKey = "APIKeyValidity_" + apiKey;
            // A missing entry reads as true, so the first call for a key stores false; once the
            // key is false, nothing more is written.
            boolean prevIsValid = sharedPreferences.getBoolean( preferenceKey, true);
            if( prevIsValid )
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(preferenceKey, false);
                editor.apply();
            }
        });
    }
}
