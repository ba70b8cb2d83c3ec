/*
 * Passes each connection call through to a remote IEzVSPService over binder and registers a
 * callback that receives its events. State events are reposted to one HandlerThread and data
 * events to another. A data event blocks the binder thread on a lock and condition until the data
 * thread has delivered the buffer. setService(null, ...) and release clear pending work and signal
 * the condition, so a blocked binder thread wakes. Remote failures are logged and turned into
 * false or null, except in writeCommand, which rethrows them.
 */
package pelvatia.kdc.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class KDCServiceConnection implements KDCConnection {
    private final static String TAG = "KDCServiceConn";
    private final static String VSP_STATE_THREAD_NAME = "VspStateThread";
    private final static String VSP_NOTIFY_THREAD_NAME = "VspNotifyThread";

    private HandlerThread _connHandlerThread;
    private HandlerThread _dataHandlerThread;
    private Handler _connHandler;
    private Handler _dataHandler;

    private KDCConnectionObserver.ConnectionStateListenerEx _stateListenerEx;
    private KDCConnectionObserver.HandleDataListener _dataListener;

    /**
     * Both flags are read on the handler threads when an event runs, so turning one off also drops
     * events that are already queued.
     */
    private boolean _isConnectionListenerEnabled = true;
    private boolean _isDataListenerEnabled = true;

    private IEzVSPService _service;
    private IEzVSPCallback _callback;

    /**
     * _lock pairs a binder thread waiting in onHandleReceivedData with the data-thread task that
     * signals _handledCond once the buffer is handled.
     */
    private final ReentrantLock _lock = new ReentrantLock();
    private final Condition _handledCond = _lock.newCondition();

    /**
     * The old callback is unregistered only while its binder is still alive.
     */
    public void setService(String _deviceName, IBinder service){
        if (_service != null){
            if (_service.asBinder().isBinderAlive()){
                try {
                    _service.unregisterCallback(_callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (service != null){
            _service = IEzVSPService.Stub.asInterface(service);
            try {
                // _deviceName is passed only to registerCallback and is not stored by this class.
                _service.registerCallback(_deviceName, _callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else{
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_SERVICE, TAG, "setService with null");
            _service = null;

            // Dropping queued state posts means no state changes are reported after the service is
            // cleared.
            if (_connHandler != null){
                _connHandler.removeCallbacksAndMessages(null);
            }

            // Removing queued data tasks under the lock and then signalling wakes a binder thread
            // whose delivery task was just removed and would otherwise never signal.
            try{
                _lock.lock();
                if (_dataHandler != null){
                    _dataHandler.removeCallbacksAndMessages(null);
                }
                _handledCond.signalAll();
            }
            finally {
                _lock.unlock();
            }
        }
    }

    public KDCDevice getDevice(){
        if (_service != null){
            try {
                return _service.getDevice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void start(){
        if (_service != null){
            try {
                _service.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> serialPortNames){
        return false;
    }

    public void stopScan(){}

    public boolean connect(KDCDevice scannedDevice){
        if (_service != null){
            try {
                return _service.connect(scannedDevice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void stop(boolean immidiedDisconnect){
        if (_service != null){
            try {
                _service.stop(immidiedDisconnect);
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected(){
        if (_service != null){
            try {
                return _service.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isWakeupNeeded(){
        // Returns true whatever the service state.
        return true;
    }

    public boolean isSecureSocket(){
        if (_service != null){
            try {
                return _service.isSecureSocket();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void enableSecureSocket(boolean enableSecureSocket){
        if (_service != null){
            try {
                _service.enableSecureSocket(enableSecureSocket);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other remote calls, a RemoteException propagates to the caller. With no service,
     * the method returns false without sending anything.
     */
    public boolean writeCommand(byte commands[], long waitMillis) throws RemoteException {
        boolean bRet = false;

        if (_service != null){
            try {
                bRet = _service.writeCommand(commands, waitMillis);
            } catch (RemoteException e) {
                throw e;
            }
        }

        return bRet;
    }

    public void enableConnectionStateListener(boolean enable){
        _isConnectionListenerEnabled = enable;
    }

    public void enableHandleDataListener(boolean enable){
        _isDataListenerEnabled = enable;
    }

    public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo){
        if (_service != null){
            try {
                _service.setCachedKDCDeviceInfo(deviceInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public KDCDeviceInfo getCachedKDCDeviceInfo(){
        if (_service != null){
            try {
                return _service.getCachedKDCDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void release(){
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_SERVICE, TAG, "release");
        // Passing null unregisters the callback and wakes any binder thread blocked on a data
        // delivery.
        setService(null, null);
        _dataListener = null;

        if (_connHandler != null){
            _connHandler.removeCallbacksAndMessages(null);
        }

        // quit stops the looper, so later posts to _connHandler return false and are not run.
        if (_connHandlerThread != null && _connHandlerThread.isAlive()){
            _connHandlerThread.interrupt();
            _connHandlerThread.quit();
        }

        // The data side is torn down under the lock, so no delivery task can run while its queue
        // is cleared and waiters are signalled.
        _lock.lock();
        try {
            if (_dataHandler != null) {
                _dataHandler.removeCallbacksAndMessages(null);
            }

            if (_dataHandlerThread != null && _dataHandlerThread.isAlive()){
                _dataHandlerThread.interrupt();
                _dataHandlerThread.quit();
            }

            _handledCond.signalAll();
        }
        finally {
            _lock.unlock();
        }
    }

    KDCServiceConnection(KDCConnectionObserver.ConnectionStateListenerEx stateListenerEx,
                         KDCConnectionObserver.HandleDataListener dataListener,
                         boolean supportAdvance){
        _stateListenerEx = stateListenerEx;
        _dataListener = dataListener;

        // With separate threads, a slow data listener does not delay connection-state events, or
        // the other way round.
        _connHandlerThread = new HandlerThread(VSP_STATE_THREAD_NAME);
        _dataHandlerThread = new HandlerThread(VSP_NOTIFY_THREAD_NAME);

        _connHandlerThread.start();
        _dataHandlerThread.start();

        _connHandler = new Handler(_connHandlerThread.getLooper());
        _dataHandler = new Handler(_dataHandlerThread.getLooper());

        _callback = new IEzVSPCallback.Stub() {

            @Override
            public void onConnectionChangedEx(final KDCDevice device, final int connectionState) throws RemoteException {
                // Posting lets the binder thread return at once, and the single looper keeps state
                // events in arrival order.
                _connHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_stateListenerEx != null && _isConnectionListenerEnabled){
                            _stateListenerEx.onConnectionChangedEx(device, connectionState);
                        }
                    }
                });
            }

            @Override
            public void onHandleReceivedData(final byte[] buffer, final int length) throws RemoteException {
                // Per-byte logging reads buffer[0] through buffer[length - 1], so length must not
                // exceed the buffer size.
                if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_SERVICE)){
                    for (int i = 0; i < length; i++){
                        Log.d(TAG, String.format(Locale.US, "onHandleReceivedData : [%d][%d:0x%x]", i, buffer[i], buffer[i]));
                    }
                }

                // Block the binder thread until the data handler has delivered the buffer.
                _lock.lock();
                try{
                    // The binder thread holds _lock while posting. The task cannot take it until
                    // await releases it, so the signal cannot fire before the wait starts.
                    boolean bRet= _dataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _lock.lock();
                            try{
                                if (_dataListener != null && _isDataListenerEnabled){
                                    _dataListener.onHandleReceivedData(buffer, length);
                                }

                                // The condition is signalled even when the listener is null or
                                // disabled, so the waiting binder thread is always released.
                                _handledCond.signalAll();
                            }
                            finally {
                                _lock.unlock();
                            }
                        }
                    });

                    // post returns false when the data looper is quitting; then nothing will
                    // signal, so the thread skips the wait.
                    if (bRet){
                        _handledCond.await();
                    }
                } catch (InterruptedException e) {
                    // If interrupted while waiting, the thread logs the interruption and returns
                    // without waiting for the buffer to be delivered.
                    e.printStackTrace();
                }
                finally {
                    _lock.unlock();
                }
            }
        };
    }
}
