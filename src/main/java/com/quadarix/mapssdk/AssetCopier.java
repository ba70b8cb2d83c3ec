package com.quadarix.mapssdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class AssetCopier {

    public static final String TAG = AssetCopier.class.getSimpleName();

    /**
     * State kept between calls; an empty argument reuses the folder from an earlier call.
     */
    private static String assetsRoot       = "";
    private static String assetFolder      = "";
    private static String destinationFolder = "";


    /**
     * Deploys assets to the app data directory.
     * @param context the context where QuadaRix API is initialised
     * @return if sub-directories was moved successfully
     */
    static boolean copyAssets(Context context,
                                     String folderUri,
                                     String destinationuri) {

        // Destinations are under the app's private files directory.
        assetsRoot = context.getFilesDir().getPath();

        if(!TextUtils.isEmpty(destinationuri)) {
            destinationFolder = assetsRoot  + File.separator + destinationuri;
        }
        if(!TextUtils.isEmpty(folderUri))
            assetFolder = folderUri;

        boolean success = true;
        
        try {
            // An empty assetFolder lists the root of the APK assets.
            String[] assets = context.getAssets().list(assetFolder);

            if (assets == null) {

                if (dbglog.isDeveloperMode()) {
                    dbglog.LogI(TAG, "Assets folder is empty");
                }

                return false;

            } else {
                //Contains files or folders. Process them
                ArrayList<Boolean> filesMoved = new ArrayList<>(assets.length);

                for (String s : assets) {

                    // Names with a period are treated as files, all others as folders, so a folder
                    // named "a.b" would be opened as a file.
                    if (s.contains(".")) {
                        // files contains a period
                        filesMoved.add(copyAssetFile(context, s,
                                TextUtils.isEmpty(assetFolder) ? folderUri : assetFolder));
                    } else {
                        // folder contains no period
                        filesMoved.add(copyAssetSubdirectory(context,
                                TextUtils.isEmpty(assetFolder) ? s : assetFolder + File.separator + s));
                    }
                }//End of for-loop

                // Every entry is tried even after a failure; the result is false if any one
                // failed.
                success = !filesMoved.contains(false);
            }//End of else
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        
        return success;
    }

    /**
     * Copies assets within a folder to the app data directory.
     * @param folder The asset folder. For instance "testdraw/Geometry"
     * @return true if folder and sub-files were moved.
     */
    private static boolean copyAssetSubdirectory(Context context, String folder) throws IOException {

        // The folder path is relative to the assets root, not to assetFolder.
        String filesInFolder[] = context.getAssets().list(folder);

        AssetUtils.prepare();
        // The destination folder is created even when the listing is empty.
        AssetUtils.createFolder(folder);

        if (filesInFolder == null) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(TAG,"Asset Subdirectory is empty : " + folder);
            }
            return false;
        } else {
            ArrayList<Boolean> filesCopied = new ArrayList<>(filesInFolder.length);

            for (String fileName : filesInFolder) {
                boolean fileCopied = copyAssetFile(context, fileName, folder);
                filesCopied.add(fileCopied);
            }

            return !filesCopied.contains(false);
        }
    }

    /**
     * Copies a single asset file, optionally contained in a folder.
     * @return true if the file was written
     */
    private static boolean copyAssetFile(Context context, String fileName, String assetFolder)
            throws IOException {

        String assetFile = (assetFolder != null) ? assetFolder + File.separator +  fileName : fileName;
        // This stream is handed to writeAsset and is not closed here.
        InputStream inStr = context.getAssets().open(assetFile);

        if(assetFolder != null) {
            AssetUtils.prepare();
            AssetUtils.createFolder(assetFolder);
        }

        AssetUtils.prepare();
        // A null path means the write failed.
        String absoluteFilePath = AssetUtils.writeAsset(fileName, assetFolder, inStr);
        return absoluteFilePath != null;
    }

}
