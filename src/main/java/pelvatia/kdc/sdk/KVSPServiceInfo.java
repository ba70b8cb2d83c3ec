/*
 * Carries a single KVSPState value for listeners. Package code sets it, and it starts as
 * DISCONNECTED.
 */
package pelvatia.kdc.sdk;

public class KVSPServiceInfo {
    private KVSPState reasonCode;

    /**
     * Defaults to DISCONNECTED until package code calls setStateCode.
     */
    KVSPServiceInfo() {
        this.reasonCode = KVSPState.DISCONNECTED;
    }

    public KVSPState GetStateCode() {
        return this.reasonCode;
    }

    void setStateCode(KVSPState code) {
        this.reasonCode = code;
    }

    public enum KVSPState {
        CONNECTED,
        DISCONNECTED,
        START_SERVICE_FAILED,
        BIND_SERVICE_FAILED,
        NULL_POINTER,
        SECURITY_PROBLEM,
        SERVICE_NOT_EXIST
    }
}
