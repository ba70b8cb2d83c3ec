/*
 * Connects the SDK to a supported USB scanner through a CDC serial driver and keeps a background
 * read loop running. connect checks the device type and vendor/product IDs, records state code 2
 * and opens and flushes the driver. It then starts a ReadThread, which sets the state to connected
 * and posts each received chunk to the data listener on its own handler thread. Writes go through
 * writeCommand under the write lock, either whole or one byte at a time with a pause. State
 * changes are made under this object's monitor and passed to the state listener on an executor
 * thread, while stop, release and read failures close the driver and end the loop.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pelvatia.kdc.sdk.KDCConnectionObserver.ConnectionStateListenerEx;
import pelvatia.kdc.sdk.KDCConnectionObserver.ErrorListener;
import pelvatia.kdc.sdk.KDCConnectionObserver.HandleDataListener;
import pelvatia.kdc.sdk.KDCConnectionObserver.ScanListener;
import pelvatia.kdc.sdk.KDCConstants.DebugCategory;

/**
 * USB implementation of KDCConnection.
 */
class KDCUsbConnection implements KDCConnection {

    private static final String TAG = "KDCUsbConn";

    private static final String USB_READ_THREAD_NAME = "UsbReadThread";
    private static final String USB_NOTIFY_THREAD_NAME = "UsbNotifyThread";
    private static final String USB_STATE_THREAD_NAME = "UsbStateThread";

    /**
     * Timeouts in milliseconds for each driver read poll and write call; the read timeout also
     * limits how long the loop takes to notice an interrupt.
     */
    private static final int READ_WAIT_TIME = 300;
    private static final int WRITE_WAIT_TIME = 200;

    private static final int KDC_DEVICE_VENDOR_ID = 7232;
    private static final int KDC_DEVICE_PRODUCT_ID = 1081;

    /**
     * Maps a vendor ID to the product IDs accepted for it; it holds one vendor with one product.
     */
    private static final Map<Integer,int[]> supportedDevices = new LinkedHashMap<Integer,int[]>();
    static {
        supportedDevices.put(KDC_DEVICE_VENDOR_ID, new int[] {KDC_DEVICE_PRODUCT_ID});
    }

    /**
     * Check whether supported device or not.
     *
     * @param device the device
     * @return true, if KDCSDK supports
     */
    static boolean isSupportedDevice(UsbDevice device) {
        // True only when the vendor is a key and the product ID appears in its array; a null
        // device or an unknown vendor gives false.
        if (device != null) {
            if (supportedDevices.containsKey(device.getVendorId())) {
                for (int productId : supportedDevices.get(device.getVendorId())) {
                    if (device.getProductId() == productId)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Check KDC device
     *
     * @param device the device
     * @return true, if KDCSDK supports
     */
    static boolean isKDCDevice(UsbDevice device) {
        // The same test as isSupportedDevice, but against the single fixed ID pair and not the
        // map.
        return device != null
                && device.getVendorId() == KDC_DEVICE_VENDOR_ID
                && device.getProductId() == KDC_DEVICE_PRODUCT_ID;
    }


    /**
     * Held weakly so this connection does not keep the Context alive.
     */
    private WeakReference<Context> wrContext;

    /**
     * Last state passed to setState; it is read and written only under this object's monitor.
     */
    private int mState;
    private ConnectionStateListenerEx stateListenerEx;
    private HandleDataListener dataListener;
    private ErrorListener errorListener;

    /**
     * The write lock serialises writeCommand callers, so bytes of concurrent commands do not
     * interleave within one driver write.
     */
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Volatile so the read loop's condition sees updates that setState makes on other threads.
     */
    private volatile boolean mIsConnected;
    /**
     * Set by stop so that a following ConnectionLost reports NONE instead of LOST; each
     * ConnectionLost clears it.
     */
    private volatile boolean isDisconnectByUser;

    /**
     * Runs state listener callbacks off the thread that changed the state.
     */
    private final ThreadPoolExecutor stateNotifyExecutor = KDCUtils.newNotifyExecutor(USB_STATE_THREAD_NAME);

    /**
     * Checked when each queued callback runs, not when it is queued.
     */
    private boolean isConnectionListenerEnabled = true;

    private KDCDevice<UsbDevice> connectedDevice;
    private KDCUsbSerialDriver usbSerialDriver;

    private ReadThread usbReadThread;

    /**
     * Constructor
     *
     * @param context               the context
     * @param stateListenerEx       the state listener ex
     * @param dataListener          the data listener
     * @param errorListener         the error listener
     */
    KDCUsbConnection(final Context context,
                     ConnectionStateListenerEx stateListenerEx,
                     HandleDataListener dataListener,
                     ErrorListener errorListener) {

        this.wrContext = new WeakReference<>(context);

        // One driver is created here and reused for every connect; release nulls it.
        this.usbSerialDriver = new KDCUsbCdcSerialDriver(context);

        this.stateListenerEx = stateListenerEx;
        this.dataListener = dataListener;
        this.errorListener = errorListener;
    }

    /**
     * Scanning and the other hooks down to getCachedKDCDeviceInfo do nothing for USB beyond
     * returning false or null.
     */
    @Override
    public boolean startScan(ScanListener scanListener, List<String> list) {
        return false;
    }

    @Override
    public void stopScan() {

    }

    @Override
    public void enableConnectionStateListener(boolean isEnabled) {

    }

    @Override
    public void enableHandleDataListener(boolean isEnabled) {

    }

    @Override
    public void enableSecureSocket(boolean isEnable) {
    }

    @Override
    public boolean isSecureSocket() {
        return false;
    }

    @Override
    public void setService(String hostname, IBinder service) {
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo info) {
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return null;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        // Updates mIsConnected for the listed codes (other codes leave it unchanged), stores the
        // state and queues a listener callback.
        LogUtils.LOGD(DebugCategory.KDC_USB, TAG, "setState() " + mState + " -> " + state);
        switch (state) {
            case KDCConstants.CONNECTION_STATE_NONE:
                mIsConnected = false;
                break;
            case KDCConstants.CONNECTION_STATE_CONNECTED:
                mIsConnected = true;
                break;
            case KDCConstants.CONNECTION_STATE_LOST:
            case KDCConstants.CONNECTION_STATE_FAILED:
                mIsConnected = false;
                break;
        }

        mState = state;

        // Notify the state listener on a separate thread
        final KDCDevice<UsbDevice> device = connectedDevice;
        stateNotifyExecutor.execute(new Runnable() {
            public void run() {
                if (stateListenerEx != null && isConnectionListenerEnabled)
                    stateListenerEx.onConnectionChangedEx(device, state);
            }
        });
    }

    /**
     * Return the current connection state.
     *
     * @return int
     */
    private synchronized int getConnectionState() {
        return mState;
    }

    /**
     * Indicate that the connection attempt failed and notify the listener.
     */
    private void ConnectionFailed() {
        // Closes the driver before reporting FAILED, so a partly opened device is released.
        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setState(KDCConstants.CONNECTION_STATE_FAILED);
    }

    /**
     * Indicate that the connection was lost and notify the listener.
     */
    private void ConnectionLost() {
        // Reports NONE after a user-requested stop and LOST otherwise, then resets the flag so a
        // later loss counts as unexpected.
        if (isDisconnectByUser) {
            setState(KDCConstants.CONNECTION_STATE_NONE);
        }
        else {
            setState(KDCConstants.CONNECTION_STATE_LOST);
        }

        isDisconnectByUser = false;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean connect(KDCDevice device) {
        // Only a device whose type is "USB" and whose UsbDevice is on the supported list is tried;
        // anything else returns false and leaves the state unchanged.
        if (device != null && device.GetType().equals("USB")) {
            UsbDevice usbDevice = (UsbDevice) device.GetDevice();
            //## Only supported device connect
            if (usbDevice != null && KDCUsbConnection.isSupportedDevice(usbDevice)) {
                this.connectedDevice = device;
                // The device is stored first so the state callback for code 2 reports it.
                setState(2);
                try
                {
                    // Any earlier read thread is interrupted and cancelled before the driver is
                    // reopened; its cancel closes the driver and may report a loss.
                    cancelReadThread();

                    boolean result = usbSerialDriver.open(usbDevice);
                    if (result) {
                        // Flushing drops stale input before the read thread starts; CONNECTED is
                        // set from inside that thread.
                        usbSerialDriver.flush();

                        startReadThread();
                    } else {
                        ConnectionFailed();
                    }

                    return result;
                } catch (IOException e) {
                    e.printStackTrace();

                    // An IOException from open or flush closes the driver, reports FAILED and
                    // falls through to return false.
                    ConnectionFailed();
                }
            }
        }

        return false;
    }

    private synchronized void startReadThread() {
        LogUtils.LOGD(DebugCategory.KDC_USB, TAG, "connected");
        usbReadThread = new ReadThread(usbSerialDriver);
        usbReadThread.start();
    }

    private synchronized void cancelReadThread() {
        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();

            usbReadThread.cancel();
        }

        usbReadThread = null;
    }

    /**
     * The user flag is stored before the read thread is cancelled, because cancel may call
     * ConnectionLost, which reads it to choose NONE or LOST. The driver is closed again
     * afterwards, which close allows.
     */
    @Override
    public void stop(boolean isDisconnectByUser) {
        this.isDisconnectByUser = isDisconnectByUser;

        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();

            usbReadThread.cancel();
        }
        usbReadThread = null;

        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connectedDevice = null;
    }

    @Override
    public boolean isConnected() {
        // True from the read thread's CONNECTED update until a NONE, LOST or FAILED state is set.
        return mIsConnected;
    }

    @Override
    public boolean isWakeupNeeded() {
        return false;
    }

    /**
     * Used to write data to the output stream
     *
     * @param buffer The bytes to write
     * @param delay  delay in milliseconds after each byte; 0 or less writes all bytes at once
     */
    @Override
    public boolean writeCommand(byte[] buffer, long delay) throws IOException, InterruptedException {
        int offset;
        int writeNumBytes;
        boolean isWriteSuccess;

        // With a positive delay, each byte is sent in its own driver write, with the write lock
        // held for one byte at a time and a sleep of delay ms after each. The result turns true
        // once a byte is written, and a failed byte write throws IOException instead.
        if (delay > 0) {
            byte[] sbyte = new byte[1];
            offset = 0;
            isWriteSuccess = false;

            while ((offset < buffer.length)) {
                try {
                    mReadWriteLock.writeLock().lock();
                    sbyte[0] = buffer[offset];
                    if (LogUtils.isDebugCategoryExplicitEnabled(DebugCategory.KDC_USB_WRITE))
                        Log.d(TAG, String.format(Locale.US, "Write: [%d][%d:0x%x]", offset, buffer[offset], buffer[offset]));

                    writeNumBytes = usbSerialDriver.write(sbyte, WRITE_WAIT_TIME);
                    if (writeNumBytes > 0) {
                        isWriteSuccess = true;
                    }
                    Thread.sleep(delay);
                    // Advances by the count the driver returned, which is 1 for a one-byte array.
                    offset += writeNumBytes;
                } catch (IOException e) {
                    throw e;
                } catch (InterruptedException e) {
                    throw e;
                } finally {
                    mReadWriteLock.writeLock().unlock();
                }
            }
        } else {
            int offsetxMisc = 0;

            if (LogUtils.isDebugCategoryExplicitEnabled(DebugCategory.KDC_USB_WRITE)) {
                for (offsetxMisc = 0; offsetxMisc < buffer.length; offsetxMisc++)
                    Log.d(TAG, String.format(Locale.US, "write: [%d][%d:0x%x]", offsetxMisc, buffer[offsetxMisc], buffer[offsetxMisc]));
            }

            // The whole buffer goes in one driver write, which splits it into chunks itself; a
            // failed chunk throws IOException and does not return false.
            try {
                mReadWriteLock.writeLock().lock();

                writeNumBytes = usbSerialDriver.write(buffer, WRITE_WAIT_TIME);
                if (writeNumBytes > 0) {
                    isWriteSuccess = true;
                } else {
                    isWriteSuccess = false;
                }
            } finally {
                mReadWriteLock.writeLock().unlock();
            }
        }

        return isWriteSuccess;
    }

    /**
     * Reads incoming data from the USB device and forwards it to the data
     * listener until the connection is lost or the thread is cancelled.
     */
    private class ReadThread extends Thread {
        /**
         * Reused for every read; the driver further caps each read at its own readBuffer length.
         */
        private final byte[] buffer = new byte[2048];

        private final KDCUsbSerialDriver usbSerialDriver;

        private int numBytes;

        /**
         * Each ReadThread starts its own HandlerThread, so slow listener callbacks do not delay
         * the next read.
         */
        private HandlerThread     mUsbNotifyThread;
        private Handler           mUsbNotifyHandler;

        ReadThread(KDCUsbSerialDriver usbSerialDriver) {
            super();

            setName(USB_READ_THREAD_NAME);
            this.usbSerialDriver = usbSerialDriver;

            mUsbNotifyThread = new HandlerThread(USB_NOTIFY_THREAD_NAME);
            mUsbNotifyThread.start();
            mUsbNotifyHandler = new Handler(mUsbNotifyThread.getLooper());
        }

        public void run() {
            LogUtils.LOGD(DebugCategory.KDC_USB, TAG, "BEGIN " + USB_READ_THREAD_NAME);

            // Sets CONNECTED on this thread, so isConnected is already true when the loop
            // condition is first checked.
            setState(KDCConstants.CONNECTION_STATE_CONNECTED);
            // The loop ends when mIsConnected turns false, the thread is interrupted or a read
            // throws; a timed-out read returns 0 and the loop simply continues.
            while (isConnected() && !isInterrupted()) {
                try {
                    numBytes = usbSerialDriver.read(buffer, READ_WAIT_TIME);

                    if (LogUtils.isDebugCategoryExplicitEnabled(DebugCategory.KDC_USB_READ)) {
                        for (int i=0;i < numBytes;i++)
                            Log.d(TAG, String.format(Locale.US, "read: [%d][%d:0x%x]", i, buffer[i], buffer[i]));
                    }
                    
                    if (numBytes > 0) {
                        // Send the obtained bytes to the data listener
                        final byte[] data = new byte[numBytes];
                        System.arraycopy(buffer, 0, data, 0, numBytes);

                        if (mUsbNotifyThread != null && mUsbNotifyThread.isAlive()) {
                            mUsbNotifyHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataListener != null)
                                        dataListener.onHandleReceivedData(data, data.length);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // cancel closes the driver and reports the loss if the state is still
                    // connected.
                    cancel();  //## Move to disconnect state
                    break;
                }
                catch (Exception e)
                {
                    cancel();
                    e.printStackTrace();
                    break;
                }
            }

            // Drops pending callbacks and quits the notify looper so its thread ends along with
            // this one.
            if (mUsbNotifyHandler != null) {
                mUsbNotifyHandler.removeCallbacksAndMessages(null);
            }
            if (mUsbNotifyThread != null) {
                mUsbNotifyThread.interrupt();
                mUsbNotifyThread.quit();
            }

            LogUtils.LOGD(DebugCategory.KDC_USB, TAG, "END " + USB_READ_THREAD_NAME);
        }

        /**
         * Called from the loop and, through connect, stop and release, from other threads. It
         * locks the outer object so the mIsConnected check and ConnectionLost's state change
         * happen together; setState locks the same monitor, which is reentrant.
         */
        void cancel() {
            try {
                if (usbSerialDriver != null)
                    usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            synchronized (KDCUsbConnection.this) {
                if (mIsConnected) {
                    ConnectionLost();
                }
            }
        }
    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    @Override
    public void release() {
        // The data listener is cleared first, so callbacks still queued see null and skip
        // delivery. Teardown then matches stop, except the user flag is left as it was and the
        // driver is nulled.
        dataListener = null;

        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();

            usbReadThread.cancel();
        }
        usbReadThread = null;

        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        usbSerialDriver = null;

        connectedDevice = null;
    }

}
