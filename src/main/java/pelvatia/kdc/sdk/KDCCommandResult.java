package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;

/** The outcome of a KDCCommand: whether the device acknowledged it and the data it returned. */
class KDCCommandResult {
    protected final KDCCommand _command;
    protected byte[] _rawResult;
    protected boolean _status;

    KDCCommandResult(KDCCommand command) {
        this._command = command;
    }

    /**
     * The cast sends the call to the KDCCommand constructor instead of back into this one.
     */
    KDCCommandResult(KPOSCommand command) {
        this((KDCCommand) command);
    }

    void setRawResult(byte[] rawResult) {
        this._rawResult = rawResult;
    }

    /** The returned data as text, "" when none. */
    String getResultString() {
        // ISO-8859-1 maps every byte to one char, so no byte is lost or replaced.
        return _rawResult == null ? "" : new String(_rawResult, StandardCharsets.ISO_8859_1);
    }

    void setStatus(boolean status) {
        this._status = status;
    }

    boolean getStatus() {
        return _status;
    }
}
