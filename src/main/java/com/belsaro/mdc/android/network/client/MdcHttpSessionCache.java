/*
 * Stores the session as JSON in the app's shared preferences and reads it back on each call, with
 * no copy in memory. getSession first moves a session file left in the files folder into
 * preferences and deletes that file. Write errors are logged and never thrown to callers.
 */
package com.belsaro.mdc.android.network.client;

import android.content.SharedPreferences;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MdcHttpSessionCache {

    public static final String TAG = "HTTP_SESSION_CACHE";
    private MdcHttpSessionCache(){}

    private static final String SESSION_CACHE_FILE_NAME = "mdcsession.dat";

    public static void setSession(MdcHttpSession session){
        Logger.d(TAG, "setSession in encrypted shared preferences");
        try {
            SharedPreferences encryptedSharedPreferences = App.getSharedPreferencesInstance();
            // commit writes synchronously. A null session throws on toJson, which is caught and
            // logged, so nothing is stored or cleared.
            encryptedSharedPreferences.edit().putString("com.belsaro.mdc.android.app.DEF_MDC_APP_SESSION", session.toJson()).commit();
        } catch (Exception e) {
            // just log the error and continue
            Logger.d(TAG, e.getMessage() );
        }
    }

    public static MdcHttpSession getSession(){

        // If the old file exists it wins over preferences: it is parsed, saved and deleted.
        // Because setSession swallows its errors, the file is deleted even when saving failed. If
        // parsing fails, the file stays and null is returned.
        File oldSessionFile = new File(App.getInstance().getFilesDir(), SESSION_CACHE_FILE_NAME);
        MdcHttpSession session = null;

        // Migrate an old session file to the encrypted shared preferences
        if (oldSessionFile.exists()) {
            Logger.d(TAG, "Found old " + SESSION_CACHE_FILE_NAME + " saved file, retrieving data and removing old file..." + oldSessionFile.getAbsolutePath());
            try {
                session = MdcHttpSession.fromJson(FileUtils.readFileToString(oldSessionFile, "UTF-8"), MdcHttpSession.class);
                setSession(session);
                oldSessionFile.delete();
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }

        } else {
            Logger.d(TAG, "getSession from encrypted shared preferences");
            SharedPreferences encryptedSharedPreferences = App.getSharedPreferencesInstance();
            // A missing key yields "", which is passed to fromJson as is.
            String sessionJson = encryptedSharedPreferences.getString("com.belsaro.mdc.android.app.DEF_MDC_APP_SESSION", "");
            session = MdcHttpSession.fromJson(sessionJson, MdcHttpSession.class);
        }

        return session;
    }

    /**
     * Runs the full getSession, including any file migration, just to test for null.
     */
    static boolean sessionExists(){
        MdcHttpSession session = getSession();
        Logger.d(TAG, "sessionExists " + (session != null));
        return (session != null);
    }
}
