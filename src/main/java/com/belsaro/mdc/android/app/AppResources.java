package com.belsaro.mdc.android.app;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.os.MHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import okhttp3.Request;

import org.apache.commons.io.IOUtils;

/**
 * How to use:
 * <pre>
 *     // Download from absolutePath to app local path, will return absolute local path
 *     // the local relative path is taken from the path of absolutePath
 *     // localName must be a valid relative internal filesystem path
 *     AppResources.build().load(absolutePath).getResource();
 *     AppResources.build().load(absolutePath, localName).getResource();
 *
 *     // Same as load(absolutePath), using the server resources/ url
 *     // If relativePath begin with / it will be removed, so only relative path is accepted
 *     AppResources.build().loadDefault(relativePath).getResource()
 *     AppResources.build().loadDefault(relativePath).getResource(true);
 * </pre>
 */
public class AppResources
{
    private static final String TAG = "APP_RESOURCES";

    private static final int DEFAULT_RETRY_COUNT = 2;

    public static enum ResourceVisibility
    {
        /** AUTO is the default one */
        AUTO,

        // Filesystem visibility
        PUBLIC,
        PRIVATE
    }

    /** Public App downloads folder */
    private static final String PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME = App.getInstance().getExternalFilesDir(null).getAbsolutePath();

    /** Private App downloads folder */
    private static final String PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME = App.getInstance().getFilesDir().getAbsolutePath() + "/download";

    /**
     * Return the APP download folder
     */
    public static String getDownloadFolder()
    {
        return (PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME);
    }

    /**
     * Return the APP public download folder
     */
    public static String getPublicDownloadFolder()
    {
        return (PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME);
    }

    /**
     * Return true if the abolute file path belongs to PRIVATE downloads
     * @param absoluteFilePath the abolute path of the file
     */
    public static boolean isPrivateFile(String absoluteFilePath)
    {
        // Plain substring test, not a prefix test: any path that contains the private download
        // folder text anywhere counts as private.
        return ( absoluteFilePath.contains(PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME) );
    }

    /**
     * Return true if the file belongs to PRIVATE downloads
     * @param fileOrDir a file or a directory
     */
    public static boolean isPrivateFile(File fileOrDir)
    {
        return ( isPrivateFile(fileOrDir.getAbsolutePath()) );
    }

    /** The remote server url for the resources/ folder */
    private String mServerBaseUrl = "";

    /** The remote resource path, that could also be outside the server  */
    private String mRemoteResourcePath = null;

    /** Visibility of downloaded resource, PRIVATE or PUBLIC folder */
    private ResourceVisibility mVisibility = ResourceVisibility.AUTO;

    /** the root folder path of local appMdcBeeper downloads folder */
    private String mLocalRootFolderPath = "";

    /** The final local part of resource file path  */
    private String mLocalRelativeResourcePath = "";

    /** If true the download will be executed even if the resource already exists */
    private boolean mForceDownload = false;

    /** An object that user could associate to the current response */
    private Object mTag = null;

    /** The callback called when download ends */
    private Callback mCallback = null;

    /** Download retry count */
    private int mRetryCount = DEFAULT_RETRY_COUNT;

    /**
     * AppResources private constructor
     * User should use AppResources.build() to build the object
     */
    private AppResources()
    {
        // Get the server base url
        mServerBaseUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();

        // Add a slash
        if ( ! mServerBaseUrl.endsWith("/") )
            mServerBaseUrl += "/";

        // The root download folder
        mLocalRootFolderPath = getDownloadFolder();
    }

    /**
     * Return the AppResources obeject, the first method to be called
     */
    public static AppResources build()
    {
        return ( new AppResources() );
    }

    /**
     * Load the absolute path, if starts with "https://" or "http://".
     * The local path will be set from the path of the url, relative to app local resources path
     *
     * @param absolutePath the absolute resource path to download,
     * @return return an AppResources object that could be configured
     * @see #load(String, String)
     * @see #loadDefault(String)
     */
    public AppResources load(String absolutePath)
    {
        try
        {
            mRemoteResourcePath = absolutePath;

            // Get relative path of server url
            URL absoluteURL = new URL(absolutePath);
            // Only the URL path is kept, lowercased, with its leading slash; the query and host
            // are dropped, so two URLs that differ only in host or query map to the same local
            // file.
            mLocalRelativeResourcePath = absoluteURL.getPath().toLowerCase();
        }
        catch (Exception e)
        {
            Logger.d(TAG, "load(absolutePath)  - invalid URL: " + absolutePath);
        }

        return ( this );
    }

    /**
     * Load the absolute path, if starts with "https://" or "http://".
     * If the path belongs to server the localName should contain a relative path, related to app local resources path.
     * Must start with the relative folder, files/..., wihtout the / at the start
     *
     * @param absolutePath the absolute resource path to download
     * @param relativeLocalPath the local RELATIVE name under app local resources path. MUST start with the relative folder, files/..., wihtout the / at the start.
     *
     * @return return an AppResources object that could be configured
     * @see #load(String)
     * @see #loadDefault(String)
     */
    public AppResources load(String absolutePath, String relativeLocalPath)
    {
        try
        {
            // Set the absolute path
            mRemoteResourcePath = absolutePath;

            // Local path should be always relative, so we DO NOT get the path from abslotuePath
            mLocalRelativeResourcePath = relativeLocalPath;
        }
        catch (Exception e)
        {
            Logger.d(TAG, "load(absolutePath, localName) - invalid URL: " + absolutePath);
        }

        return ( this );
    }

    /**
     * Return true if path starts with http:// or https://
     */
    private boolean isAbsolutePath(String path)
    {
        String pathTrimmed = StringUtils.trim(path);

        return ( (pathTrimmed.toLowerCase().startsWith("http://")) || (pathTrimmed.toLowerCase().startsWith("https://")) );
    }

    /**
     * loadDefault must be used on relative paths.
     * Same as load(absolutePath), the path will be like "https://..."
     * Note: If relativePath begin with / it will be removed, so only relative path is accepted
     *
     * @param relativePath the relaive path is under Assets resources folder. Do not use / to start. Accepted path liks: <pre>files/images/test/map_route.jpg</pre>
     * @return return an AppResources object that could be configured
     * @see #load(String)
     * @see #load(String, String)
     */
    public AppResources loadDefault(String relativePath)
    {
        // Backslashes become slashes so Windows-style paths build a valid URL, and only one
        // leading slash is stripped: "/files/a.jpg" gives "files/a.jpg", while "//x" still gives
        // "/x".
        relativePath = StringUtils.replace(relativePath, "\\", "/");
        if ( relativePath.startsWith("/") )
            relativePath = (relativePath.length() > 1) ? relativePath.substring(1) : "";

        // Path from base url ( mServerBaseUrl + resources/ + relativePath )
        String absoluteUrlPath = mServerBaseUrl + "resources/" + relativePath;

        try
        {
            mRemoteResourcePath = absoluteUrlPath;

            // Local path should be always relative, so we DO NOT get the path from abslotuePath
            mLocalRelativeResourcePath = relativePath.toLowerCase();
        }
        catch (Exception e)
        {
            Logger.d(TAG, "loadDefault(relativePath) - invalid URL: " + absoluteUrlPath);
        }

        return ( this );
    }

    /**
     * Set the visibility for the downloaded file. They could be on PRIVATE or PUBLIC path
     * @param visibility
     */
    public AppResources visibility(ResourceVisibility visibility)
    {
        mVisibility = visibility;

        return ( this );
    }

    /**
     * Set the forceDownload parameter.
     * True: the file will be downloaded again even if already exists
     * False: the file will be downloaded only if not already exists
     *
     * @param forceDownload set if a local file should be downloaded even is already exists
     */
    public AppResources forceDownload(boolean forceDownload)
    {
        mForceDownload = forceDownload;

        return ( this );
    }

    /**
     * An object that user could associate to the current response
     * @param tag
     */
    public AppResources tag(Object tag)
    {
        mTag = tag;

        return ( this );
    }

    /**
     * Set the callback for the finish of downloading
     * @param callback
     */
    public AppResources listener(Callback callback)
    {
        mCallback = callback;

        return ( this );
    }

    /**
     * Set the download retry count. Default is 2;
     *
     * @param retryCount the new download retry count
     */
    public AppResources retry(int retryCount)
    {
        mRetryCount = retryCount;

        return ( this );
    }

    /**
     * Get the local resource path
     * If Looper.myLooper() is null will execute code in current thread, else in a separate thread
     *
     * @return the local resource absolute path
     * @see #getResource(boolean)
     */
    public String getResource()
    {
        return ( getResource(false) );
    }

    /**
     * Get the resource path. If returnRemotePathIfLocalNotExist is true, will return the remote path if the local is not available
     * If Looper.myLooper() is null will execute code in current thread, else in a separate thread
     *
     * @param returnRemotePathIfLocalNotExist if true, it will return the path of the remote resource if the local is not availble
     * @return the resource path (local or remote based on parameters)
     * @see #getResource()
     */
    public String getResource(boolean returnRemotePathIfLocalNotExist)
    {
        // Get the local resource path
        String localResourceAbsolutePath = getLocalResourceAbsolutePath();
        final File localResourceFile = new File(localResourceAbsolutePath);

        Logger.d(TAG, "getResource() localResource: " + localResourceAbsolutePath);

        String resourcePath = localResourceAbsolutePath;

        // Check if file already exists
        if ( ! localResourceFile.exists() || mForceDownload )
        {
            // If flag is true, return the remote resource path, if local not exist
            if ( returnRemotePathIfLocalNotExist )
                resourcePath = mRemoteResourcePath;

            // A thread with a Looper gets the download on a worker thread and the callback on this
            // thread; a thread without one blocks here until the download ends.
            final boolean haveALooper = (  Looper.myLooper() != null );

            if ( haveALooper )
            {
                // Created on the calling thread, so handleMessage runs on its Looper and the
                // callback runs there.
                final MHandler callbackHandler = new MHandler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        Uri resourcePath = (msg.obj != null) ? (Uri) msg.obj : null;

                        // mCallback is not checked here; the worker only posts when mCallback was
                        // non-null at that moment.
                        mCallback.onFinish((resourcePath != null), resourcePath, mTag);
                    }
                };

                // Download file in another thread
                Thread downloadCopyThread = new Thread() {
                    @Override
                    public void run()
                    {
                        Uri resourcePath = null;

                        try
                        {
                            // Downlad from network
                            if ( downloadFile(mRemoteResourcePath, localResourceFile) )
                                resourcePath = Uri.fromFile(localResourceFile);
                        }
                        catch (Exception e)
                        {
                            Logger.e(e);
                        }

                        // If a looper is available send to callback
                        if ( (mCallback != null) && (haveALooper) )
                        {
                            Message msg = callbackHandler.obtainMessage();

                            msg.obj = resourcePath;

                            callbackHandler.sendMessage(msg);
                        }

                        Logger.d(TAG, "getResources(" + returnRemotePathIfLocalNotExist + ") - return thread media: " + resourcePath);
                    }
                };

                downloadCopyThread.start();
            }
            else
            {
                Uri resourceUri = null;

                try
                {
                    // Downlad from network
                    if ( downloadFile(mRemoteResourcePath, localResourceFile) )
                        resourceUri = Uri.fromFile(localResourceFile);
                }
                catch (Exception e)
                {
                    Logger.e(e);
                }

                if ( mCallback != null )
                    mCallback.onFinish((resourceUri != null), resourceUri, mTag);
            }
        }
        else
        {
            Uri resourceUri = Uri.fromFile(localResourceFile);

            if ( mCallback != null )
            {
                Logger.d(TAG, "getResources(" + returnRemotePathIfLocalNotExist + ") - return local media: " + resourceUri);

                mCallback.onFinish(true, resourceUri, mTag);
            }
        }

        // On the looper path this returns before the file exists; callers must wait for the
        // callback before reading the local file.
        return ( resourcePath );
    }

    /**
     * Return the complete local path ( folderpath + relative localname + extension)
     *
     */
    private String getLocalResourceAbsolutePath()
    {
        // Set the root folder path based on visibility
        if ( mVisibility == ResourceVisibility.PUBLIC )
            mLocalRootFolderPath = getDownloadFolder();
        else if ( mVisibility == ResourceVisibility.PRIVATE )
            mLocalRootFolderPath = getDownloadFolder();

        // Create the folders if not exist
        File localRootFolder = new File(mLocalRootFolderPath);
        localRootFolder.mkdirs();

        String localAbsolutePath = mLocalRootFolderPath + "/" + this.mLocalRelativeResourcePath;

        // Check to create sub folders
        int lastFolderCharsIndex = localAbsolutePath.lastIndexOf("/");
        if ( lastFolderCharsIndex > 0 )
        {
            String localResourceSubFolderPath = localAbsolutePath.substring(0, lastFolderCharsIndex);
            // The folder is the file's own parent, case kept: the root folder's path is not ours to change.
            File localResourceSubFolder = new File(localResourceSubFolderPath);

            // Paths that escape the download root, e.g. through "..", are only logged and get no
            // folders; downloadFile later refuses them.
            if ( ! isInsideFolder(localRootFolder, new File(localAbsolutePath)) )
                Logger.d(TAG, "getLocalResourceAbsolutePath - path outside download folder: " + localAbsolutePath);
            else if ( ! localResourceSubFolder.exists() )
            {
                boolean created = localResourceSubFolder.mkdirs();

                Logger.d(TAG, "getLocalResourceAbsolutePath - create local folder: " + localResourceSubFolder.toString() + " : " + created);
            }
        }

        return ( localAbsolutePath );
    }

    /**
     * Download the file from a url, the local file is deleted if the download fails
     */
    private boolean downloadFile(String url, File localFile)
    {
        Logger.d(TAG, "downloadFile - Downloading file: " + url);

        boolean success = false;

        // Canonical check against the root folder keeps a crafted relative name from writing
        // outside the download area.
        if ( ! isInsideFolder(new File(mLocalRootFolderPath), localFile) )
        {
            Logger.d(TAG, "downloadFile - local path outside download folder: " + localFile.getAbsolutePath());

            return ( success );
        }

        // Retry dowlaod if needed
        for ( int retryCount = 0; retryCount < mRetryCount; retryCount++ )
        {
            try
            {
                MdcHttpClient mdcHttpClient = MdcHttpClient.getInstance();

                // --------------------------------------------------------------------------------------------------------------
                // Execute OkHttp network call to download the resource

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();

                MdcHttpResponse mdcResponse = mdcHttpClient.execute(new MdcHttpRequest(NetworkUtil.getBaseUrl(url), request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC));

                // Check response and download the file
                if ( mdcResponse.isOk() )
                {
                    FileOutputStream fileOutputStream = null;
                    BufferedInputStream bufferedInputStream =  null;

                    try
                    {
                        bufferedInputStream =  new BufferedInputStream(mdcResponse.getBodyAsInputStream());
                        fileOutputStream = new FileOutputStream(localFile);

                        // Copy the file
                        IOUtils.copy(bufferedInputStream, fileOutputStream);

                        // Set before the streams are flushed and closed, so a failure while
                        // closing is ignored and only the size check below can catch it.
                        success = true;

                        Logger.d(TAG, "downloadFile -  downlaoded " + url);
                    }
                    catch (Exception e)
                    {
                        Logger.e(e);

                        Logger.d(TAG, "downloadFile - " + url + " error (" + e.getMessage() + ")");
                    }

                    if ( fileOutputStream != null )
                    {
                        try { fileOutputStream.flush(); } catch (Exception e) {}
                    }

                    if ( fileOutputStream != null )
                    {
                        try { fileOutputStream.close(); } catch (Exception e) {}
                    }

                    if ( bufferedInputStream != null )
                    {
                        try { bufferedInputStream.close(); } catch (Exception e) {}
                    }
                }
                else
                    Logger.d(TAG, "downloadFile " + url + " error (" + mdcResponse.code() + ")");
            }
            catch (Exception e)
            {
                Logger.e(e);

                Logger.d(TAG, "downloadFile - " + url + " error (" + e.getMessage() + ")");
            }

            // ---------------------------------------------------------------------------------------------------------
            // Validate local file length if needed

            if ( success )
            {
                Logger.d(TAG, "downloadFile -  " + url + " checking size");

                try
                {
                    long localFileLength = localFile.length();

                    // An empty file is a failure even after an OK response, so a zero-length body
                    // is deleted and retried.
                    if ( localFileLength <= 0 )
                    {
                        success = false;

                        Logger.d(TAG, "downloadFile - " + url + " invalid size (local: " + localFileLength + ")");
                    }
                    else
                        Logger.d(TAG, "downloadFile - " + url + " size ok (" + localFileLength + ")");
                }
                catch (Exception e)
                {
                    Logger.e(e);

                    success = false;
                }
            }

            // ---------------------------------------------------------------------------------------------------------
            // Manage file delete if needed

            if ( ! success )
            {
                // Delete the invalid file on disk
                boolean deleted = localFile.delete();

                Logger.d(TAG, "downloadFile - " + localFile.getAbsolutePath() + " deleted " + deleted);
            }
            else
                break;
        }

        return ( success );
    }


    /**
     * Return true if the file resolves to a location under the folder
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();

            // A separator is appended before the prefix test so "/a/download2/x" is not taken to
            // be inside "/a/download".
            return ( filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator) );
        }
        catch (IOException e)
        {
            return ( false );
        }
    }

    public interface Callback
    {
        void onFinish(boolean success, Uri media, Object tag);
    }

    /**
     * Return the MimeType starting from an url
     *
     * @param url
     * @return the MimeType
     */
    public String getMimeType(String url)
    {
        String mimeType = "";

        final String fileExt = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!fileExt.isEmpty())
        {
            // May return null for an unknown extension.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        }
        else
            mimeType = FileNameUtils.getExtension(url);

        return mimeType;
    }
}
