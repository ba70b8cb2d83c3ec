/*
 * Drives a printer over a TCP socket and finds printers on the local network by UDP broadcast.
 * discoverPrinters runs a DiscoveryThread that keeps broadcasting a probe and collecting the IPs
 * that answer; the timeout goes in and the results come out through static fields. Each instance
 * starts a reader thread, which copies received bytes into the inherited buffer, and a keep-alive
 * thread, which writes one byte after 20 seconds without writes. Both threads idle while status is
 * 0 and exit once close2 sets it to 2. openSocket connects, sets status to 1 and returns
 * getStatus, which, like getLastError, writes query commands and decodes the reply under ioLock.
 */
package it.custom.printer.api.android.connection;

import android.content.Context;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;
import it.custom.printer.api.android.protocol.PrintConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class EthernetConnection extends PrinterConnection
{
    public static final int DEFAULT_PORT = 9100;
    /**
     * Probes leave from local port 15000 toward remote port 15000, and replies are read on local
     * port 15001, so both local ports must be free for a scan to start.
     */
    private static final int DISCOVERY_SEND_PORT = 15000;
    private static final int DISCOVERY_RECV_PORT = 15001;
    private static final String PROBE_HEADER = "<CE>";
    private static final String PROBE_PAYLOAD = "<0000>";
    private static final String MAC_MARKER = "<MAC>";
    /**
     * Total number of failed send rounds after which a scan stops with error 8; the count is never
     * reset by a successful send.
     */
    private static final int MAX_SEND_RETRIES = 5;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    DataOutputStream dataOut;
    DataInputStream dataIn;
    Socket socket = null;
    /**
     * Set from a string literal, which Java interns, so every instance of this class and of
     * SerialConnection synchronizes on the same object.
     */
    private String ioLock = "lock";

    /**
     * Distinct responder IPs from the last scan, in order of first reply, or null when none
     * replied.
     */
    static String[] discoveredAddresses;
    static int discoveryTimeoutMs;
    
    /**
     * Blocks the caller until the scan thread ends, which is at least timeout ms. An interrupt
     * during join is ignored. An error recorded by the thread is rethrown; otherwise the static
     * results are returned.
     */
    public static String[] discoverPrinters(int timeout, Context applContext) throws CustomException {
        CustomException e;
        // Reset first so that a scan which fails before storing results does not return an earlier
        // scan's addresses.
        discoveredAddresses=null;

        discoveryTimeoutMs=timeout;
        DiscoveryThread discoverer=new DiscoveryThread();
        discoverer.start();
        
        try {
        	discoverer.join();
        } catch (Exception ex) {
        }

        e=discoverer.getError();
        if (e!=null) {
        	throw e;
        }
        return discoveredAddresses;
    }
    
    public EthernetConnection()
    {
        super();
        closed=false;
        
        readerThread = new Thread(readerTask = new Runnable() {
            @Override
            public void run() {

                int t,n;
                byte d[]=new byte[1024];
                Boolean firstRead=true;

                // The loop ends when close2 sets status to 2, or when readerThread no longer
                // refers to this thread, so a replaced reader stops by itself.
                while(status!=2 && readerThread == Thread.currentThread()) {

                    if (status==0 || socket == null) {
                        try { Thread.sleep(50); } catch (Exception e) {continue;}
                    } else {
                        // The read timeout is applied once per thread, on the first pass that
                        // finds a socket.
                        if (firstRead) {
                            try {socket.setSoTimeout(readTimeout);} catch (Exception e) {}
                            firstRead=false;
                        }

                        // available() is checked first so that read does not wait on an empty
                        // socket; any read error counts as no data, and the loop continues until
                        // status or readerThread changes.
                        try { if (dataIn.available() > 0) {
                            n =dataIn.read(d);
                        } else {
                            n=0;
                        } } catch (Exception e) {n=0;}

                        if (n > 0) {
                            // The buffer is shared with the code that consumes replies, so appends
                            // are made under its lock.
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
                    // The idle timer restarts on every outer pass, that is, after each
                    // not-connected wait and after each keep-alive.
                    createdAt=System.currentTimeMillis();

                    while(true) {

                        if (status==2 || writerThread != Thread.currentThread()) {return;}

                        // While not connected, the thread waits 100 ms and breaks out, which
                        // restarts the timer, so the 20 seconds count only from when the streams
                        // exist.
                        if (status==0 || dataIn == null) {
                            try { Thread.sleep(100); } catch (Exception e) {}
                            break;
                        } else {

                            try { Thread.sleep(1000); } catch (Exception e) {}

                            // write also refreshes createdAt, so any application write postpones
                            // this. With the last write at t=0 and checks once a second, 0x18 goes
                            // out at the first check past 20 s, about t=21 s. Failures of the
                            // keep-alive write are ignored.
                            if (createdAt+(20*1000)<System.currentTimeMillis()) {
                                try {
                                    EthernetConnection.this.write(TX);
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

    /**
     * Runs a single scan and keeps any CustomException in error, so that discoverPrinters can
     * rethrow it after join.
     */
    static class DiscoveryThread extends Thread {
        CustomException error=null;
        int foundCount=0;

        /**
         * Returns the broadcast address of the first address with a non-null broadcast on an
         * interface whose name contains wlan0 or eth0. Returns null when none is found or when
         * enumeration fails; the failure is only printed.
         */
        private InetAddress findBroadcastAddress() {
            InetAddress bcAddress=null;
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (bcAddress == null && interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    String name = networkInterface.getName();
                    if (name.contains("wlan0") || name.contains("eth0")) {
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                            bcAddress = interfaceAddress.getBroadcast();
                            if (bcAddress != null) {
                                break;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return bcAddress;
        }

        CustomException getError()
        {
            return this.error;
        }

        void scan() throws CustomException
        {
            // Holds up to 128 distinct responder IPs; foundCount is the number of slots filled.
            String []addrs = new String[128];
            DatagramPacket recv = null;
            InetAddress bcAddress;
            InetAddress localhostAddress = null;
            int port = EthernetConnection.DISCOVERY_SEND_PORT;
            String line;
            boolean found;

            byte data[] = new byte[1024];
            DatagramSocket clientSocket = null;
            DatagramSocket recvSocket = null;

            try {
                clientSocket = new DatagramSocket(EthernetConnection.DISCOVERY_SEND_PORT);
                clientSocket.setReuseAddress(true);
                clientSocket.setBroadcast(true);

                recvSocket = new DatagramSocket(EthernetConnection.DISCOVERY_RECV_PORT);
                // With a 200 ms receive timeout, each listening round ends soon after replies stop
                // coming.
                recvSocket.setSoTimeout(200);

            } catch (Exception e) {
                // Any failure to create or configure either socket ends the scan with error 8 and
                // no results.
                error = new CustomException(8, "Socket Creation Error");
                return;
            }

            long start = System.currentTimeMillis();
            int errCount=0;
            while (true) {
                localhostAddress = null;
                // The deadline is checked only at the start of a round, so a scan can run past
                // timeout by up to one round.
                if ((start + discoveryTimeoutMs) < System.currentTimeMillis()) break;
                try {
                    bcAddress = InetAddress.getByName("255.255.255.255");
                    try { localhostAddress = findBroadcastAddress(); } catch (Exception ex) {}
                    // Each round sends the probe to the limited broadcast address and, when one
                    // was found, to the interface's own broadcast address.
                    if (bcAddress!=null) clientSocket.send(new DatagramPacket(((EthernetConnection.PROBE_HEADER + EthernetConnection.PROBE_PAYLOAD)).getBytes(), ((EthernetConnection.PROBE_HEADER + EthernetConnection.PROBE_PAYLOAD)).length(), bcAddress, port));
                    if (localhostAddress!=null) clientSocket.send(new DatagramPacket(((EthernetConnection.PROBE_HEADER + EthernetConnection.PROBE_PAYLOAD)).getBytes(), ((EthernetConnection.PROBE_HEADER + EthernetConnection.PROBE_PAYLOAD)).length(),localhostAddress, port));
                } catch (Exception e) {
                    // A failed send is retried after 1.2 s and restarts the deadline, so failures
                    // lengthen the scan. On the fifth failure both sockets are closed and error 8
                    // is recorded.
                    errCount++;
                    Logger2.error("Send UDP error: Try "+errCount+" of "+EthernetConnection.MAX_SEND_RETRIES+" Error:"+e.toString());
                    if (errCount>=EthernetConnection.MAX_SEND_RETRIES) {
                        recvSocket.close();
                        clientSocket.close();
                        error = new CustomException(8, "Send UDP message Error");
                        return;
                    }
                    try {Thread.sleep(1200);} catch (Exception ex) {}
                    start=System.currentTimeMillis();
                }

                // Replies are collected until a receive times out or fails; the thread then pauses
                // 300 ms and starts the next round.
                while(true) {
                    try {
                        recv = new DatagramPacket(data, data.length);
                        recvSocket.receive(recv);
                        line = ByteUtils.bytesToString(data, recv.getLength());
                        // A reply counts only if it contains both the probe header and the MAC
                        // marker. The sender's IP, with the slash removed from
                        // InetAddress.toString, is stored only if it is not already listed.
                        if (line.indexOf(EthernetConnection.PROBE_HEADER) != -1 && line.indexOf(EthernetConnection.MAC_MARKER) != -1) {
                            String ip = recv.getAddress().toString().replace("/", "");
                            found = false;
                            for (int t = 0; t < foundCount; t++) {
                                if (ip.compareTo(addrs[t]) == 0) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) addrs[foundCount++] = ip;
                        }
                    } catch (Exception ee) {
                        try {Thread.sleep(300);} catch (Exception e) {}
                        break;
                    }
                }
            }
            recvSocket.close();
            clientSocket.close();

            // An empty result is reported as null, not as an empty array.
            if (foundCount==0) {
                discoveredAddresses = null;
            } else {
                discoveredAddresses = new String[foundCount];
                for (int t = 0; t < foundCount; t++) discoveredAddresses[t] = addrs[t];
            }
        }

        @Override
        public void run()
        {
            try {
                scan();
            } catch (CustomException e) {
                error=e;
            }
        }
    }
    
    @Override
    protected void finalize () throws Throwable {
    	close2();
        super.finalize();
    } 
    
    @Override
    public int openSocket(String ip, int port) throws CustomException {
    	Logger2.info("Start Connect...");

        try {

            // On reopen, a socket that is still connected has its input and output shut down and
            // is then closed before a new one is made.
            if (socket!=null) {
                if (socket.isConnected()) {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                }
                socket = null;
            }

            startThreadsAgain();

            socket = new Socket();
            // The connect is bounded by 3000 ms, so an unreachable host fails fast and ends in
            // error 3.
            socket.connect(new InetSocketAddress(ip, port), EthernetConnection.CONNECT_TIMEOUT_MS);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);

            closed=true;

            dataOut = new DataOutputStream(socket.getOutputStream());
            dataIn = new DataInputStream(socket.getInputStream());

            address="IP:"+ip+" PORT:"+port;
            // Status 1 lets the reader and keep-alive threads begin using the socket and streams
            // set just above.
            status=1;

            // A positive PrintConfig.state adds that many milliseconds of delay before the first
            // query.
            if (PrintConfig.state>0) Thread.sleep(PrintConfig.state);

            // The result is the printer id from getStatus. A reply of the wrong length still opens
            // the connection but returns -1, while a query exception closes it and becomes error
            // 3.
            return this.getStatus();
        } catch (Exception e) {
            Logger2.error("ETHConnect Error "+e.getMessage());
            // Any failure stops both threads and releases the socket; a later openSocket starts
            // the threads again.
            this.close2();
            throw new CustomException(3,"Connection Error");
        }
    }

    /**
     * Clears the buffer so that stale bytes are not taken as the reply, writes buffer, then
     * returns a new array holding what readBytes gave, or null when it gave nothing. readSize must
     * be between 1 and 1024.
     */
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
			dataOut.write(data);
			dataOut.flush();
		} catch (Exception e) {
			throw new CustomException(3,"Connection Error");
		}
    }
    
    @Override
    public void clearBuffer() throws CustomException  {
        super.clearBuffer();
    }
    
    @Override
    public void close2() throws CustomException {
    	// Status 2 makes both worker loops exit; interrupting the threads cuts short their sleeps.
    	status=2;
        
        // On a repeated call the thread fields are already null; the resulting exception is
        // swallowed here.
        try {
        	readerThread.interrupt();
        	readerThread =null;
        	
        	writerThread.interrupt();
        	writerThread=null;
        	
        	closed=false;
        	
        } catch (Exception e) {}

        try {
        
            closed=false;

            if (socket!=null) {
            	try {
            		socket.close();
            	} catch (Exception ex){}
                socket = null;
                dataIn = null;
                dataOut = null;
            }

            Logger2.info("Connection closed");

        } catch (Exception e) {
            Logger2.info("Connection closed ERROR");
        } finally {
            // The finally block clears the streams even if logging fails, so later status checks
            // see no socket.
            socket = null;
            dataIn = null;
            dataOut = null;
        }
    }
    
    @Override
    public int available() {
    	// Returns the constant 1 whatever the connection state.
    	return 1;
    }
    
    @Override
    public int getStatus() throws CustomException {
        int ret=-1;
        byte data[]=new byte[1024];

        // A socket must exist and be connected, otherwise error 3. Any exception while querying
        // becomes error 4.
        if (socket==null || socket.isConnected()==false) throw new CustomException(3);
        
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
	        
	        // Only a reply of exactly one byte is accepted; any other length gives -1. A byte of
	        // 255 leads to the extended query.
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

        if (socket==null || socket.isConnected()==false) throw new CustomException(3);
        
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
     * Called from getStatus while ioLock is held; Java monitors are reentrant, so the nested
     * synchronized does not block. Only a two-byte reply, combined with data[0] as the high byte,
     * is accepted; otherwise the result is -1.
     */
    private int readExtendedPrinterId() throws CustomException {
        int ret=0;
        byte data[]=new byte[1024];

        if (socket==null || socket.isConnected()==false) throw new CustomException(3);
        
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
