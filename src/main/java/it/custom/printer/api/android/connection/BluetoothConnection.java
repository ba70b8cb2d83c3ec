/*
 * Links to a Bluetooth printer and moves bytes both ways. The constructor starts two daemon
 * threads that idle until openBluetooth sets the streams and status 1. The reader polls the input
 * and appends every byte to the shared buffer. The keep-alive writes one byte after 20 seconds
 * without a write. Each query clears the buffer, then writes and reads under ioLock. close2 sets
 * status 2, which ends both threads, and drops the socket and streams.
 */
package it.custom.printer.api.android.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;
import it.custom.printer.api.android.protocol.PrintConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth printer link over an RFCOMM (serial port profile) socket. It uses the same reader
 * and keep-alive thread scheme as the Ethernet and serial links; as there a failed write
 * raises CustomException 3, so a dropped link surfaces at the next print call.
 */
public class BluetoothConnection extends PrinterConnection
{
    /** Serial Port Profile, the service the printers publish. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by openBluetooth and nulled by close2; the threads and write copy them into locals, so a
     * close between the check and the use finds no null.
     */
    BluetoothSocket socket = null;
    InputStream dataIn = null;
    OutputStream dataOut = null;
    /**
     * Holds one query's write and read together, so two queries cannot mix their replies in the
     * buffer.
     */
    private String ioLock = "lock";

    public BluetoothConnection()
    {
        super();
        closed=false;

        readerThread = new Thread(readerTask = new Runnable() {
            @Override
            public void run() {
                int t,n;
                byte d[]=new byte[1024];

                // The loop also ends once readerThread no longer refers to this thread, as close2
                // leaves it null.
                while(status!=2 && readerThread == Thread.currentThread()) {
                    InputStream in = dataIn;
                    if (status==0 || in == null) {
                        // An interrupted sleep goes straight to the loop test, so close2's
                        // interrupt makes the thread see status 2 at once.
                        try { Thread.sleep(50); } catch (Exception e) {continue;}
                    } else {
                        // Polling available() keeps read from blocking, so status changes are
                        // still seen; a read error counts as no data.
                        try { if (in.available() > 0) {
                            n = in.read(d);
                        } else {
                            n=0;
                        } } catch (Exception e) {n=0;}

                        if (n > 0) {
                            // The whole chunk is appended under the buffer's lock in one step.
                            synchronized (buffer) {
                                for(t=0;t<n;t++) buffer.add(Byte.valueOf(d[t]));
                            }
                        } else {
                            try { Thread.sleep(5); } catch (Exception e) {}
                        }
                    }
                }
            }
        }, "CustomBtReader");
        readerThread.setDaemon(true);
        readerThread.start();

        // Keep-alive: sends a byte after 20 seconds without writes
        writerThread = new Thread(writerTask = new Runnable() {
            @Override
            public void run() {
                byte TX[]=new byte[] {0x18};

                while(true) {
                    // The timer restarts after each keep-alive or idle pass, and write resets it
                    // too, so the byte goes out about 20 to 21 seconds after the last write.
                    createdAt=System.currentTimeMillis();
                    while(true) {
                        if (status==2 || writerThread != Thread.currentThread()) {return;}
                        if (status==0 || dataOut == null) {
                            try { Thread.sleep(100); } catch (Exception e) {}
                            break;
                        } else {
                            try { Thread.sleep(1000); } catch (Exception e) {}
                            if (createdAt+(20*1000)<System.currentTimeMillis()) {
                                // Going through the synchronized write keeps this byte from
                                // landing inside another write; its failures are ignored.
                                try { write(TX); } catch (Exception e) { }
                                break;
                            }
                        }
                    }
                }
            }
        }, "CustomBtKeepAlive");
        writerThread.setDaemon(true);
        writerThread.start();
    }

    @Override
    public int openBluetooth(BluetoothDevice device) throws CustomException {
        if (device == null) throw new CustomException(2,"No Bluetooth device");
        Logger2.info("Start BT Connect " + device.getAddress());
        try {
            // Discovery slows the connection down; it may also be refused without the scan
            // permission, which does not matter here.
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) adapter.cancelDiscovery();
            } catch (Exception e) { }

            startThreadsAgain();

            // Socket and streams are set up before status 1, so until then the threads stay idle.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();

            dataOut = socket.getOutputStream();
            dataIn = socket.getInputStream();

            // As in the other links, closed=true means open.
            closed=true;
            address="BT:"+device.getAddress();
            // Set after both streams, because write refuses to send under any other status.
            status=1;

            // Waits PrintConfig.state milliseconds when it is positive, before the first query.
            if (PrintConfig.state>0) Thread.sleep(PrintConfig.state);

            // CustomAndroidAPI.driverFor treats the -1 this may return as an unknown printer.
            return this.getStatus();
        } catch (Exception e) {
            // Any failure here, including code 4 from getStatus, is handled by close2 and raised
            // as code 3.
            Logger2.error("BTConnect Error "+e.getMessage());
            this.close2();
            throw new CustomException(3,"Connection Error");
        }
    }

    @Override
    public byte[] transformBytes(byte[] buffer, int readSize) throws CustomException {
        // Example: readSize 0 or 2000 raises code 2 before anything is sent.
        if (readSize<1 || readSize>1024) {
            throw new CustomException(2,"Invalid readSize. It must be between 1-1024");
        }
        // Clearing first keeps stale bytes from being read as the reply; an empty reply comes back
        // as null.
        clearBuffer();
        this.write(buffer);
        byte[] data = readBytes(readSize);
        return (data != null && data.length != 0) ? data : null;
    }

    @Override
    public synchronized void write(byte[] data) throws CustomException {
        OutputStream out = dataOut;
        if (out == null || status != 1) throw new CustomException(3,"Connection closed");
        try {
            // Stamping createdAt before sending pushes the keep-alive back by 20 seconds.
            createdAt=System.currentTimeMillis();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Logger2.error("BT write Error "+e.getMessage());
            throw new CustomException(3,"Connection lost");
        }
    }

    @Override
    public void close2() throws CustomException {
        // Status 2 is set first so both loops stop at their next test; the interrupts cut their
        // sleeps short.
        status=2;
        try {
            if (readerThread != null) readerThread.interrupt();
            readerThread = null;
            if (writerThread != null) writerThread.interrupt();
            writerThread = null;
        } catch (Exception e) {}
        closed=false;
        try {
            // socket may be null when called from openBluetooth's catch; a failed close is only
            // logged, and the finally block still clears the fields, so later writes throw code 3.
            if (socket != null) socket.close();
            Logger2.info("Connection closed");
        } catch (Exception e) {
            Logger2.info("Connection closed ERROR");
        } finally {
            socket = null;
            dataIn = null;
            dataOut = null;
        }
    }

    @Override
    public int available() {
        // Port type of this link (Ethernet 1, USB 2, serial 3, Bluetooth 4)
        return 4;
    }

    @Override
    public int getStatus() throws CustomException {
        int ret;
        byte data[]=new byte[1024];

        // An open socket and input stream are required, else code 3, checked before the buffer is
        // cleared.
        if (socket==null || dataIn==null) throw new CustomException(3);

        clearBuffer();
        synchronized(ioLock) {
            try {
                write(ByteUtils.toSignedBytes(EscPosCommands.PRINTER_ID_QUERY));
                write(ByteUtils.toSignedBytes(EscPosCommands.MODEL_ID_QUERY));
                ret=readInto(data);
            } catch (Exception e) {
                Logger2.error("getPrinterId Error "+e.getMessage());
                throw new CustomException(4);
            }
            // A one-byte reply is the unsigned model id, for example 0x2A gives 42; 255 asks for
            // the extended id, and any other reply length gives -1.
            if (ret==1) {
                ret=ByteUtils.toUnsigned(data[0]);
                // This takes ioLock again while the thread already holds it; Java monitors are
                // reentrant, so the thread does not block.
                if (ret == 255) return readExtendedPrinterId();
                return ret;
            }
            return -1;
        }
    }

    @Override
    public int getLastError() throws CustomException {
        int ret;
        byte data[]=new byte[1024];

        if (socket==null || dataIn==null) throw new CustomException(3);

        clearBuffer();
        synchronized(ioLock) {
            try {
                write(ByteUtils.toSignedBytes(EscPosCommands.PRINTER_ID_QUERY));
                write(ByteUtils.toSignedBytes(EscPosCommands.SERIAL_QUERY));
                ret=readInto(data);
            } catch (Exception e) {
                Logger2.error("getPrinterId Error "+e.getMessage());
                throw new CustomException(4);
            }
            if (ret==1) return ByteUtils.toUnsigned(data[0]);
            // Two bytes are read high byte first: 0x12, 0x34 gives 0x1234, which is 4660.
            if (ret==2) return ByteUtils.toUnsigned(data[1])|(ByteUtils.toUnsigned(data[0])<<8);
            return -1;
        }
    }

    private int readExtendedPrinterId() throws CustomException {
        int ret;
        byte data[]=new byte[1024];
        clearBuffer();
        synchronized(ioLock) {
            try {
                write(ByteUtils.toSignedBytes(EscPosCommands.ALL_ID_QUERY));
                ret=readInto(data);
            } catch (Exception e) {
                Logger2.error("getPrinterIdFF Error "+e.getMessage());
                throw new CustomException(4);
            }
            // Only a two-byte reply is accepted, high byte first, for example 0x01, 0x2C gives
            // 300; anything else gives -1.
            if (ret==2) return ByteUtils.toUnsigned(data[1])|(ByteUtils.toUnsigned(data[0])<<8);
            return -1;
        }
    }
}
