package pelvatia.kdc.sdk;

/** Sends a firmware image to the device over a connection agent. */
interface KDCDownloader {
    void setConnection(KDCConnectionAgent connectionAgent);

    void setListener(KDCDownloadListener listener);

    void downloadToDevice(byte[] firmware);

    void dispose();
}
