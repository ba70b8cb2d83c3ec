/*
 * Immutable pair of raw reply bytes and a success flag that only this package can create; the
 * array is returned as stored, not copied.
 */
package pelvatia.kdc.sdk;

public class KDCRawResult {
    private byte[] result;
    private boolean status;

    KDCRawResult(byte[] result, boolean status) {
        this.result = result;
        this.status = status;
    }

    public boolean GetStatus() {
        return this.status;
    }

    public byte[] GetResult() {
        return this.result;
    }
}
