/*
 * Drives a printer through a device file, writing and reading it as ordinary file streams. The
 * constructor starts a reader thread, which copies available input into the inherited buffer, and
 * a keep-alive thread, which writes one byte after 20 seconds without writes. Both threads idle
 * while status is 0 or inputStream is null, and exit once close2 sets status to 2. openAddress
 * opens both streams, sets status to 1 and returns getStatus, which, like getLastError, sends
 * query commands under ioLock and decodes a one- or two-byte reply.
 */
package it.custom.printer.api.android.connection;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;
import it.custom.printer.api.android.protocol.PrintConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class SerialConnection extends PrinterConnection
{
    File devicePort = null;
    /**
     * A string literal, so it is the same interned object used by EthernetConnection; queries from
     * both classes exclude one another.
     */
    private String ioLock = "lock";

    FileOutputStream outputStream = null;
    FileInputStream inputStream = null;
    static final ByteBuffer readBuffer = ByteBuffer.allocate(4096);

    public SerialConnection()
    {
        super();
        closed=false;

        readerThread = new Thread(readerTask = new Runnable() {
            @Override
            public void run() {

                int t,n;
                byte d[]=new byte[1024];

                // The loop ends on status 2, or when readerThread no longer refers to this thread.
                while(status!=2 && readerThread == Thread.currentThread()) {
                                        
                    if (status==0 || inputStream == null) {
                        try { Thread.sleep(50); } catch (Exception e) {continue;}
                    } else {
                        // Unlike the socket reader, no read timeout is set; available() is checked
                        // so that read is called only when input is waiting, and read errors count
                        // as no data.
                        try { if (inputStream.available() > 0) {
                            n =inputStream.read(d);
                        } else {
                            n=0;
                        } } catch (Exception e) {n=0;}

                        if (n > 0) {
                            synchronized (buffer) {
                                for(t=0;t<n;t++) buffer.add(Byte.valueOf(d[t]));
                            }
                        }
                    }

                }
            }
        });
        readerThread.start();

// Keep-alive: sends a byte after 20 seconds without writes
        writerThread = new Thread(writerTask = new Runnable() {
            @Override
            public void run() {
                   byte TX[]=new byte[] {0x18}; //24

                   while(true) {
                     // The idle timer restarts after each not-connected wait and after each
                     // keep-alive.
                     createdAt=System.currentTimeMillis();

                     while(true) {

                       if (status==2 || writerThread != Thread.currentThread()) {return;}

                       if (status==0 || inputStream == null) {
                           try { Thread.sleep(100); } catch (Exception e) {}
                           break;
                       } else {

                          try { Thread.sleep(1000); } catch (Exception e) {}

                          // write refreshes createdAt, so with the last write at t=0 the 0x18 byte
                          // goes out at the first one-second check past 20 s, about t=21 s.
                          if (createdAt+(20*1000)<System.currentTimeMillis()) {

                              try {
                                    write(TX);
                              } catch (Exception e) {
                              }

                              break;
                          }
                       }
                    }
                }
            }
        });
        writerThread.start();

    }

    @Override
    protected void finalize () throws Throwable {
    	close2();
        super.finalize();
    } 
    
    @Override
    public int openAddress(String address) throws CustomException {
        try {
            startThreadsAgain();
            devicePort = new File(address);
            outputStream=new FileOutputStream(devicePort);
            inputStream=new FileInputStream(devicePort);

            this.address="DEVPORT:"+address;
            // getStatus and getLastError require closed to be true, so it must be set before the
            // getStatus call below.
            closed=true;
            status=1;

            // A positive PrintConfig.state adds that many milliseconds of delay before the first
            // query.
            if (PrintConfig.state>0) Thread.sleep(PrintConfig.state);

            return this.getStatus();

        } catch (Exception e) {
            Logger2.error("COMConnect Error "+e.getMessage());
            close2();
            throw new CustomException(3,"Connection Error");
        }
    }

    @Override
    public byte[] transformBytes(byte[] buffer, int readSize) throws CustomException {
        byte[] data;

        if (readSize<1 || readSize>1024) {
            throw new CustomException(2,"Invalid readSize. It must be between 1-1024");
        }
        data = new byte[readSize];

        clearBuffer();

        this.write(buffer);

        data = readBytes(readSize);

        int n = data != null ? data.length : 0;

        if (n!=0) {
            byte [] retData=new byte[n];
            for (int t = 0; t< n; t++) retData[t]=data[t];
            return retData;
        } else {
            return null;
        }
    }
    
    @Override
    public synchronized void write(byte[] data) throws CustomException {
		try {
            createdAt=System.currentTimeMillis();
			outputStream.write(data);
			outputStream.flush();
		} catch (Exception e) {
			Logger2.error("Write Error "+e.getMessage());
			throw new CustomException(3,"Connection Error");
		}
    }
    
    @Override
    public void clearBuffer() throws CustomException  {
        super.clearBuffer();
    }
    
    @Override
    public void close2() throws CustomException {
    	// Status 2 stops both worker loops; interrupts cut short their sleeps, and on a repeated
    	// call the null thread fields throw inside the first try, which is ignored.
    	status=2;
        
        try {
        	readerThread.interrupt();
        	readerThread =null;
        	
        	writerThread.interrupt();
        	writerThread=null;
        	
        	closed=false;
        	
        } catch (Exception e) {}

        try {
        
            devicePort = null;
            closed=false;

            if (outputStream != null) {
                try {outputStream.close();} catch (Exception e) {}
                outputStream =null;
            }
            if (inputStream != null) {
                try {inputStream.close();} catch (Exception e) {}
                inputStream =null;
            }

            Logger2.info("Connection closed");

        } catch (Exception ee) {
            Logger2.info("Connection closed ERROR");
        } finally {
        	// The finally block clears the file and streams even if closing or logging fails.
        	devicePort = null;
            outputStream = null;
            inputStream = null;
        }
    }
    
    @Override
    public int available() {
    	// Returns the constant 3 whatever the connection state.
    	return 3;
    }
    
    @Override
    public int getStatus() throws CustomException {
        int ret=-1;
        byte data[]=new byte[1024];

        // Requires an open input stream and closed set to true by openAddress, otherwise error 3.
        // A reply of exactly one byte is decoded; a byte of 255 leads to the extended query, and
        // other lengths give -1.
        if (inputStream == null || closed==false) throw new CustomException(3);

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
	        
	        if (ret==1) {
	        	ret=ByteUtils.toUnsigned(data[0]);
	        	// 255: the id has to be read with the extended query
	        	if (ret == 255) return readExtendedPrinterId();
	        	return ret;
	        } else {
	        	return -1;
	        }
        }
    }
    
    @Override
    public int getLastError() throws CustomException {
        int ret=-1;
        byte data[]=new byte[1024];

        if (inputStream == null || closed==false) throw new CustomException(3);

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
	        if (ret==2) return ByteUtils.toUnsigned(data[1])|(ByteUtils.toUnsigned(data[0])<<8);
	        	
	        return -1;
        }
    }
    
    /**
     * Reentered from getStatus with ioLock already held. Only a two-byte reply is accepted,
     * decoded with data[0] as the high byte; otherwise the result is -1.
     */
    private int readExtendedPrinterId() throws CustomException {
        int ret=0;
        byte data[]=new byte[1024];

        if (inputStream == null || closed==false) throw new CustomException(3);
        
        clearBuffer();
        synchronized(ioLock) {
	        try {
	        	write(ByteUtils.toSignedBytes(EscPosCommands.ALL_ID_QUERY));
	        	ret=readInto(data);
	        } catch (Exception e) {
	        	Logger2.error("getPrinterIdFF Error "+e.getMessage());
	        	throw new CustomException(4);
	        }
	
	        if (ret==2) return ByteUtils.toUnsigned(data[1])|(ByteUtils.toUnsigned(data[0])<<8);
	        return -1;
        }
    }
}
