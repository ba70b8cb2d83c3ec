/*
 * Gives subclasses one text file in the app's private files directory to read and write as a JSON
 * cache, with a Gson instance shared by all caches for converting objects. Read and write failures
 * are logged and swallowed rather than thrown, so a failed read yields an empty string and a
 * failed write is not reported to the caller.
 */
package com.belsaro.mdc.android.store.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

abstract public class ACache {

    // ---------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------

    private   String        mName;
    private   File          mFile;


    // GSON to serialize object
    protected static final Gson mGSon = new Gson();


    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------

    public ACache(Context context, String name) {
        mName = name;
        name += ".json";
        // The suffix is added before lowercasing, so a name such as "FileToSend" becomes
        // "cache-filetosend.json"; names differing only in case share one file.
        name = "cache-" + name.toLowerCase();
        mFile = new File(context.getFilesDir(), name);
    }


    // ---------------------------------------------------------------------
    // read/write methods
    // ---------------------------------------------------------------------

    protected String read() {
        String value = ""; // returned when the cache file can't be read

        try {
            value = FileUtils.readFileToString(mFile, "UTF-8");
        }

        catch (Exception e) {
            Logger.d("Cache file not found " + mFile.getAbsolutePath());
        }

        return value;
    }


    protected void write(String value) {
        try {
            // Replaces the file's whole content with value, encoded as UTF-8, rather than
            // appending.
            FileUtils.write(mFile, value, "UTF-8");
        }
        catch (Exception e) {
            Logger.e(e);
        }
    }

}
