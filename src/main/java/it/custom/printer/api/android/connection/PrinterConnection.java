package it.custom.printer.api.android.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger2;

import java.util.Vector;

public class PrinterConnection {
	/**
	 *  The read timeout on the channel
	 */

	public int readTimeout=1000; // 1 second

	public int pollInterval=500; // 500 msecs

	String address = "";

	Boolean closed=false;

	int status=0;

	Vector<Byte> buffer = new Vector<Byte>();

	Thread readerThread = null;
	
	/**
	 * Time the connection has been created
	 */
	long createdAt=System.currentTimeMillis();
	
	Thread writerThread = null;

	/**
	 * The subclass's reader and keep-alive loops; close2 ends their threads and the next open
	 * starts them again through startThreadsAgain.
	 */
	Runnable readerTask = null;
	Runnable writerTask = null;

	/** Starts the reader and keep-alive threads again when close2 has ended them. */
	void startThreadsAgain() {
		if (readerThread == null || writerThread == null) {
			status = 0;
			readerThread = new Thread(readerTask);
			readerThread.start();
			writerThread = new Thread(writerTask);
			writerThread.start();
		}
	}
	
	public int openUsb(int baseValue,
			UsbDevice usbPrinterDevice,
			Context mContext) throws CustomException {
		return 0;
	}
	
	public int openBluetooth(BluetoothDevice bluetoothPrinterDevice) throws CustomException {
		return 0;
	}

	public int openAddress(String address) throws CustomException {
		return 0;
	}

	public int openSocket(String address, int port) throws CustomException {
		return 0;
	};
       
	/**
	 * Waits up to readTimeout milliseconds for any data and returns all buffered bytes at once.
	 * buff must be at least as long as the buffered data or the copy overruns it.
	 */
	public synchronized int readInto(byte[] buff) throws CustomException {
		Byte[] returnData = null;

		long initialTimestamp = System.currentTimeMillis();

		do {
			synchronized (buffer) {
				Byte[] temparray = new Byte[buffer.size()];

				// return the read data
				returnData = buffer.toArray(temparray);

				buffer.clear();

				if (returnData.length != 0) {
					for (int i = 0; i < returnData.length; i++)
						buff[i] = (byte) returnData[i];

					return returnData.length;
				}
			}
		} while ( initialTimestamp + readTimeout >= System.currentTimeMillis());
		
		Logger2.error("Read Data Timeout");
		
		throw new CustomException(4L);
		

	}
	
	public String getAddress() {
		return this.address;
	}

	
	/**
	 * Read len bytes, or throw CustomException if overall timeout expires<br>
	 * The function is synchronized
	 */
	public synchronized byte [] readBytes(int len) throws CustomException {
		long initialTimestamp = System.currentTimeMillis();
		
		do {
			synchronized (buffer) {
				if (buffer.size() >= len) {
					// return the read data
					Byte[] temparray = buffer.toArray(new Byte[buffer.size()]);
					
					buffer.removeAllElements();

					byte [] retval = new byte[len];
					for (int i = 0; i < len; ++i) {
						retval[i] = (byte) temparray[temparray.length-len+i];
					}
					return retval;
				}
			}
		} while ( initialTimestamp + this.readTimeout >= System.currentTimeMillis());
		
		throw new CustomException(4L);
	}

	public byte[] transformBytes(byte[] data,int length) throws CustomException {
		return null;
	}
	
	public synchronized void write(byte[] buff) throws CustomException{
		
	}

	public boolean isOpen() {
		return !closed;
	}

	public void clearBuffer() throws CustomException {
		// Locking on buffer keeps this clear from interleaving with the read methods, which take
		// the same lock.
		synchronized (buffer) {
			if (buffer.size() > 0)
			{
				buffer.removeAllElements();
			}
		}
	}
	
	/**
	 * Brings both directions in step before a command whose answer is read: drops whatever the
	 * device sent earlier, so the next read belongs to the next request.
	 */
	public void syncBuffers() throws CustomException {
		clearBuffer();
	}

	public synchronized byte [] readAll() throws CustomException
	{
		synchronized (buffer) {
			
			// The size is never negative, so this branch always runs and an empty buffer yields an
			// empty array, never null.
			if (buffer.size() >= 0) {
				
				int arrLen = buffer.size();
				
				byte retval[]=new byte[arrLen];
				Byte[] temparray = new Byte[arrLen];
				
				temparray = buffer.toArray(temparray);
					
				for (int i=0;i<arrLen;i++) {
					retval[i]=temparray[i].byteValue();
				}
				
				buffer.removeAllElements();
				
				return retval;
			}
			else 
				return null;
		}
		
	}
	
	public void close2() throws CustomException {};
	
	public int available() {
		return 0;
	}
	
	public int getStatus() throws CustomException {return 0;};
	
	public int getLastError() throws CustomException {return 0;}

}
