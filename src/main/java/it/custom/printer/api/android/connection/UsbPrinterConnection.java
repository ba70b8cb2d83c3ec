/*
 * Connects to a USB printer with one fixed vendor id, finds the interface of the requested class
 * and its two bulk endpoints, obtains the user's USB permission by blocking until the permission
 * broadcast arrives, claims the interface and then asks the printer for its id. Two background
 * threads start in the constructor and share the status field: the reader copies every bulk IN
 * packet into the shared buffer, and the keep-alive sends 0x18 after 20 seconds without a write.
 * Both idle while status is 0, run once openUsb sets it to 1, and exit when close2 sets it to 2.
 * Writes go out in packet-sized chunks, and each chunk resets the keep-alive timer.
 */
package it.custom.printer.api.android.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger;
import it.custom.printer.api.android.protocol.ByteUtils;
import it.custom.printer.api.android.protocol.PrintConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class UsbPrinterConnection extends PrinterConnection {

	public static final int DEFAULT_CONFIG_VALUE = 7;
	public static final int STATUS_ALL_BITS = 0xff;

	/**
	 * The same action string is used for the PendingIntent and the receiver's filter; they must
	 * match for the answer to reach the receiver.
	 */
	private static final String ACTION_USB_PERMISSION = "it.custom.printer.api.android.communication.USB_PERMISSION";	
	/**
	 * Consecutive failed chunk transfers allowed before writeChunks gives up; any successful
	 * transfer resets the count.
	 */
	private final int maxRetries = 5;
	private static final int VENDOR_ID = 0xDD4;

	/**
	 * Query methods hold this monitor across their write-then-read pair. Because the literal is
	 * interned, every instance synchronizes on the same object, so queries on different
	 * connections also run one at a time.
	 */
	private String lock = "lock";
	/**
	 * writeChunks swallows its exceptions and only sets this flag; write clears it before the call
	 * and checks it after.
	 */
	private boolean writeError = false;
	UsbManager usbManager = null;
	UsbInterface usbInterface = null;
	UsbEndpoint outEndpoint = null;
	UsbEndpoint inEndpoint = null;
	UsbDeviceConnection connection = null;
	/**
	 * Passed to claimInterface; true tells Android to detach a kernel driver that holds the
	 * interface.
	 */
	boolean forceClaim = true;
	String androidRelease = Build.VERSION.RELEASE;

	public UsbPrinterConnection() {		
		// closed becomes true once openUsb has opened the device and false again in close2.
		closed = false;
		//Read thread
		readerThread = new Thread(readerTask = new Runnable() {
			@Override
			public void run() {
				byte[] buf=new byte[512];
				int len;
				// The loop also ends when readerThread no longer refers to this thread, which
				// close2 causes by setting it to null.
				while ( status != 2 && readerThread == Thread.currentThread() ) {
					if(status != 0 && inEndpoint != null) {						
						len=0;
						try {
							// A failed or timed-out transfer leaves len at 0 or negative, and the
							// len > 0 check drops it.
							len = connection.bulkTransfer(inEndpoint, buf, 512, readTimeout);
						}
						catch(Exception e) {
						}
						if(len > 0) {
							// Appends hold the buffer's monitor so a reader on another thread
							// never sees a packet half added.
							synchronized (buffer) {
								for(int i=0; i<len; i++) {
									buffer.add(buf[i]);
								}
							}
						}
					}
					else {
						try {
							Thread.sleep(50);
						}
						catch (Exception e) {

						}
					}
				}
			}
		});
		readerThread.start();

		//Keep Alive thread
		writerThread = new Thread(writerTask = new Runnable() {
			@Override
			public void run() {
				byte[] cmd = {0x18};
				while ( status != 2 && writerThread == Thread.currentThread() ) {
					// writeChunks also sets createdAt on every chunk, so the 20 s limit counts
					// from the last write: with a write at t=0, the check after a 1 s sleep first
					// passes at about t=21 s.
					createdAt = System.currentTimeMillis();					
					while(true) {
						if(status == 2 || writerThread != Thread.currentThread())
							return;
						else if(status != 0 && inEndpoint != null) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {}
							if((createdAt + 20000) < System.currentTimeMillis()) {
								try {
									write(cmd);
								} catch (Exception e) {
								}
								// Leaving the inner loop returns to the outer one, which restarts
								// the 20 s count after the keep-alive byte.
								break;
							}
						}
						else {
							try {
								Thread.sleep(100);
							}
							catch (Exception e) {
							}
							// While the device is not open this loop keeps resetting createdAt, so
							// the 20 s count only starts after status becomes 1.
							break;
						}
					}
				}
			}
		});
		writerThread.start();
	}

	/**
	 * Counts matching devices in a first pass to size the array, then fills it in a second;
	 * returns null rather than an empty array when none match.
	 */
	public static UsbDevice[] findDevices(Context context) throws CustomException {
		int size = 0;
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		UsbDevice device = null;
		while(iterator.hasNext()){
			device = iterator.next();
			if(device.getVendorId() == VENDOR_ID)
				size++;
		}
		if(size==0)
			return null;
		else {
			UsbDevice[] usbDevices = new UsbDevice[size];
			int count = 0;
			iterator = deviceList.values().iterator();
			while(iterator.hasNext()){
				device = iterator.next();
				if(device.getVendorId() == VENDOR_ID) {
					usbDevices[count] = device;
					count++;
				}
			}
			return usbDevices;
		}		 
	}

	private int queryPrinterIdFF() throws CustomException {		
		int resultId = -1;
		byte[] buf = new byte[1024];
		int ret;
		if (connection == null)
			throw new CustomException(3L); 		
		//do a clearbuffer
		clearBuffer();		
		synchronized (lock) {
			try {		
				write(ByteUtils.toSignedBytes(EscPosCommands.ALL_ID_QUERY));				
				ret = readInto(buf);
			}
			catch(Exception e) {
				Logger.error("getPrinterIdFF Error " + e.getMessage());
				throw new CustomException(4L);
			}
			if(ret != 2)
				return resultId;
			else {
				// Two reply bytes combine high byte first: 0x01 then 0x2C gives 0x012C, that is
				// 300. Any other reply length returns -1.
				resultId = ByteUtils.toUnsigned(buf[1]) | (ByteUtils.toUnsigned(buf[0]) << 8); 				
				return resultId;
			}
		}   
	}

	@Override
	protected void finalize() throws Throwable {
		close2();
		super.finalize();
	};

	@Override
	public int openUsb(int interfaceClass, UsbDevice usbDevice, Context context) throws CustomException {
		if(usbDevice == null)
			throw new CustomException(6L);
		if(usbDevice.getVendorId() != VENDOR_ID) 
			throw new CustomException(7L); 
		try {
			if(connection != null) {
				connection.close();
				connection = null;
			}
			startThreadsAgain();
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			if(usbDevice != null) { 
				boolean entrata =false;
				// Takes the first interface whose class matches; if none does, the method throws
				// before the endpoints are used.
				for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
					usbInterface = usbDevice.getInterface(i);
					if (usbInterface.getInterfaceClass() == interfaceClass) {
						entrata = true;
						break;
					}                                               
				}
				if(entrata == false) {
					Logger.info("Interface " + interfaceClass + " Not found");
					throw new CustomException(7L);
				}
				// Requires the interface to have two endpoints at indexes 0 and 1; direction 0 is
				// OUT, otherwise the two are swapped.
				outEndpoint = usbInterface.getEndpoint(0);
				if (outEndpoint.getDirection() == 0) {
					inEndpoint = usbInterface.getEndpoint(1);
				} else {
					inEndpoint = outEndpoint;
					outEndpoint = usbInterface.getEndpoint(1);
				}				
				if(!usbManager.hasPermission(usbDevice)) {
					// The user's answer comes back as this broadcast (on the main thread); the device
					// can only be opened once it has arrived.
					final CountDownLatch answered = new CountDownLatch(1);
					BroadcastReceiver receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context c, Intent intent) {
							answered.countDown();
						}
					};
					IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
						context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
					else
						context.registerReceiver(receiver, filter);
					// The system adds the grant result to the intent, so from API 31 it must be mutable,
					// and so bound to this app.
					Intent i = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
					try {
						usbManager.requestPermission(usbDevice, pendingIntent); 
						// The receiver counts down whether permission was granted or denied. As
						// the broadcast is delivered on the main thread, openUsb must run on
						// another thread or this await never returns; after a denial openDevice
						// fails and the catch below closes the connection.
						answered.await();
					}
					finally {
						// Runs in finally so the receiver is unregistered even when await is
						// interrupted.
						context.unregisterReceiver(receiver);
					}
				}	
				connection = usbManager.openDevice(usbDevice);				
				connection.close();
				connection = usbManager.openDevice(usbDevice);
				try {
					// A failed claim is ignored; later transfers then fail instead.
					connection.claimInterface(usbInterface, forceClaim);
				}
				catch(Exception e) {}
				if (androidRelease.compareToIgnoreCase("4.1") > 0) {
					connection.controlTransfer(2, 1, 0, outEndpoint.getAddress(), null, 0, 0);
					connection.controlTransfer(2, 1, 0, inEndpoint.getAddress(), null, 0, 0);					
				}
				closed = true;
				Logger.info("Usb device SN:" + connection.getSerial());
				Logger.info("Usb device TX Packet Size:" + outEndpoint.getMaxPacketSize());
				Logger.info("Usb device RX Packet Size:" + inEndpoint.getMaxPacketSize());
				address = "VID:" + ByteUtils.formatShortHex(usbDevice.getVendorId()) + " PID:" + ByteUtils.formatShortHex(usbDevice.getProductId()) + " SN:" + connection.getSerial();
				clearBuffer();			
			}
			// Status 1 lets the reader and keep-alive threads start using the endpoints.
			status = 1;
			// PrintConfig.state, when positive, is a delay in milliseconds before the first query.
			if(PrintConfig.state > 0)
				Thread.sleep(PrintConfig.state);			
			return queryPrinterId(true);
		}
		catch (Exception e) {
			Logger.error("USBConnect Error " + e.getMessage());
			close2();
			throw new CustomException(3L, "Connection Error");
		}
	}

	/**
	 * Sends PRINTER_ID_QUERY and MODEL_ID_QUERY and expects a one-byte model id. If nothing comes
	 * back and recovery is true, it sends CAN and repeats the pair once. A model byte of 0xff
	 * hands over to queryPrinterIdFF; any reply length other than 1 gives -1.
	 */
	public int queryPrinterId(Boolean recovery) throws CustomException {
		int resultId = -1;
		// This local array hides the inherited buffer field that the reader thread fills.
		byte[] buffer = new byte[1024];
		int ret = 0;		
		if (connection == null)
			throw new CustomException(3L);  
		synchronized (lock) {
			try {
				// Get printer id
				write(ByteUtils.toSignedBytes(EscPosCommands.PRINTER_ID_QUERY));				
				write(ByteUtils.toSignedBytes(EscPosCommands.MODEL_ID_QUERY));
				ret = readInto(buffer);                             
			}
			catch(Exception e) {
				Logger.error("getPrinterId Error " + e.getMessage());
			}
			if(ret == 0 && recovery) {
				try {
					write(ByteUtils.toSignedBytes(EscPosCommands.CAN));				
					write(ByteUtils.toSignedBytes(EscPosCommands.PRINTER_ID_QUERY));				
					write(ByteUtils.toSignedBytes(EscPosCommands.MODEL_ID_QUERY));
					ret = readInto(buffer);   
				}
				catch(Exception e) {
					Logger.error("getPrinterId Error " + e.getMessage());					
				}
			}
			if(ret != 1)
				return resultId;			
			else
				resultId = ByteUtils.toUnsigned(buffer[0]);
			if(resultId == 0xff) {
				return queryPrinterIdFF();
			}
			return resultId;
		}		
	} 
	
	@Override
	public byte[] transformBytes(byte[] data, int readSize) throws CustomException {
		// readSize must be 1 to 1024. Buffered input is cleared, data written, then up to readSize
		// bytes read; returns null when nothing arrives, else a copy of exactly the bytes read.
		if(readSize < 1 || readSize > 1024)
			throw new CustomException(2L, "Invalid readSize. It must be between 1-1024");
		byte[] res = new byte[readSize];
		int len;
		clearBuffer();
		write(data);
		byte[] buf = readBytes(readSize);
		if(buf != null)
			len = buf.length;
		else
			len = 0;
		if(len == 0)
			return null;
		res = new byte[len];
		for(int i=0; i<len; i++)
			res[i] = buf[i];		
		return res;
	}

	@Override
	public synchronized void write(byte[] data) throws CustomException {
		writeError = false;
		writeChunks(data, data.length);
		if(writeError)
			throw new CustomException(4L);
	}
	
	/**
	 * Sends data in pieces no larger than the OUT endpoint's packet size: with 64-byte packets and
	 * 150 bytes, 64, 64 and 22. A partial transfer moves offset only by what was sent, so the rest
	 * goes out next round. Five zero or -1 results in a row stop it with writeError set.
	 */
	public synchronized void writeChunks(byte[] data, int len) {
		int bufsize = outEndpoint.getMaxPacketSize();
		byte[] buf = new byte[bufsize];
		int offset = 0;
		int retry = 0;
		int toWrite = 0;
		int transfered = 0;      
		try {
			do {
				createdAt = System.currentTimeMillis();
				if((offset+bufsize) > len)
					toWrite = len-offset;
				else
					toWrite = bufsize;
				for(int i=0; i<toWrite; i++)
					buf[i] = data[offset+i];
				transfered = connection.bulkTransfer(outEndpoint, buf, toWrite, pollInterval);
				if(transfered != -1 && transfered != 0) {
					offset += transfered;
					retry = 0;
				}
				else {
					retry++;					
					if(retry >= maxRetries)
						throw new CustomException(4L);
				}
			} while(offset < len);
		}
		catch(Exception e) { writeError = true; }
	}

	@Override
	public void clearBuffer() throws CustomException {
		super.clearBuffer();
		// result is not used
		androidRelease.compareToIgnoreCase("4.1");
	}

	@Override
	public void close2() throws CustomException {
		// stops the read and keep alive threads
		status = 2;
		closed = false;
		// Each step has its own try so a failure in one does not skip the later ones.
		try{
			connection.releaseInterface(usbInterface);
		}catch(Exception e){}
		try {
			readerThread.interrupt();
			readerThread = null;			
			writerThread.interrupt();
			writerThread = null;
		}
		catch(Exception e) { }		
		try {
			if(connection != null) {
				connection.close();
				connection = null;
			}
			Logger.info("Connection closed");
		}
		catch(Exception e) {
			Logger.info("Connection closed ERROR");
		}
	}

	@Override
	public int available() {
		return 2;
	}

	@Override
	public int getLastError() throws CustomException {
		int resultId = -1;
		byte[] buffer = new byte[1024];
		int ret = 0;
		if (connection == null)
			throw new CustomException(3L);  
		synchronized (lock) {
			try {		
				write(ByteUtils.toSignedBytes(EscPosCommands.PRINTER_ID_QUERY));
				write(ByteUtils.toSignedBytes(EscPosCommands.SERIAL_QUERY));				
				ret = readInto(buffer);                             
			}
			catch(Exception e) {
				Logger.error("getPrinterId Error " + e.getMessage());
				throw new CustomException(4L);
			}
			if(ret != 1) {
				if(ret == 2) {
					resultId = ByteUtils.toUnsigned(buffer[1]) | (ByteUtils.toUnsigned(buffer[0]) << 8);
					return resultId;
				}
				else
					return resultId;
			}
			else
				resultId = ByteUtils.toUnsigned(buffer[0]);
			return resultId;
		}  		
	}
}
