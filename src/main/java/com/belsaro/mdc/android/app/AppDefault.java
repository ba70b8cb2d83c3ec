package com.belsaro.mdc.android.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * This class load default data into app for test or demo purpose.
 * It copies database and resources from assets folder
 * if no local database file exists yet
 *
 */
public class AppDefault {

    private static final String TAG = "APP_DEFAULT";

    /**
     * Declared but not read in this class; seeding runs whenever init is called.
     */
    private static final boolean ENABLE_INIT_WITH_ASSETS = true;

    private static final String INIT_DB_ASSETS_FOLDER = "initdata/db";
    private static final String INIT_DB_ASSETS_ZIP_PLAIN_DATABASE_FILE_NAME = "mdcdb.db.zip";

    private static final String INIT_RESOURCES_ASSETS_FOLDER = "initdata/resources";
    private static final String INIT_RESOURCES_ASSETS_ZIP_FILE_NAME = "resources.zip";

    private AppDefault() { }


    public static void init() {
        Logger.d(TAG, "init");
        // Resources are seeded only together with a freshly copied database, so a later launch
        // with an existing database never re-extracts them.
        if(copyDbFromAssets()) { copyResources(); }
    }

    /**
     * This method copy db from Assets folder if it doesn't exist locally
     * @return TRUE if a db file is found in assets folder and copied in app data folder, FALSE otherwise (db already exists or not in assets folder)
     */
    private static boolean copyDbFromAssets() {
        Logger.d(TAG, "copyDbFromAssets check");

        Context context = App.getInstance();
        boolean isDbCopied = false;
        try {
            File dbFile1 = context.getDatabasePath("mdcdb.db");
            File dbFile2 = context.getDatabasePath("cmdcdb.db");
            // Folder of the database path, used as the extraction target for the archive.
            String dbFolderPath = FilenameUtils.getPath(dbFile1.getAbsolutePath());
            String db_file_name_from_assets = INIT_DB_ASSETS_ZIP_PLAIN_DATABASE_FILE_NAME;

            // Seeding runs only when neither the plain nor the "c"-prefixed database file exists,
            // so an installed database is never overwritten by the asset copy.
            if(!dbFile1.exists() && !dbFile2.exists()) {
                // Check if exist a specific db using default language of the device
                String specificLangCode = Locale.getDefault().getLanguage().toLowerCase();
                // A language-specific archive is tried first, e.g. "mdcdb.db.zip.it" on an Italian
                // device, falling back to the plain "mdcdb.db.zip".
                db_file_name_from_assets = INIT_DB_ASSETS_ZIP_PLAIN_DATABASE_FILE_NAME + "." + specificLangCode;
                if(!existAssetFile(INIT_DB_ASSETS_FOLDER, db_file_name_from_assets)) { db_file_name_from_assets = INIT_DB_ASSETS_ZIP_PLAIN_DATABASE_FILE_NAME; }

                // Check db file name
                if(existAssetFile(INIT_DB_ASSETS_FOLDER, db_file_name_from_assets)) {

                    Logger.d(TAG, "copyDbFromAssets db file name is " + db_file_name_from_assets);
                    Logger.d(TAG, "copyDbFromAssets copy init db");

                    File cacheDir = context.getCacheDir();
                    // The cache copy always uses the plain archive name, whichever language
                    // variant was opened, because the zip library needs a real file rather than an
                    // asset stream.
                    File newCacheFile = new File(cacheDir, INIT_DB_ASSETS_ZIP_PLAIN_DATABASE_FILE_NAME);

                    InputStream is = null;
                    try {
                        is = context.getAssets().open(INIT_DB_ASSETS_FOLDER + "/" + db_file_name_from_assets);
                        Logger.d(TAG, "copyDbFromAssets copy assets db in cache folder");
                        FileUtils.copyInputStreamToFile(is, newCacheFile);
                        IOUtils.closeSilently(is);
                        Logger.d(TAG, "copyDbFromAssets unzip compress db in: " + dbFolderPath);
                        ZipFile zipFile = new ZipFile(newCacheFile);
                        // The archive is extracted into the database folder itself, so its entries
                        // must carry the database file names the app expects.
                        zipFile.extractAll(dbFolderPath);
                        Logger.d(TAG, "copyDbFromAssets delete cache file");
                        FileUtils.deleteQuietly(newCacheFile);
                        // Set only after extraction succeeds; any failure leaves it false, so
                        // resources are not copied over an unseeded database.
                        isDbCopied = true;

                        Logger.d(TAG, "copyDbFromAssets init db done");
                    } catch (Exception e) {
                        Logger.e(TAG, "copyDbFromAssets init db error ", e);
                    } finally {
                        IOUtils.closeSilently(is);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "_copyDbFromAssets", e);
        }
        return isDbCopied;
    }


    /**
     * This method copy resources from Assets folder
     */
    private static void copyResources() {
        Logger.d(TAG, "copyResources");
        Context context = App.getInstance();
        File cacheDir = context.getCacheDir();
        String resources_file_name_from_assets = INIT_RESOURCES_ASSETS_ZIP_FILE_NAME;
        // The cache file keeps the plain name for any language variant; the finally block removes
        // it whether extraction succeeds or not.
        File newCacheFile = new File(cacheDir, INIT_RESOURCES_ASSETS_ZIP_FILE_NAME);

        // Check if exist a specific resource using default language of the device
        String specificLangCode = Locale.getDefault().getLanguage().toLowerCase();
        resources_file_name_from_assets = INIT_RESOURCES_ASSETS_ZIP_FILE_NAME + "." + specificLangCode;
        // Same language fallback as the database, e.g. "resources.zip.it" else "resources.zip". No
        // existence check follows, so a missing archive surfaces as an exception caught below.
        if(!existAssetFile(INIT_RESOURCES_ASSETS_FOLDER, resources_file_name_from_assets)) { resources_file_name_from_assets = INIT_RESOURCES_ASSETS_ZIP_FILE_NAME; }

        InputStream is = null;
        Logger.d(TAG, "copyResources resource file name is " + resources_file_name_from_assets);
        try {
            Logger.d(TAG, "copyResources copy assets zip to cache folder");
            is = context.getAssets().open(INIT_RESOURCES_ASSETS_FOLDER + "/" + resources_file_name_from_assets);
            FileUtils.copyInputStreamToFile(is, newCacheFile);
            IOUtils.closeSilently(is);
            Logger.d(TAG, "copyResources unzip cache file into app data folder");
            ZipFile zipFile = new ZipFile(newCacheFile);
            // Extracts into the download folder so seeded resources sit where downloaded ones are
            // looked up.
            zipFile.extractAll(AppResources.getDownloadFolder());
            Logger.d(TAG, "copyResources done");
        } catch (Exception e) {
            Logger.e(TAG, "copyResources", e);
        } finally {
            IOUtils.closeSilently(is);
            deleteFileSilently(newCacheFile);
        }
    }

    /**
     * Deletion failures are swallowed because the cache file may not exist when the copy failed
     * early.
     */
    private static void deleteFileSilently(File file) {
        try {
            FileUtils.forceDelete(file);
        }  catch(Exception e) {/* NO LOG OPERATION - USELESS LOG */}
    }

    /**
     * Check if file exists in an assets folder (case insensitive)
     * @param asset_folderName assets folder to list
     * @param asset_fileName file name to look for
     * @return TRUE if the file is found, FALSE otherwise
     */
    private static boolean existAssetFile(String asset_folderName, String asset_fileName) {
        Context context = App.getInstance();
        AssetManager am = context.getAssets();
        String[] files;
        boolean isOk = false;
        try {
            files = am.list(asset_folderName);
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (file.equalsIgnoreCase(asset_fileName)) {
                        isOk = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "existAssetFile file not found: " + asset_folderName + "/" + asset_fileName + " (" + e.getMessage() + ")");
        }
        Log.d(TAG, "existAssetFile " + asset_folderName + "/" + asset_fileName + ": " + isOk);
        return isOk;
    }

}
