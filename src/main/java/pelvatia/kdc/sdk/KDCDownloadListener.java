package pelvatia.kdc.sdk;

/** Progress of a firmware download. */
public interface KDCDownloadListener {
    void onPrepare();

    void onStart();

    /**
     * total and current come straight from the downloader; their unit is whatever it reports.
     */
    void onStatus(int total, int current);

    void onFinish();

    void onError(int errorCode);
}
