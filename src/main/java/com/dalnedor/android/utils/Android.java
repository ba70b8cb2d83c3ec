/*
 * Static helpers for Android Activity, Fragment, Context and Intent work: orientation and density
 * queries, orientation locking, window visibility, logcat capture, and the storage access
 * framework flows for picking and creating documents. In the pick flow, a pickFile overload
 * launches an ACTION_OPEN_DOCUMENT chooser under a request code. The caller's result handler then
 * passes the returned Intent to pickFileHandleResult, which reads the chosen content into memory
 * or into a file. The create flow works the same way: createFile launches ACTION_CREATE_DOCUMENT,
 * and createFileHandleResult opens an output stream on the Uri in the result.
 */
package com.dalnedor.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Android utility functions
 */
@SuppressWarnings("unused")
public class Android {

    /**
     * Each constant holds the matching DisplayMetrics density value, which getValue returns for
     * comparison with getDpi.
     */
    @SuppressLint("InlinedApi")
    public enum DPI {
        LDPI(DisplayMetrics.DENSITY_LOW),
        MDPI(DisplayMetrics.DENSITY_MEDIUM),
        HDPI(DisplayMetrics.DENSITY_HIGH),
        XHDPI(DisplayMetrics.DENSITY_XHIGH),
        XXHDPI(DisplayMetrics.DENSITY_XXHIGH),
        XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

        private int value;

        DPI(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Only ORIENTATION_LANDSCAPE gives true; portrait and undefined orientations both give false.
     */
    public static boolean isLandscape(@NonNull Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Share a file using intent chooser
     * @param context Context
     * @param file File to share
     * @param type Mime.TYPE
     * @param title Title of intent chooser
     */
    @Deprecated
    public static void shareFile(Context context, File file, Mime.TYPE type, String title) {
        Intent gmailShareIntent = new Intent();
        gmailShareIntent.setAction(Intent.ACTION_SEND);
        // FileProvider builds the Uri under an authority made of the app package name plus a fixed
        // suffix. A provider with exactly that authority must be declared in the manifest, or
        // getUriForFile throws. The read-grant flag lets the receiving app open the file.
        Uri bmpUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".namirialutils.file.provider", file);
        gmailShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        gmailShareIntent.putExtra(Intent.EXTRA_TEXT, "");
        gmailShareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        gmailShareIntent.setType(type.getMimeType());
        context.startActivity(Intent.createChooser(gmailShareIntent, title));
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        String version = null;
        // A null context yields null; an unknown package name throws NameNotFoundException to the
        // caller.
        if (context != null) {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        return version;
    }

    /**
     * Maps the display rotation to a value relative to the current orientation. It returns -1 when
     * the context or window service is missing, or when rotation and orientation do not form one
     * of the four handled pairs.
     */
    private static int getDisplayRotation(Context context) {
        int rotation;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                int screenOrientation = context.getResources().getConfiguration().orientation;

                int _rotation = wm.getDefaultDisplay().getRotation();
                // Each case returns only when the orientation matches. Example: ROTATION_90 in
                // landscape gives ROTATION_0, but ROTATION_90 in portrait breaks out and ends at
                // -1.
                switch (_rotation) {
                    case Surface.ROTATION_0:
                        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            return Surface.ROTATION_270;
                        }
                        break;
                    case Surface.ROTATION_90:
                        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            return Surface.ROTATION_0;
                        }
                        break;
                    case Surface.ROTATION_180:
                        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            return Surface.ROTATION_90;
                        }
                        break;
                    case Surface.ROTATION_270:
                        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            return Surface.ROTATION_180;
                        }
                        break;
                }
            }
        }
        return -1;
    }

    /**
     * Lock the orientation of the activity
     * @param activity Activity
     */
    public static void lockOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // Locks to the current side, with USER_LANDSCAPE or USER_PORTRAIT still allowing either
        // direction of that orientation as the user's settings permit. Any orientation other than
        // landscape locks to portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

    }

    /**
     * Unlock the orientation of the activity
     * @param activity Activity
     */
    public static void unlockOrientation(Activity activity) {
        // SCREEN_ORIENTATION_USER gives orientation back to the user's rotation preference,
        // undoing lockOrientation; a null activity is ignored.
        if(activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * getDpi expressed by android
     *
     * @param context Android context to get resources
     * @return the dpi expressed by android
     */
    public static int getDpi(@NonNull Context context) {
        // densityDpi is the bucketed density Android uses to choose resources, so it can differ
        // from the physical values that getDpiXY averages.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * get dpi expressed by xdpi and ydpi
     *
     * @param context Android context to get resources
     * @return the dpi
     */
    public static float getDpiXY(@NonNull Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Averages the horizontal and vertical physical densities; example: xdpi 400 and ydpi 410
        // give 405.
        return (dm.xdpi + dm.ydpi) / 2f;
    }

    /**
     * @return Return the logcat content
     * @throws IOException if fails to execute logcat command
     */
    public static String logcat() throws IOException {
        // logcat -d dumps the current log buffer and exits, so the read loop ends when the process
        // output closes. The command is split on spaces into the program and its argument.
        String cmd = "logcat -d";
        String[] args = cmd.split(" ");

        Process process = Runtime.getRuntime().exec(args);
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

        StringBuilder log = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            log.append(line);
            log.append(System.getProperty("line.separator"));
        }

        return log.toString();
    }

    @Deprecated
    public static void pickFile(Activity context, int requestCode, Mime.TYPE[] mimeTypes, String title) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        context.startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public static void pickFile(Fragment fragment, int requestCode, Mime.TYPE[] mimeTypes, String title) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * These overloads differ only in who starts the chooser and in whether MIME types come as
     * strings or Mime.TYPE values. The result arrives in onActivityResult of that Activity or
     * Fragment under requestCode.
     */
    public static void pickFile(Activity context, int requestCode, String title, String ... mimeTypes) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        context.startActivityForResult(intent, requestCode);
    }

    public static void pickFile(Fragment fragment, int requestCode, String title, String ... mimeTypes) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickFile(Activity context, int requestCode, String title, Mime.TYPE[] mimeTypes) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        context.startActivityForResult(intent, requestCode);
    }

    public static void pickFile(Fragment fragment, int requestCode, String title, Mime.TYPE[] mimeTypes) {
        Intent intent = createPickFileIntent(title, mimeTypes);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent createPickFileIntent(String title, Mime.TYPE[] mimeTypes) {
        String[] mimeTypesString = null;
        // A null or empty Mime.TYPE array becomes a null String array, which the other overload
        // treats as no filter.
        if(mimeTypes != null && mimeTypes.length > 0) {
            mimeTypesString = new String[mimeTypes.length];
            for(int i = 0; i < mimeTypes.length; i++) {
                mimeTypesString[i] = mimeTypes[i].getMimeType();
            }
        }

        return createPickFileIntent(title, mimeTypesString);
    }

    private static Intent createPickFileIntent(String title, String ... mimeTypesString) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The type accepts any MIME type, and the accepted list goes into EXTRA_MIME_TYPES so that
        // unrelated types can be offered together; with no list, every document is selectable.
        intent.setType("*/*");
        if(mimeTypesString != null && mimeTypesString.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesString);
        }
        // The returned Intent is a chooser with the given title that wraps the
        // ACTION_OPEN_DOCUMENT intent.
        intent = Intent.createChooser(intent, title);
        return intent;
    }

    @Nullable
    public static byte[] pickFileHandleResult(Context context, Intent data) {
        // Returns the whole picked document as bytes. It returns null when the result Intent or
        // its Uri is missing, when the provider reports no display name, or when reading fails
        // with an IOException.
        Uri uri = pickFileHandleResultGetURI(data);
        if(uri != null) {
            String filename = Android.getDisplayNameFromURI(context, uri);

            // A document without a display name is never opened.
            if(filename != null && !filename.equals("")) {
                try {
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    if(is != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        byte[] buffer = new byte [1024];
                        int bytesReaded;
                        // Copies in 1024-byte chunks; the loop stops at the first read that
                        // returns 0 or -1.
                        while ((bytesReaded = is.read(buffer)) > 0) {
                            baos.write(buffer, 0, bytesReaded);
                        }

                        baos.flush();
                        baos.close();
                        is.close();

                        return baos.toByteArray();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static boolean pickFileHandleResult(Context context, Intent data, File file) {
        byte[] pickedFileData = pickFileHandleResult(context, data);
        // A missing or empty document writes nothing and returns false, so a zero-byte pick is
        // reported the same way as a failure. An existing target file is overwritten.
        if(pickedFileData != null && pickedFileData.length > 0) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(pickedFileData);
                fos.flush();
                fos.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getDisplayNameFromURI(Context context, Uri uri) {
        String displayName = null;

        // Reads the DISPLAY_NAME column of the first row. The result stays null when the provider
        // returns no cursor or no rows, and finally closes the cursor once it is obtained.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * The picked document's Uri is the data of the result Intent; a null Intent gives null.
     */
    public static Uri pickFileHandleResultGetURI(Intent data) {
        if(data != null) {
            Uri uri = data.getData();
            return uri;
        }
        return null;
    }

    public static boolean apiLevelAtLeast(int level) {
        int version = Build.VERSION.SDK_INT;
        // True when the running SDK_INT is at least level; example: level 21 on SDK 23 gives true,
        // and level 24 gives false.
        return level <= version;
    }

    public static void setKeepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unlike the static overloads, this one and its five-argument partner are instance methods.
     * Each four-argument createFile passes allLocals as true.
     */
    public final void createFile(Context context, String fileName, Mime.TYPE mimeType, int requestCode) {
        createFile(context, fileName, mimeType, requestCode, true);
    }

    public static void createFile(Activity context, String fileName, Mime.TYPE mimeType, int requestCode) {
        createFile(context, fileName, mimeType, requestCode, true);
    }

    public static void createFile(Fragment fragment, String fileName, Mime.TYPE mimeType, int requestCode) {
        createFile(fragment, fileName, mimeType, requestCode, true);
    }

    public final void createFile(Context context, String fileName, Mime.TYPE mimeType, int requestCode, boolean allLocals) {
        Intent intent = getIntentChooserCreateFile(fileName, mimeType, allLocals);

        // A plain Context cannot receive an activity result, so the chooser is started with
        // startActivity and requestCode is not passed on.
        context.startActivity(intent);
    }

    public static void createFile(Activity context, String fileName, Mime.TYPE mimeType, int requestCode, boolean allLocals) {
        Intent intent = getIntentChooserCreateFile(fileName, mimeType, allLocals);

        context.startActivityForResult(intent, requestCode);
    }

    public static void createFile(Fragment fragment, String fileName, Mime.TYPE mimeType, int requestCode, boolean allLocals) {
        Intent intent = getIntentChooserCreateFile(fileName, mimeType, allLocals);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the ACTION_CREATE_DOCUMENT request: mimeType sets the new document's type and
     * fileName becomes its suggested name through EXTRA_TITLE. mimeType must not be null.
     */
    private static Intent getIntentChooserCreateFile(String fileName, Mime.TYPE mimeType, boolean allLocals) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType.getMimeType());
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // When allLocals is true, EXTRA_LOCAL_ONLY asks for documents stored on the device only.
        if(allLocals) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        return Intent.createChooser(intent, "");
    }

    public static OutputStream createFileHandleResult(Context context, Intent data) throws FileNotFoundException {
        // Opens an OutputStream on the Uri from the create flow, which the caller must close. A
        // missing Intent or Uri gives null, and a Uri the resolver cannot open throws
        // FileNotFoundException.
        Uri createdFileUri = createFileHandleResultGetUri(context, data);
        if(createdFileUri != null) {
            return context.getContentResolver().openOutputStream(createdFileUri);
        }
        return null;
    }

    public static Uri createFileHandleResultGetUri(Context context, Intent data) {
        if(data != null) {
            return data.getData();
        }
        return null;
    }

    /**
     * Hide the window of activity
     * @param activity Activity
     */
    public static void hideWindow(Activity activity) {
        // Setting the decor view to GONE hides all window content while the activity stays alive;
        // showWindow sets it back to VISIBLE.
        activity.getWindow().getDecorView().setVisibility(View.GONE);
    }

    /**
     * Hide the window of dialog
     * @param dialog Dialog
     */
    public static void hideWindow(Dialog dialog) {
        // Dialog.getWindow may return null, in which case the visibility change is skipped.
        Window window = dialog.getWindow();
        if(window != null) {
            window.getDecorView().setVisibility(View.GONE);
        }
    }

    /**
     * Show the window of dialog
     * @param dialog Dialog
     */
    public static void showWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if(window != null) {
            window.getDecorView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the window of application
     * @param activity Activity
     */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
    }

    /**
     * Get Mac address of the device
     * @return Mac address or empty or unknown
     */
    public static String getMacAddress() {
        try {
            // Only the interface named wlan0, compared ignoring case, is read; all others are
            // skipped.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                // A wlan0 without a hardware address returns an empty string. No wlan0 at all, or
                // any exception, falls through to unknown.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte is masked to 0..255 and printed in hex with a trailing colon. A
                    // single hex digit is padded, so byte 10 becomes a: and then 0a:.
                    String str = Integer.toHexString(aMac & 0xFF) + ":";
                    if (str.length() <= 2)
                        str = "0" + str;
                    buf.append(str);
                }
                // Drops the colon after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) {} // exceptions are ignored
        return "unknown";
    }
}
