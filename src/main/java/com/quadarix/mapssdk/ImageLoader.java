/*
 * Loads a Bitmap for one image URL. It prefers a local copy under the data path's images folder
 * and uses the network only when no file exists and the device is online. A successful download is
 * decoded, written back to the local path as PNG, put into the memory cache, and the memory copy
 * is returned. getFilePath caches the file name on first use, so the query-stripped name that
 * loadFromUrl sets while offline decides every later file lookup. Results and failures reach the
 * listener stored by loadFromUrl, using connectionErrorCode or the inherited noDataErrorCode.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.mapssdk.errors.MIError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class ImageLoader extends CachedDataLoader
{
    //**********************************************************************
    // Private Members
    //**********************************************************************
    private String fileName;

    //**********************************************************************
    // Protected Methods
    //**********************************************************************
    @Override
    protected final Object parseStream(final InputStream stream)
                throws IOException, JsonIOException, JsonSyntaxException
    {
        // Streams are decoded as images through BitmapDecoder, with the URL passed along. They are
        // never parsed as JSON.
        return decodeStream(stream);
    }

    //**********************************************************************
    // Constructors
    //**********************************************************************
    ImageLoader(String imageUrl)
    {
        // url is both the download address and, through FileCache.getFileName, the source of the
        // local file name.
        url = imageUrl;
        // noDataErrorCode is not set here, so the inherited value is used when neither file nor
        // connection is available.
        connectionErrorCode = 4001;
    }

    //**********************************************************************
    // Protected Methods
    //**********************************************************************
    @Override
    protected final void startLoad(final OnMPDataReadyListener listener)
    {
        // This delegates to the overridden loadFromUrl below, which picks between the local file
        // and the network.
        loadFromUrl(url, listener);
    }

    private Bitmap decodeStream(InputStream stream)
            throws IOException, JsonIOException, JsonSyntaxException
    {
        return BitmapDecoder.decode(stream, url);
    }

    @Override
    protected final boolean hasOfflineData()
    {
        String filePath = getFilePath();
        // The file path is first checked with no folder argument, which is the location used for
        // JSON files.
        boolean hasOfflineData = AssetUtils.getInstance().fileExists(filePath, null);
        if (hasOfflineData)
        {
            return hasOfflineData;
        }
        else
        {
            // If the image file could not be found in the same folder as JSON files
            // then look for it in the "images" folder.
            return AssetUtils.getInstance().fileExists(filePath, "images");
        }
    }

    @Override
    protected final void loadFromUrl(String imageUrl,
                                     OnMPDataReadyListener listener)
    {
        // A cancelled loader returns without storing the listener or calling it.
        if (isCancelled())
        {
            return;
        }

        // Stored in the field because the network callback and the cache methods report through
        // this.listener.
        this.listener = listener;

        if (!hasOfflineData() && Utils.isNotEmpty(imageUrl))
        {
            if (!MPConnectivityUtils.isOnline())
            {
                // When offline with no local file yet, the name is derived again from the URL
                // without its query. For example, "logo.png?v=2" becomes "logo.png", so the next
                // lookup can match a file saved under the plain name.
                String fileName = FileCache.getFileName(this.url);

                // Only the name is of interest, so cut off any query string
                this.fileName = fileName.replaceAll("(\\?.*)", "").trim();
            }
        }

        // Read after the possible rename, so both flags refer to the final file path.
        boolean hasOfflineData = hasOfflineData();
        boolean hasMemoryData = (getFromMemory() != null);

        // Prefer offline data when available
        if (hasOfflineData())
        {
            // The hasOfflineData flag says whether a local file exists. hasMemoryData is passed to
            // loadFromNetwork as isCached.
            loadFromOffline(imageUrl, hasMemoryData, hasOfflineData);
        }
        else if (!hasOfflineData() && MPConnectivityUtils.isOnline())
        {
            loadFromNetwork(imageUrl, hasMemoryData, hasOfflineData);
        }
        else
        {
            if (dbglog.isDeveloperMode())
            {
                dbglog.LogI(TAG, "No offline data available and no connection");
            }

            // Reached when there is no local file and no connection.
            deliverResult(null, new MIError(noDataErrorCode));
        }
    }

    @Override
    protected final String getFilePath()
    {
        // The name is computed once and then reused, so a name set earlier by loadFromUrl is kept.
        if (fileName == null)
        {
            fileName = FileCache.getFileName(url);
        }

        // Always under the images folder of the data path, whatever folder hasOfflineData found
        // the file in.
        return QuadaRix.getDataPath() + File.separator + "images" + File.separator + fileName;
    }

    @Override
    protected final void loadFromNetwork(String url,
                                         boolean isCached, boolean isStored)
    {
        UrlClientStreamListener httpRequestFinishedListener =
            (request, stream, statusCode, statusMessage) ->
            {
                if (isCancelled()) return;

                MIError error = null;
                Bitmap data = null;
                try
                {
                    // A non-200 status either becomes a connection error or, when memory held the
                    // image at load time, falls back to the stored file.
                    if (statusCode != HttpURLConnection.HTTP_OK)
                    {
                        if (!isCached)
                        {
                            error = new MIError(connectionErrorCode);
                        }
                        else
                        {
                            // A cached resource exists: return it instead of failing.
                            data = (Bitmap) readFromFile();
                            if (data != null)
                            {
                                putInMemory(data);
                                data = (Bitmap) getFromMemory();
                            }
                        }
                    }
                    else
                    {
                        // A null stream on a 200 response leaves both data and error null, and the
                        // listener receives (null, null).
                        data = (stream != null) ? decodeStream(stream) : null;
                        if (data != null && !isCancelled())
                        {
                            // The image is stored as PNG at quality 100 in the location
                            // getFilePath gives. Writing is skipped if the load was cancelled
                            // during decoding.
                            ByteArrayOutputStream pngStream = new ByteArrayOutputStream( );
                            data.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
                            String filePath = getFilePath();
                            byte[] pngByteArray = pngStream.toByteArray();
                            AssetUtils.getInstance().writeFile(filePath, null, pngByteArray);
                            putInMemory(data);
                            // The listener receives the bitmap read back from the memory cache,
                            // not the freshly decoded instance.
                            data = (Bitmap) getFromMemory();
                        }

                    }

                    if (listener != null)
                    {
                        listener.onMPDataReady(data, error);
                    }
                }
                catch (IOException e)
                {
                    // An IOException is reported to the listener as a connection error.
                    if (dbglog.isDeveloperMode())
                    {
                        dbglog.LogI(TAG, e.getMessage());
                    }

                    if (listener != null)
                    {
                        listener.onMPDataReady(null, new MIError(connectionErrorCode));
                    }
                }
            };

        // The request uses the loader's url field. The url parameter is only used for the log-free
        // checks above.
        UrlClient.fetchStream(new HttpRequest.Builder(this.url).build(),
            httpRequestFinishedListener);
    }

    /**
     * Image data only arrives as a stream, so string input produces no result.
     */
    @Override
    protected final Object parseString(String raw)
            throws IOException, JsonIOException, JsonSyntaxException
    {
        // NOOP
        return null;
    }
}
