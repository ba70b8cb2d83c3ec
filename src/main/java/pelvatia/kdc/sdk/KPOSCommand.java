/*
 * Builds one request frame from a 2-byte command code and optional parameter bytes, then appends a
 * CRC16 computed over everything before it.
 */
package pelvatia.kdc.sdk;

class KPOSCommand extends KDCCommand {

    private byte[] _bcommand;
    private byte[] _bparam;

    KPOSCommand(final byte[] cmd) {
        _bcommand = cmd;
        _bparam = null;
    }
    KPOSCommand(final byte[] cmd, final byte[] param) {
        _bcommand = cmd;
        _bparam = param;
    }

    @Override
    byte[] getCommandBytes() {
        // The 12 fixed bytes are header 2, length 2, reserved 4, command 2 and CRC 2. For example,
        // a 5-byte parameter gives a 17-byte frame with the CRC at bytes 15-16.
        short msgLength = 12;

        if (_bparam != null) msgLength += _bparam.length;

        byte[] rval = new byte[msgLength];
        int pos = 0;
        System.arraycopy(KPOSConstantsPrivate.KPOS.HEADER_REQ_BYTES, 0, rval, 0, 2); // header
        pos += 2;
        // The length field counts the whole frame, including the header and the CRC.
        System.arraycopy(KDCConverter.To2ByteArray(msgLength), 0, rval, pos, 2); // message length
        pos += 2;
        System.arraycopy(KPOSConstantsPrivate.KPOS.RESERVED_4BYTES, 0, rval, pos, 4); // reserved
        pos += 4;
        // Only the first two bytes of the command array are copied, and a shorter array makes
        // arraycopy throw.
        System.arraycopy(_bcommand, 0, rval, pos, 2); // command
        pos += 2;

        if (_bparam != null) {
            System.arraycopy(_bparam, 0, rval, pos, _bparam.length);
            pos += _bparam.length;
        }
        // At this point pos equals msgLength minus 2, so the CRC covers bytes 0 to pos-1 and is
        // written into the last two bytes.
        int crcint = KDCUtils.CalculateCRC16(rval, pos);
        byte[] crcbytes = KDCConverter.To2ByteArray((short) crcint);
        System.arraycopy(crcbytes, 0, rval, pos, crcbytes.length);

        return rval;
    }
}
