/*
 * Runs request/response commands over a KDCConnection. It writes the command bytes, then blocks
 * the caller on a lock condition until handleReceivedKDCData sees a terminator byte at the end of
 * a received chunk, or until the wait times out. Incoming bytes collect in rxBuffer; on a
 * terminator they are copied into resultBuffer and the waiter is signalled, and execCommand wraps
 * them in a KDCCommandResult. Received bytes are checked for terminators only while agentState is
 * COMMAND_STATE. Before a command, wakeupKDC may send "W" bytes until the device answers.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class KDCConnectionDownloadAgent implements KDCConnectionAgent {
    private static final String TAG = "KDCDownloadAgent";

    /**
     * Outcome of the current exchange; NONE means no terminator has arrived since COMMAND_STATE
     * was last entered from idle.
     */
    private enum CommandResponse {
        NONE, SUCCESS, FAIL
    }

    private enum States {
        IDLE_STATE,
        COMMAND_STATE
    }

    /** Constant **/
    private static final byte COMMAND_ERROR = 0x4F; // 'O'
    /**
     * Each of the five bytes ends a reply only when it is the last byte of a received chunk;
     * ACK_SUCCESSFUL_BYTE and COMMAND_SUCCESS count as success, the other three as failure.
     */
    private static final byte COMMAND_FAIL = 0x43; // 'C'
    private static final byte COMMAND_SUCCESS = 0x58; // 'X'
    private static final byte ACK_SUCCESSFUL_BYTE = 0x40;// '@'
    private static final byte ACK_FAILED_BYTE = 0x21; // '!'

    private static final int RECEIVING_BUFFER_SIZE = 10240;

    /** Member Variable **/
    private final KDCBuffer rxBuffer = new KDCBuffer(RECEIVING_BUFFER_SIZE);
    private WeakReference<KDCConnectionAgentListener> wrListener;

    private WeakReference<Context> wrContext;
    private KDCConnection connection;

    private KDCSyncOptions syncOptions;
    private KDCDeviceInfo deviceInfo;

    /**
     * Reply bytes handed from the receive path to execCommand, terminator included; null when no
     * reply was captured. It is read and written only under resultBufferLock.
     */
    private byte[] resultBuffer;
    private final Object resultBufferLock = new Object();

    /**
     * Member variables for command
     **/
    private States agentState = States.IDLE_STATE;
    private CommandResponse commandResponse = CommandResponse.NONE;

    /**
     * The writer holds this from before the write until await releases it, so sendSignal, which
     * needs the same lock, cannot signal before the writer is waiting.
     */
    private final ReentrantLock cmdLock = new ReentrantLock();

    private final Condition cmdCond = cmdLock.newCondition();

    KDCConnectionDownloadAgent(Context context) {
        wrContext = new WeakReference<>(context);
    }

    @Override
    public KDCCommandResult execCommand(KDCCommand cmd) {
        // POS devices get 10000 ms and others 3000 ms; a command wait time of 0 selects this
        // default, and -1 is passed on to writeCommandToDevice, which then waits with no limit.
        long defaultWaitTime = ((deviceInfo != null) && deviceInfo.IsPOS()) ? 10000 : 3000;
        long waitTime = (cmd.getWaitTime() != 0) ? cmd.getWaitTime() : defaultWaitTime;
        int delayTime = cmd.getDelayTime();
        boolean wakeupFlag = true;

        // A failed wakeup skips the write below, so the command is never sent.
        if (cmd.isWakeupNeeded() && !wakeupKDC()) {
            wakeupFlag = false;
        }

        // This runs after the wakeup so that a wakeup reply captured by the receive path is not
        // returned as this command's result.
        synchronized (resultBufferLock) {
            resultBuffer = null;
        }

        // Leaving IDLE_STATE also resets commandResponse to NONE; if the agent is already in
        // COMMAND_STATE, the previous response is kept.
        changeAgentState(States.COMMAND_STATE);

        if (wakeupFlag) {
            try {

                writeCommandToDevice(cmd.getCommandBytes(), waitTime, delayTime);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();

                Thread.currentThread().interrupt();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "========== Wakeup kdc failed ============");
        }

        KDCCommandResult result = new KDCCommandResult(cmd);

        // True only when a reply ended in ACK_SUCCESSFUL_BYTE or COMMAND_SUCCESS; a timeout, a
        // failed write or a failure terminator gives false.
        result.setStatus(commandResponse == CommandResponse.SUCCESS);

        synchronized (resultBufferLock) {
            result.setRawResult(resultBuffer);
            resultBuffer = null;
        }

        // Still being in COMMAND_STATE means no terminator arrived, so partial bytes are dropped
        // before going idle; otherwise the receive path has already cleared rxBuffer.
        if (agentState == States.COMMAND_STATE) {
            rxBuffer.clear();
            changeAgentState(States.IDLE_STATE);
        }

        return result;
    }


    @Override
    public void execCommandNoWait(KDCCommand cmd) {
        byte[] command = cmd.getCommandBytes();

        // The buffer is cleared after the wakeup so its reply does not mix with the bytes that
        // answer this command; agentState is left as it is, so no terminator is awaited.
        if (cmd.isWakeupNeeded()) {
            wakeupKDC();
            rxBuffer.clear();
        }

        if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
            for (int i = 0; i < command.length; i++) {
				Log.d(TAG, String.format(Locale.US,"execCommandNoWait : [%d][%d:%x]", i, command[i], command[i]));
            }
        }

        try {
            // Unlike execCommand, this takes no lock and does not wait; the write is skipped
            // silently when disconnected.
            if(checkConnected()){
                connection.writeCommand(command, cmd.getDelayTime());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();

            Thread.currentThread().interrupt();

        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }

    /**
     * Neither this method nor the two KPOS methods below talk to the device; each returns a result
     * built only from the command.
     */
    @Override
    public KDCCommandResult execCommandWoTerminator(KDCCommand cmd) {

        return new KDCCommandResult(cmd);
    }

    @Override
    public KPOSCommandResult execCommand(KPOSCommand cmd) {
        return new KPOSCommandResult(cmd);
    }

    @Override
    public KPOSCommandResult execDownloadCommand(KPOSCommand cmd) {
        return new KPOSCommandResult(cmd);
    }

    @Override
    public void setContext(Context context) {
        wrContext = new WeakReference<>(context);
    }

    @Override
    public void sendSignal() {

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdLock cnt:" + cmdLock.getHoldCount());

        cmdLock.lock();
        try {
            // This wakes whichever of execCommand or wakeupKDC is waiting on cmdCond; if nothing
            // is waiting, the signal has no effect.
            cmdCond.signalAll();
        } finally {
            cmdLock.unlock();
        }
    }

    @Override
    public void handleReceivedKDCData(byte[] data, int length) {

        for (int i = 0; length > i; i++) {
            byte dataByte = data[i];

            rxBuffer.put(dataByte);

            if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_READER_READ)) {
				Log.d(TAG, String.format("Received: ["+ agentState  + "][%d][%d:0x%x]",
								rxBuffer.size(),
                        dataByte,
                        dataByte));
            }

            switch (agentState) {
                case COMMAND_STATE:
                    // For example, a chunk ending in 0x58 completes the reply, while the same byte
                    // followed by more bytes in the chunk is kept as payload.
                    if (((dataByte == ACK_FAILED_BYTE || dataByte == ACK_SUCCESSFUL_BYTE || dataByte == COMMAND_FAIL || dataByte == COMMAND_ERROR || dataByte == COMMAND_SUCCESS) && (length == i + 1))) {

                        // Going idle first means later chunks are not treated as part of this
                        // reply until the next command re-enters COMMAND_STATE.
                        changeAgentState(States.IDLE_STATE);

                        changeCommandResponse((dataByte == ACK_SUCCESSFUL_BYTE || dataByte == COMMAND_SUCCESS) ? CommandResponse.SUCCESS : CommandResponse.FAIL);

						synchronized (resultBufferLock) {
	
							byte[] result = null;
							if (rxBuffer.size() > 0) {

								result = rxBuffer.get(0, rxBuffer.size());
							}
	
							resultBuffer = result;
                        }

                        rxBuffer.clear();
                        sendSignal();
                    }
                    break;
                case IDLE_STATE:
                    break;
            }
        }
    }

    @Override
    public void handleReceivedPOSData(byte[] data, int length) {

    }

    @Override
    public void setAgentListener(KDCConnectionAgentListener listener) {
        wrListener = new WeakReference<>(listener);
    }

    @Override
    public void setConnection(KDCConnection connection) {
        this.connection = connection;
    }

    @Override
    public void initialize(KDCDeviceInfo deviceInfo, KDCSyncOptions syncOptions) {
        this.deviceInfo = deviceInfo;
        this.syncOptions = syncOptions;
    }

    @Override
    public void dispose() {
        // After this, checkConnected returns false and wakeupKDC returns false, so writes and
        // wakeups are skipped until setConnection is called again.
        connection = null;
    }

    @Override
    public boolean isBusy() {
        // True from the start of a command or wakeup until a terminator arrives or the command or
        // wakeup returns to idle.
        return (agentState != States.IDLE_STATE);
    }

    @Override
    public void clearBuffer() {
        rxBuffer.clear();
    }

    private boolean checkConnected() {
        return (connection != null && connection.isConnected());
    }

    /**
     * Only a real change has effects: entering COMMAND_STATE from IDLE_STATE resets
     * commandResponse to NONE so that a stale outcome is not read as the new one.
     */
    private void changeAgentState(States state) {
        if (state != agentState) {
            agentState = state;
            if (state == States.COMMAND_STATE) {
                changeCommandResponse(CommandResponse.NONE);
            }
        }
    }

    private void changeCommandResponse(CommandResponse response) {
        commandResponse = response;
    }

    private void writeCommandToDevice(byte[] command, long waitTime, long delayTime) throws IOException, InterruptedException, RemoteException {
        // When command is null or the link is down, this does nothing and commandResponse is left
        // as it was.
        if (command != null && checkConnected()) {

            // clear rx buffer before send command
			if ((deviceInfo == null) || !deviceInfo.IsPOS()){
				rxBuffer.clear();
			}

            if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
				for (int i = 0; i < command.length; i++) {
					Log.d(TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]));
                }
            }

            // stays false on write failure, timeout or an exception before the wait completes
            boolean waitRet = false;
            cmdLock.lock();
            try {
                // The state changes inside the lock and before writing, so a reply that arrives
                // during the write is already checked for terminators.
                changeAgentState(States.COMMAND_STATE);
                if (connection.writeCommand(command, delayTime)) {
                    if (waitTime == -1) {
                        cmdCond.await();
                        waitRet = true;
                    } else {
                        long beforeMs = System.currentTimeMillis();
                        waitRet = cmdCond.await(waitTime, TimeUnit.MILLISECONDS);
                        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + waitRet + " " + (System.currentTimeMillis() - beforeMs) + "ms");
                    }
                }
            } finally {
                // A timeout or a failed write marks FAIL even when no byte came back, so
                // execCommand reports false.
                if (!waitRet) {
                    changeCommandResponse(CommandResponse.FAIL);
                }
                cmdLock.unlock();
            }

            if (commandResponse != CommandResponse.SUCCESS) {
                Log.w(TAG, "========== Command failed ============");
            }
        }
    }

    private boolean wakeupKDC() {

        if (connection == null) {
            return false;
        }

        // Not needed
        if (!connection.isWakeupNeeded()) {
            return true;
        }

        rxBuffer.clear();

        changeAgentState(States.COMMAND_STATE);

        // Up to six rounds, each sending a "W" byte and waiting 500 ms, ending early on a success
        // reply or a lost connection; that is at most about 3000 ms of waiting in the main rounds.
        int retry = 6;
        boolean ret = false;

        int wakeupSent = 0;
        boolean waitRet = true;
        cmdLock.lock();
        try {
            do {

                if (checkConnected()) {
                    LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "WakeupKDC");

                    if (connection.writeCommand("W".getBytes(), 10)) {
                        // Only successful writes are counted, because a late device may send one
                        // reply for each W byte it received.
                        wakeupSent++;
                    }

                    long beforeMs = System.currentTimeMillis();
                    waitRet = cmdCond.await(500, TimeUnit.MILLISECONDS);
                    LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + waitRet + " " + (System.currentTimeMillis() - beforeMs) + "ms");
                }

                // 최초 wakeup send 와 wakeup 응답 처리 사이에 불필요하게 중첩되어 wakeup 이 날라가지 않도록 이 구문을 사용한다.
                if (commandResponse == CommandResponse.SUCCESS) {
                    // For example, with wakeupSent at 3 this waits up to twice more, each time
                    // re-entering COMMAND_STATE so the next reply sets commandResponse afresh; it
                    // stops early once a wait ends with NONE.
                    while (wakeupSent > 1 && checkConnected()) {
                        wakeupSent--;
                        changeAgentState(States.COMMAND_STATE);
                        long beforeMs = System.currentTimeMillis();
                        waitRet = cmdCond.await(500, TimeUnit.MILLISECONDS);
                        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + waitRet + " " + (System.currentTimeMillis() - beforeMs) + "ms");

                        if (commandResponse == CommandResponse.NONE) {
                            break;
                        }
                    }

                    ret = true;
                } else if (commandResponse == CommandResponse.FAIL) {
                    changeAgentState(States.COMMAND_STATE);
                }

                retry--;
            } while (checkConnected() && (retry > 0) && !ret);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();

            Thread.currentThread().interrupt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            cmdLock.unlock();
        }

        // Returning to idle here lets execCommand's following changeAgentState(COMMAND_STATE)
        // reset commandResponse to NONE.
        changeAgentState(States.IDLE_STATE);

        return ret;
    }
}
