package pelvatia.kdc.sdk;

/** What a connection agent reports to the reader. */
interface KDCConnectionAgentListener {
    /**
     * One overload per record kind: KDCData for wedge records, KPOSData for POS frames.
     */
    void onDeviceDataReceived(KDCData data);

    void onDeviceDataReceived(KPOSData data);

    void onSWDecoderDataReceived(KDCData data);

    void onNoBarcodeDataReceived();

    boolean isDecryptRequired();

    byte[] requestDecryptKey();
}
