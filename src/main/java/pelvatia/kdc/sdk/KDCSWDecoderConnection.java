/*
 * Acts as a connection for a software decoder that has no transport of its own: connect and stop
 * only set a connected flag, store or clear the device, and notify the state listener. Those
 * updates run as tasks on one single-thread executor, so the listener hears them in call order and
 * off the caller's thread. Most other members are empty or return fixed values. release shuts the
 * executor down, so connect and stop must be called before it, because a shut-down executor
 * rejects new tasks.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class KDCSWDecoderConnection implements KDCConnection {
    private WeakReference<Context> wrContext;
    private KDCConnectionObserver.ConnectionStateListenerEx stateListenerEx;
    private KDCConnectionObserver.HandleDataListener dataListener;
    private KDCConnectionObserver.ErrorListener errorListener;
    private ExecutorService stateExecutorService;
    private KDCUsbSerialDriver usbSerialDriver;
    /**
     * How many milliseconds release waits for queued state tasks to finish before it forces the
     * executor to stop.
     */
    private static int EXECUTOR_TERMINATION_WAIT_TIME = 1000;

    private KDCDevice<SoftwareDevice> connectedDevice;
    /**
     * Set and cleared only inside tasks on stateExecutorService, never directly by the calling
     * thread.
     */
    private boolean isConnected;

    public void setService(String serviceName, IBinder binder){

    }

    public void start(){

    }

    public boolean connect(final KDCDevice device){
        // connect returns true at once, but the flag and device change later on the executor
        // thread, so isConnected can still report false just after connect returns.
        stateExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                isConnected = true;
                connectedDevice = device;
                if (stateListenerEx != null){
                    stateListenerEx.onConnectionChangedEx(connectedDevice, KDCConstants.CONNECTION_STATE_CONNECTED);
                }
            }
        });

        return true;
    }

    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> serialPortNames){
        return false;
    }

    public void stopScan(){

    }

    /**
     * immideDisconnet true reports CONNECTION_STATE_NONE; false reports CONNECTION_STATE_LOST.
     */
    public void stop(final boolean immideDisconnet){
        stateExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                isConnected = false;
                if (stateListenerEx != null){
                    stateListenerEx.onConnectionChangedEx(connectedDevice, (!immideDisconnet ? KDCConstants.CONNECTION_STATE_LOST : KDCConstants.CONNECTION_STATE_NONE));
                }

                // The device is cleared only after the listener call, so the listener still
                // receives the device that went away.
                connectedDevice = null;
            }
        });
    }

    public boolean isConnected(){
        return isConnected;
    }

    public void enableSecureSocket(final boolean enable){

    }

    public boolean isSecureSocket(){
        return false;
    }

    public boolean writeCommand(final byte commands[], long waitMillis) throws IOException, InterruptedException, RemoteException {

        return true;
    }

    public KDCDevice getDevice(){
        return connectedDevice;
    }

    public void enableConnectionStateListener(final boolean enable){

    }

    public void enableHandleDataListener(final boolean enable){

    }

    public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo){

    }

    public KDCDeviceInfo getCachedKDCDeviceInfo(){
        return null;
    }

    public void release(){
        // shutdown lets queued connect and stop tasks finish; if they are not done within
        // EXECUTOR_TERMINATION_WAIT_TIME, shutdownNow interrupts them.
        if (!stateExecutorService.isShutdown()){
            stateExecutorService.shutdown();
            try {
                if (!stateExecutorService.awaitTermination(EXECUTOR_TERMINATION_WAIT_TIME, TimeUnit.MILLISECONDS)){
                    stateExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A task still running after a timed-out wait sees a null listener and skips the call,
        // because each task checks stateListenerEx first.
        stateListenerEx = null;
        dataListener = null;
        errorListener = null;
    }

    public boolean isWakeupNeeded(){
        return false;
    }

    KDCSWDecoderConnection(Context context, KDCConnectionObserver.ConnectionStateListenerEx stateListener,
                           KDCConnectionObserver.HandleDataListener dataListener,
                           KDCConnectionObserver.ErrorListener errorListener){
        wrContext = new WeakReference<>(context);

        stateListenerEx = stateListener;
        this.dataListener = dataListener;
        this.errorListener = errorListener;

        // A single worker thread makes state tasks run one at a time, in the order they were
        // submitted.
        stateExecutorService = Executors.newSingleThreadExecutor();
    }
}
