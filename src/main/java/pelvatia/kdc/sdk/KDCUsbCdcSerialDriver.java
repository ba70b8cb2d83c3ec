/*
 * Drives a USB CDC/ACM serial device through Android's USB host API. open takes the first
 * interface of class CDC data and claims it. It uses that interface's OUT endpoint for writes and
 * its other endpoint for reads, then sends line coding and raises DTR and RTS with class control
 * requests. read and write move bytes with bulk transfers, guarded by the read and write buffer
 * locks from the base class, and flush drains input until a read yields nothing. close releases
 * the interface, drops DTR and nulls the connection and endpoint fields, so later reads return 0
 * until open succeeds again.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.io.IOException;

import pelvatia.kdc.sdk.KDCConstants.DebugCategory;

/**
 * USB CDC/ACM serial driver implementation.
 */
class KDCUsbCdcSerialDriver extends KDCUsbSerialDriver {
    private static final String TAG = "KDCCdcSerial";

    private static final int USB_RECIP_INTERFACE = 0x01;
    /**
     * bmRequestType for every ACM request sent here: USB_TYPE_CLASS (0x20) ORed with the interface
     * recipient gives 0x21, a host-to-device class request.
     */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE;
    
    /**
     * CDC ACM request codes, passed as bRequest to sendAcmControlMessage.
     */
    private static final int SET_LINE_CODING = 0x20;
    private static final int GET_LINE_CODING = 0x21;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int SEND_BREAK = 0x23;
    
    /**
     * Timeouts in milliseconds: each flush read waits 100 ms, each control transfer up to one
     * second.
     */
    private static final int FLUSH_READ_WAIT_TIME = 100;
    private static final int CONTROL_TRANSFER_WAIT_TIME = 1000;
    private static final int FLUSH_WRITE_WAIT_TIME = 100;

    private final boolean mEnableAsyncReads;

    private UsbInterface dataInterface;

    /**
     * Line settings that open passes to setParameters: 115200 baud, 8 data bits, 1 stop bit and
     * parity code 0.
     */
    private int baudRate = 115200;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity = 0;
    /**
     * Last control-line state requested through setDtrRts; getDTR and getRTS return these cached
     * values and do not query the device.
     */
    private boolean rts = false;
    private boolean dtr = false;

    KDCUsbCdcSerialDriver(Context context) {
        super(context);
        mEnableAsyncReads = true;
    }
    
    /**
     * Proceeds only if the app holds USB permission for the device, otherwise it logs and returns
     * false. Success needs a claimed CDC data interface with both endpoints assigned, and any
     * false outcome runs close to release whatever was opened. A failed claim throws IOException
     * instead, leaving cleanup to the caller.
     */
    @Override
    public boolean open(UsbDevice device) throws IOException {
        boolean result = false;
        if (device != null) {
            if (usbManager.hasPermission(device)) {
                this.usbDevice = device;
                usbDeviceConnection = usbManager.openDevice(device);
                if (usbDeviceConnection != null) {
                    LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "claiming interfaces, count=" + device.getInterfaceCount());

                    // The first interface of class CDC data wins; no other interface is claimed.
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        UsbInterface usbIface = device.getInterface(i);
                        if (usbIface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                            dataInterface = usbIface;
                            break;
                        }
                    }

                    if (dataInterface != null) {
                        LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Claiming data interface. " + dataInterface);
                        // force=true lets Android detach a kernel driver bound to the interface
                        // before claiming it.
                        if (!usbDeviceConnection.claimInterface(dataInterface, true)) {
                            throw new IOException("Could not claim data interface.");
                        }

                        // Assign endpoints
                        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                            UsbEndpoint usbEndpoint = dataInterface.getEndpoint(i);
                            // Each OUT endpoint becomes the write endpoint and every other one the
                            // read endpoint; if several match, the last one in order is kept.
                            if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                writeEndpoint = usbEndpoint;
                                LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Write endpoint direction: " + writeEndpoint.getDirection());
                            } else {
                                readEndpoint = usbEndpoint;
                                LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Read endpoint direction: " + readEndpoint.getDirection());
                            }
                        }

                        if (writeEndpoint != null && readEndpoint != null) {
                            LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Setting line coding to 115200/8N1");
                            // Line coding is sent before the control lines are raised. Both
                            // results are only logged, so open still succeeds if the device
                            // rejects either request.
                            setParameters(baudRate, dataBits, stopBits, parity);

                            setDtrRts(true, true);
                            result = true;
                        }

                    }
                }
            } else {
                Log.e(TAG, "User has not given permission to the usb device");
            }
        }

        if (!result) {
            close();
        }

        return result;
    }
    
    /**
     * Sends a class request to interface index 0; a null buf means no data stage. It returns what
     * controlTransfer returns: the byte count, or a negative value on failure.
     */
    private int sendAcmControlMessage(int request, int value, byte[] buf) {
        int result = usbDeviceConnection.controlTransfer(USB_RT_ACM, request, value, 0, buf, buf != null ? buf.length : 0, CONTROL_TRANSFER_WAIT_TIME);

        LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "sendAcmControlMessage Result: " + result);
        return result;
    }
    
    private void testConnection() throws IOException {
        byte[] buffer = new byte[2];
        // do a GET_STATUS request to check if the device is still connected
        int result = usbDeviceConnection.controlTransfer(
            0x80, // requesttype
            0, // request
            0, // value
            0, // index
            buffer, // buffer
            buffer.length, // length
            200); // timeout
        // Only the sign of the result matters; the two status bytes are not inspected.
        if (result < 0)
            throw new IOException("USB get_status request failed");
    }

    /**
     * Can be called again after a close: the null checks skip the USB steps, and the fields are
     * nulled again.
     */
    @Override
    public void close() throws IOException {
        if (usbDeviceConnection != null) {
            if (dataInterface != null)
                usbDeviceConnection.releaseInterface(dataInterface);
            // Drops DTR but leaves RTS set, while the connection is still open because the control
            // transfer needs it.
            setDtrRts(false, true);
            usbDeviceConnection.close();
        }

        usbDevice = null;
        usbDeviceConnection = null;
        dataInterface = null;
        writeEndpoint = null;
        readEndpoint = null;
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {

        // Reads land in the shared readBuffer under its lock and are capped at its length, so a
        // larger dest still gets at most readBuffer.length bytes per call.
        synchronized (readBufferLock) {

            int numBytesRead = 0;
            final int numBytesToRead = Math.min(dest.length, readBuffer.length);

            if (usbDeviceConnection == null) {
                return numBytesRead;
            }

            numBytesRead = usbDeviceConnection.bulkTransfer(readEndpoint, readBuffer, numBytesToRead,
                    timeout);
            // A negative bulkTransfer result, which includes a timeout, is reported as 0 bytes,
            // the same as when no connection is open.
            if (numBytesRead < 0) {
                return 0;
            }

            System.arraycopy(readBuffer, 0, dest, 0, numBytesRead);
            return numBytesRead;
        }
    }
    
    /**
     * Sends src in chunks of at most writeBuffer.length bytes, advancing by the count each
     * bulkTransfer reports, and returns src.length when all bytes are sent. With a writeBuffer of
     * N bytes and a src of 2N+1 bytes, the first pass sends src directly, and the later passes
     * copy N and then 1 byte into writeBuffer.
     */
    @Override
    public int write(byte[] src, int timeout) throws IOException {
        int offset = 0;

        while (offset < src.length) {
            int writeLength;
            int amtWritten;
            int actdWritten;

            synchronized (writeBufferLock) {
                final byte[] buffer;

                writeLength = Math.min(src.length - offset, writeBuffer.length);
                // At offset 0, src is passed as is to avoid a copy, because bulkTransfer reads
                // from index 0.
                if (offset == 0) {
                    buffer = src;
                    amtWritten = 0;
                } else {
                    // bulkTransfer does not support offsets, make a copy.
                    System.arraycopy(src, offset, writeBuffer, 0, writeLength);
                    buffer = writeBuffer;
                    amtWritten = 0;
                }

                // With no open connection, amtWritten stays 0, and the check below turns that into
                // an IOException.
                if (usbDeviceConnection != null)
                    amtWritten = usbDeviceConnection.bulkTransfer(writeEndpoint, buffer, writeLength, timeout);
            }

            actdWritten = amtWritten;

            // A zero or negative count, such as a timeout, aborts the whole write with the chunk
            // size, offset and total length in the message.
            if (actdWritten <= 0) {
                final String msg = ("Error attempted: "+writeLength) + " bytes at offset: " + offset + " length: "
                        + src.length + " Written: "+actdWritten;
                throw new IOException(msg);
            }

            LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Written: " + actdWritten + " attempted: " + writeLength);
            offset += actdWritten;
        }
        return offset;
    }

    @Override
    void flush() throws IOException {
        final byte[] buffer = new byte[2048]; // large enough not to have to read many times
        // Ends at the first read that returns 0, which happens after a 100 ms wait with no data,
        // on a transfer error or when no connection is open.
        for (;;) {
            int count = read(buffer, FLUSH_READ_WAIT_TIME);
            if (count <= 0) {
                break;
            }
            LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "Flushed : " + count);
        }
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Maps the stop-bit argument (STOPBITS_1, STOPBITS_2, STOPBITS_1_5) to the CDC bCharFormat
        // code: 1 stop bit is sent as 0, 1.5 as 1 and 2 as 2.
        switch (stopBits) {
        default:
            throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        case 1:
            stopBits = 0;
            break;
        case 2:
            stopBits = 2;
            break;
        case 3:
            stopBits = 1;
            break;
        }

        // Parity codes 0 to 4 pass through unchanged as bParityType; any other value throws before
        // a request is sent.
        switch (parity) {
        default:
            throw new IllegalArgumentException("Bad value for parity: " + parity);
        case 0:
            parity = 0;
            break;
        case 1:
            parity = 1;
            break;
        case 2:
            parity = 2;
            break;
        case 3:
            parity = 3;
            break;
        case 4:
            parity = 4;
            break;
        }
        
        // The 7-byte CDC line coding structure: dwDTERate in little-endian order, then
        // bCharFormat, bParityType and bDataBits. For 115200 (0x0001C200) the rate bytes are 0x00,
        // 0xC2, 0x01, 0x00.
        byte[] msg = {
                (byte) (baudRate & 0xff),
                (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff),
                (byte) ((baudRate >> 24) & 0xff),
                (byte) stopBits,
                (byte) parity,
                (byte) dataBits};

        // A failed transfer is only logged; the method does not throw for it.
        int result = sendAcmControlMessage(SET_LINE_CODING, 0, msg);
        if (result < 0) {
            Log.e(TAG, "Control transfer failed : " + result);
        }
    }

    /**
     * Modem status lines are not read from the device: CD, CTS, DSR and RI report false.
     */
    @Override
    public boolean getCD() throws IOException {
        return false;
    }

    @Override
    public boolean getCTS() throws IOException {
        return false;
    }

    @Override
    public boolean getDSR() throws IOException {
        return false;
    }

    @Override
    public boolean getDTR() throws IOException {
        return dtr;
    }

    @Override
    public void setDTR(boolean value) throws IOException {
        setDtrRts(value, rts);
    }

    @Override
    public boolean getRI() throws IOException {
        return false;
    }

    @Override
    public boolean getRTS() throws IOException {
        return rts;
    }

    @Override
    public void setRTS(boolean value) throws IOException {
        setDtrRts(dtr, value);
    }
    
    /**
     * Both flags are cached before sending, so getDTR and getRTS show the requested state even if
     * the transfer fails.
     */
    private void setDtrRts(boolean dtr, boolean rts) {
        this.dtr = dtr;
        this.rts = rts;
        LogUtils.LOGD(DebugCategory.KDC_USB_CDC, TAG, "setDtrRts DTR:" + dtr + " RTS:" + rts);
        // wValue bit 0 carries DTR and bit 1 carries RTS: DTR on with RTS off sends 1, and both on
        // sends 3.
        int result = sendAcmControlMessage(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        if (result < 0) {
            Log.e(TAG, "Control transfer failed : " + result);
        }
    }

    /**
     * Flow control settings are accepted and have no effect.
     */
    @Override
    public void setFlowControl(int flowControl) throws IOException {
    }
}
