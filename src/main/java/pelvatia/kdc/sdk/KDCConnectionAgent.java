/*
 * Declares how a KDCConnection is driven: setters supply context, connection and listener,
 * initialize takes device info, execCommand variants send commands, handleReceived methods take
 * incoming bytes.
 */
package pelvatia.kdc.sdk;

import android.content.Context;

/** Runs commands over a KDCConnection and turns the bytes received into KDCData. */
interface KDCConnectionAgent {
    void setContext(Context context);

    void setConnection(KDCConnection connection);

    void setAgentListener(KDCConnectionAgentListener listener);

    void initialize(KDCDeviceInfo deviceInfo, KDCSyncOptions syncOptions);

    KDCCommandResult execCommand(KDCCommand cmd);

    /**
     * Overload chosen by static type: only an argument typed KPOSCommand reaches this form.
     */
    KPOSCommandResult execCommand(KPOSCommand cmd);

    void execCommandNoWait(KDCCommand cmd);

    KDCCommandResult execCommandWoTerminator(KDCCommand cmd);

    KPOSCommandResult execDownloadCommand(KPOSCommand cmd);

    void handleReceivedKDCData(byte[] data, int length);

    void handleReceivedPOSData(byte[] data, int length);

    void sendSignal();

    boolean isBusy();

    void clearBuffer();

    void dispose();
}
