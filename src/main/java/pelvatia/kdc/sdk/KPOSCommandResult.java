/*
 * Reads a raw response, built with the KPOSCommand it answers. The result code sits at bytes
 * 10-11, the total length at bytes 2-3, and the payload starts at byte 12.
 */
package pelvatia.kdc.sdk;

class KPOSCommandResult extends KDCCommandResult {
    /**
     * Payload length is the total minus 14 and starts at byte 12, so a message always has 12 bytes
     * before the payload and 2 after it.
     */
    private static final int RESP_MSG_MIN_LENGTH = 14;

    KPOSCommandResult(KPOSCommand cmd) {
        super(cmd);
    }

    int getResultCode() {
        // A missing raw response yields RCODE_NO_RESPONSE, and one under 14 bytes yields
        // RCODE_INVALID_RESPONSE; neither code is read from the response bytes.
        int rval = KPOSConstants.RCODE_NO_RESPONSE;
        if (_rawResult != null) {
            if (_rawResult.length >= RESP_MSG_MIN_LENGTH) {
                rval = KDCConverter.ToInt(new byte[]{_rawResult[10], _rawResult[11]});
            } else {
                rval = KPOSConstants.RCODE_INVALID_RESPONSE;
            }
        }
        return rval;
    }

    int getResponseDataLength() {
        // The length field counts the whole message, so subtracting 14 leaves the payload size.
        // For example, a field of 20 gives 6 bytes at offsets 12-17, and a smaller field clamps to
        // 0.
        return (_rawResult == null || _rawResult.length < RESP_MSG_MIN_LENGTH)?0:Math.max(0, KDCConverter.ToInt(new byte[]{_rawResult[2], _rawResult[3]}) - RESP_MSG_MIN_LENGTH);
    }

    byte[] getResponseData() {
        int dataLength = getResponseDataLength();
        byte[] rval = null;
        if (_rawResult != null && dataLength > 0) {
            rval = new byte[dataLength];
            System.arraycopy(_rawResult, 12, rval, 0, dataLength);
        }
        return rval;
    }

}
