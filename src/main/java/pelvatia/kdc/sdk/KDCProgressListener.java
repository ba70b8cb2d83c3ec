/*
 * Callbacks for a long operation: start, progress as total and current, failure with a code, and
 * completion.
 */
package pelvatia.kdc.sdk;

public interface KDCProgressListener {
    void onStarted();
    void onProgress(int total, int current);
    void onFailed(int errorCode);
    void onCompleted();
}
