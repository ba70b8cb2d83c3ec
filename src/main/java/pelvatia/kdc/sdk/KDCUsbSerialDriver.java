/*
 * Abstract base for a USB serial port driver. The constructor gets the UsbManager from the given
 * Context and allocates 2048-byte read and write buffers, and subclasses supply open, close,
 * flush, timed reads and writes, line settings and the modem control lines. Each buffer array is
 * replaced only while holding its own lock object, and those locks are protected, so subclass code
 * can synchronize on the same object before using a buffer. The constructor never sets the device,
 * connection and endpoint fields, so they start as null.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.io.IOException;

abstract class KDCUsbSerialDriver {
    protected static final int BAUDRATE_9600 = 9600;
    protected static final int BAUDRATE_14400 = 14400;
    protected static final int BAUDRATE_19200 = 19200;
    protected static final int BAUDRATE_28800 = 28800;
    protected static final int BAUDRATE_38400 = 38400;
    protected static final int BAUDRATE_57600 = 57600;
    protected static final int BAUDRATE_115200 = 115200;

    protected static final int DATABITS_5 = 5;
    protected static final int DATABITS_6 = 6;
    protected static final int DATABITS_7 = 7;
    protected static final int DATABITS_8 = 8;

    protected static final int STOPBITS_1 = 1;
    /**
     * One and a half stop bits cannot be an int, so it is coded as 3, which keeps it apart from
     * STOPBITS_1 and STOPBITS_2.
     */
    protected static final int STOPBITS_1_5 = 3;
    protected static final int STOPBITS_2 = 2;

    protected static final int PARITY_NONE = 0;
    protected static final int PARITY_ODD = 1;
    protected static final int PARITY_EVEN = 2;
    protected static final int PARITY_MARK = 3;
    protected static final int PARITY_SPACE = 4;

    protected static final int FLOWCONTROL_NONE = 0;
    protected static final int FLOWCONTROL_RTSCTS = 1;
    protected static final int FLOWCONTROL_DTRDSR = 2;
    /**
     * The flow control codes are 0 plus the powers of two 1, 2 and 4, so each non-zero mode has
     * its own bit.
     */
    protected static final int FLOWCONTROL_XONXOFF = 4;	
    
    protected UsbManager usbManager;
    protected UsbDevice usbDevice;
    protected UsbDeviceConnection usbDeviceConnection;
    
    private static final int DEFAULT_READ_BUFFER_SIZE = 2048;
    private static final int DEFAULT_WRITE_BUFFER_SIZE = 2048;
    
    /**
     * The locks are final and separate from the arrays, so replacing readBuffer or writeBuffer
     * never changes which object callers synchronize on.
     */
    protected final Object readBufferLock = new Object();
    protected final Object writeBufferLock = new Object();
    
    protected byte[] readBuffer;
    protected byte[] writeBuffer;

    protected UsbEndpoint readEndpoint;
    protected UsbEndpoint writeEndpoint;

    public KDCUsbSerialDriver(Context context) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        this.readBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
        this.writeBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    }

    /**
     * Returns the field as it stands, which is null until something assigns usbDevice.
     */
    final UsbDevice getDevice() {
        return this.usbDevice;
    }

    abstract int read(byte[] dest, int timeoutMillis) throws IOException;

    abstract int write(byte[] src, int timeoutMillis) throws IOException;

    abstract void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
    
    abstract boolean getCD() throws IOException;

    abstract boolean getCTS() throws IOException;

    abstract boolean getDSR() throws IOException;

    abstract boolean getDTR() throws IOException;

    abstract void setDTR(boolean value) throws IOException;

    abstract boolean getRI() throws IOException;

    abstract boolean getRTS() throws IOException;

    abstract void setRTS(boolean value) throws IOException;

    abstract void setFlowControl(int values) throws IOException;

    abstract boolean open(UsbDevice usbDevice) throws IOException;

    abstract void close() throws IOException;

    abstract void flush() throws IOException;

	/**
	 * Asking for the current length keeps the existing array and its contents. Any other size
	 * allocates a fresh zero-filled array and drops the buffered bytes, and a negative size throws
	 * NegativeArraySizeException.
	 */
	final void setReadBufferSize(int bufferSize) {
	    synchronized (this.readBufferLock) {
	        if (bufferSize == this.readBuffer.length) {
	            return;
	        }
	        this.readBuffer = new byte[bufferSize];
	    }
	}
	
    /**
     * Same rule as the read side, taken under writeBufferLock.
     */
    final void setWriteBufferSize(int bufferSize) {
        synchronized (this.writeBufferLock) {
            if (bufferSize == this.writeBuffer.length) {
                return;
            }
            this.writeBuffer = new byte[bufferSize];
        }
    }    
}
