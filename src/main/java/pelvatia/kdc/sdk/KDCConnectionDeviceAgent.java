/*
 * Sends command bytes to a device connection and hands incoming bytes back as command results or
 * as unsolicited data for a listener. A writer locks cmdLock, writes, then waits on cmdCond.
 * Meanwhile handleReceivedKDCData (wedge packets and '@'/'!' acknowledgements) or
 * handleReceivedPOSData (STX-framed CRC16 messages) gathers bytes in rxBuffer. When a reply is
 * complete, the handler sets commandResponse and resultBuffer and calls sendSignal. A three-value
 * state (idle, wedge, command) decides how each received byte is read, and the caller moves back
 * to idle after collecting its result. Completed wedge packets are decoded into KDCData with a
 * text record, using the device info and sync options supplied by initialize.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import pelvatia.kdc.sdk.KDCConstants.AppDataType;
import pelvatia.kdc.sdk.KDCConstants.DataType;
import pelvatia.kdc.sdk.KDCConstants.DebugCategory;
import pelvatia.kdc.sdk.KDCConstants.NFCTag;
import pelvatia.kdc.sdk.KDCConstants.Symbology;
import pelvatia.kdc.sdk.KDCConstants.UHFDataType;

class KDCConnectionDeviceAgent implements KDCConnectionAgent
{
	private static final String TAG = "KDCConnectionAgent";

	/**
	 * Weak references keep the agent from holding the context and listener alive. wrListener is
	 * dereferenced without a null check, so setAgentListener has to run before any received byte
	 * can reach a listener callback.
	 */
	private WeakReference<Context> wrContext;
	private WeakReference<KDCConnectionAgentListener> wrListener;

	private KDCDeviceInfo deviceInfo;
	private KDCSyncOptions syncOptions;

	/**
	 * Header bytes that open an unsolicited data packet in the KDC stream: a plain packet, an NFC
	 * packet or a UHF tag list. handleReceivedKDCData and PacketInfo both switch on these three
	 * values.
	 */
	private static final byte PACKET_DATA_INDICATOR = 0x03;
	private static final byte NFC_PACKET_DATA_INDICATOR = (byte)0xAA;
	private static final byte UHF_PACKET_LIST_INDICATOR = 0x7;
	private static final int PACKET_TIMESTATMP_SIZE = 4;
	private static final int PACKET_HEADER_SIZE = 1;
	private static final int PACKET_LENGTH_SIZE = 3;
	private static final int PACKET_APP_DATA_SIZE = 2;
	private static final int PACKET_BARCODE_TYPE_SIZE = 1;
	private static final int PACKET_CHECKSUM_SIZE = 1;
	/**
	 * Offset of the type byte in a packet with a one-byte length field; identifyKDCDataType picks
	 * between this and TYPE_BYTE_INDEX_2D.
	 */
	private static final int TYPE_BYTE_INDEX_1D = 5;
	private static final int TYPE_BYTE_INDEX_2D = 6;
	private static final int RECEIVING_BUFFER_SIZE = 4195328;
	/**
	 * Shared accumulator for both receive paths. It is cleared whenever a packet, response or
	 * command ends, so index 0 holds the first byte of the frame in progress.
	 */
	private final KDCBuffer rxBuffer = new KDCBuffer(RECEIVING_BUFFER_SIZE);
	/**
	 * IDLE waits for a packet header, WEDGE collects an unsolicited packet, and COMMAND waits for
	 * the reply to a written command. The state decides how handleReceivedKDCData reads each byte.
	 */
	private enum States {
		IDLE_STATE,
		WEDGE_STATE,
		COMMAND_STATE
	}
	private States agentState = States.IDLE_STATE;
	/**
	 * Outcome of the pending command as seen by the receive side. It is reset to NONE on each
	 * entry into COMMAND_STATE and read by the caller once its wait ends.
	 */
	private enum CommandResponse {
		NONE,
		SUCCESS,
		FAIL,
	}

	private CommandResponse commandResponse = CommandResponse.NONE;
	/**
	 * The writer holds cmdLock from before the write until it awaits cmdCond, and sendSignal must
	 * take the same lock, so a reply that arrives quickly cannot signal before the writer is
	 * waiting.
	 */
	private final ReentrantLock cmdLock = new ReentrantLock();
	private final Condition cmdCond = cmdLock.newCondition();
	/** Raw data received for the response of the command. */
	private byte[] resultBuffer;
	/**
	 * Guards resultBuffer, which the receive thread fills and the command caller takes and nulls.
	 */
	private final Object resultBufferLock = new Object();
	/**
	 * Count of zero bytes wakeupKDC sends ahead of its first wakeup byte.
	 */
	private static final int NULL_CHARACTERS_LENGTH = 5;
	private static final byte ACK_FAILED_BYTE = 0x21; // 0x21('!')
	private static final byte ACK_SUCCESSFUL_BYTE = 0x40; // 0x40('@')
	private KDCConnection connection;
	/**
	 * Kind and declared length of the wedge packet being assembled; reset by initPacketInfo on
	 * each header byte.
	 */
	private PacketInfo packetInfo = new PacketInfo();
	/**
	 * Decoded when the buffer reaches the declared length plus one and handed to the listener one
	 * byte later, so it carries over between calls of the receive handler.
	 */
	private KDCData kdcData;
	/**
	 * Total byte count of the POS frame in progress, read from bytes 2 and 3; zero means no length
	 * is known yet.
	 */
	private int lengthOfMessage;
	/**
	 * Minimum buffered byte count before an acknowledgement ends a command. execCommand sets it
	 * from the command and puts it back to zero afterwards.
	 */
	private int responseLength;

	KDCConnectionDeviceAgent(Context context)
	{
		wrContext = new WeakReference<>(context);
	}

	/**
	 * Sends a command and blocks until the receive handler acknowledges it or the wait expires. It
	 * then packs the status and the bytes received before the acknowledgement into the result.
	 */
	@Override
	public KDCCommandResult execCommand(KDCCommand cmd)
	{
		byte[] command;
		long waitTime;
		long defaultWaitTime;
		int delay;
		boolean ret = true;

		// A command wait time of zero picks this default: 10000 ms for POS devices, 3000 ms
		// otherwise.
		defaultWaitTime = ((deviceInfo != null) && deviceInfo.IsPOS()) ? 10000 : 3000;

		command = cmd.getCommandBytes();
		waitTime = (cmd.getWaitTime() == 0) ? defaultWaitTime : cmd.getWaitTime();
		delay = cmd.getDelayTime();

		// When the wakeup fails nothing is written, and the result is built from the response
		// fields as they stand, normally status false with no raw data.
		if (cmd.isWakeupNeeded())
		{
			ret = wakeupKDC();
		}

		// Drops any leftover response so a stale buffer cannot be returned for this command.
		synchronized (resultBufferLock) {
			resultBuffer = null;
		}
		changeAgentState(States.COMMAND_STATE);

		if (ret) {
			try {
				// Set before the write so the receive handler, on another thread, already knows
				// how many bytes to wait for when the first reply byte arrives.
				responseLength = cmd.getResponseLength();
				writeCommandToDevice(command, waitTime, delay);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		} else {
			Log.w(TAG, "========== Wakeup kdc failed ============");
		}

		KDCCommandResult result = new KDCCommandResult(cmd);
		// Status is true only when the receive handler saw '@' as the final byte. A timed-out or
		// failed write and a '!' reply all leave FAIL.
		result.setStatus((commandResponse == CommandResponse.SUCCESS));

		synchronized (resultBufferLock) {
			result.setRawResult(resultBuffer);
			resultBuffer = null;
		}

		responseLength = 0;

		// After an acknowledgement the receive handler has already switched to IDLE, so this
		// branch runs only when none ended the command, and it throws away any partial reply.
		if (this.agentState == States.COMMAND_STATE) {
			rxBuffer.clear();
			changeAgentState(States.IDLE_STATE);
		}

		return result;
	}

	/**
	 * Writes the command and returns at once without entering COMMAND_STATE, so any reply bytes
	 * are read in whatever state the agent is in.
	 */
	@Override
	public void execCommandNoWait(KDCCommand cmd)
	{
		byte[] command = cmd.getCommandBytes();
		if (cmd.isWakeupNeeded())
		{
			wakeupKDC();
			// Drops bytes that arrived during the wakeup so they are not read as the start of a
			// packet.
			rxBuffer.clear();
		}

		if (LogUtils.isDebugCategoryEnabled(DebugCategory.KDC_READER_WRITE)) {
			for (int idx = 0; idx < command.length; ++idx) {
				Log.d(TAG, String.format(Locale.US, "execCommandNoWait : [%d][%d:%x]", idx, command[idx], command[idx]));
			}
		}

		try
		{
			if (checkConnected()) {
				connection.writeCommand(command, cmd.getDelayTime());
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Works like execCommand but sends the command without its terminator. It always wakes the
	 * device first and ignores the wakeup result, and it uses 3000 ms whatever the device type
	 * when the command gives no wait time.
	 */
	@Override
	public KDCCommandResult execCommandWoTerminator(KDCCommand cmd)
	{
		byte[] command;
		long waitTime;
		int delay;

		wakeupKDC();

		synchronized (resultBufferLock) {
			resultBuffer = null;
		}
		// Cleared here as well because writeCommandToDevice keeps the buffer for POS devices.
		rxBuffer.clear();
		changeAgentState(States.COMMAND_STATE);

		try
		{
			command = cmd.getCommandWoTerminator();
			waitTime = (cmd.getWaitTime() != 0) ? cmd.getWaitTime() : 3000;
			delay = cmd.getDelayTime();
			writeCommandToDevice(command, waitTime, delay);
		}
		catch (IOException e) {
			rxBuffer.clear();
		} catch (RemoteException e) {
			rxBuffer.clear();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			rxBuffer.clear();
		}

		KDCCommandResult result = new KDCCommandResult(cmd);
		result.setStatus((commandResponse == CommandResponse.SUCCESS));

		synchronized (resultBufferLock) {
			result.setRawResult(resultBuffer);
			resultBuffer = null;
		}
		if (this.agentState == States.COMMAND_STATE) {
			rxBuffer.clear();
			changeAgentState(States.IDLE_STATE);
		}
		return result;
	}

	/**
	 * Sends two wakeup bytes without waiting for an acknowledgement. It then waits a fixed 10000
	 * ms for a CRC-checked reply framed by handleReceivedPOSData.
	 */
	@Override
	public KPOSCommandResult execCommand(KPOSCommand cmd)
	{
		byte[] command;
		long waitTime;
		int delay;
		KPOSCommandResult result = new KPOSCommandResult(cmd);

		wakeupKPOS();
		changeAgentState(States.COMMAND_STATE);

		try
		{
			command = cmd.getCommandBytes();
			waitTime = 10000;
			delay = cmd.getDelayTime();
			writeCommandToDevice(command, waitTime, delay);
		}
		catch (IOException e) {
			e.printStackTrace();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		}

		synchronized (resultBufferLock) {
			result.setRawResult(resultBuffer);
			resultBuffer = null;
		}

		result.setStatus((commandResponse == CommandResponse.SUCCESS));

		if (this.agentState == States.COMMAND_STATE) {
			rxBuffer.clear();
			changeAgentState(States.IDLE_STATE);
		}

		return result;
	}

	/**
	 * Same flow as the KPOS execCommand without the wakeup; COMMAND_STATE is entered inside
	 * writeCommandToDevice, which also resets commandResponse.
	 */
	@Override
	public KPOSCommandResult execDownloadCommand(KPOSCommand cmd)
	{
		byte[] command;
		long waitTime;
		int delay;
		KPOSCommandResult result = new KPOSCommandResult(cmd);

		try {
			command = cmd.getCommandBytes();
			waitTime = 10000;
			delay = cmd.getDelayTime();
			writeCommandToDevice(command, waitTime, delay);
		}
		catch (IOException e) {
			e.printStackTrace();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			synchronized (resultBufferLock) {
				resultBuffer = null;
			}
		}

		synchronized (resultBufferLock) {
			result.setRawResult(resultBuffer);
			resultBuffer = null;
		}

		result.setStatus((commandResponse == CommandResponse.SUCCESS));

		if (this.agentState == States.COMMAND_STATE) {
			rxBuffer.clear();
			changeAgentState(States.IDLE_STATE);
		}

		return result;
	}

	/**
	 * Acts only on a real change. Re-entering COMMAND_STATE while already in it keeps the current
	 * response, so the wakeup loops rely on the receive handler's switch to IDLE before each new
	 * wait to get a fresh NONE.
	 */
	private void changeAgentState(States newState)
	{
		if (newState != this.agentState)
		{
			this.agentState = newState;
			if (this.agentState == States.COMMAND_STATE)
				changeCommandResponse(CommandResponse.NONE);
		}
	}

	private void changeCommandResponse(CommandResponse response)
	{
		this.commandResponse = response;
	}

	/**
	 * Writes one command and waits on cmdCond. On a null command or lost connection it returns at
	 * once and leaves commandResponse unchanged; a failed write or a timeout marks the command
	 * FAIL.
	 */
	private void writeCommandToDevice(byte[] cmd, long waitTime, long delay) throws IOException, InterruptedException, RemoteException
	{
		if(cmd == null) {
			return;
		}
		if(!checkConnected()) {
			return;
		}

		// Only non-POS devices start the reply from an empty buffer; for POS devices the bytes
		// framed so far are kept.
		if ((deviceInfo == null) || !deviceInfo.IsPOS()) {
			rxBuffer.clear();
		}

		boolean ret = false;

		if (LogUtils.isDebugCategoryEnabled(DebugCategory.KDC_READER_WRITE)) {
			for (int idx = 0; idx < cmd.length; ++idx) {
				Log.d(TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", idx, cmd[idx], cmd[idx]));
			}
		}

		// Locked before the write so that a fast reply's sendSignal blocks until await releases
		// the lock, and the signal is not lost.
		cmdLock.lock();
		try {
			changeAgentState(States.COMMAND_STATE);
			// Resets POS framing so the reply's length is read afresh.
			lengthOfMessage = 0;

			if (connection.writeCommand(cmd, delay)) {
				// A wait time of -1 waits with no limit, and ret is then true once signalled.
				if (waitTime == -1) {
					cmdCond.await();
					ret = true;
				} else {
					long startTime = System.currentTimeMillis();
					ret = cmdCond.await(waitTime, TimeUnit.MILLISECONDS);
					LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + ret + " " + (System.currentTimeMillis() - startTime) + "ms");
				}
			}
		} finally {
			// ret stays false when the write reports failure or the timed await runs out, and
			// either case is recorded as FAIL.
			if (!ret) {
				changeCommandResponse(CommandResponse.FAIL);
			}
			cmdLock.unlock();
		}
		if (commandResponse != CommandResponse.SUCCESS) {
			Log.w(TAG, "========== Command failed ============");
		}
	}

	/**
	 * Sends five zero bytes, then up to six 'W' bytes with a 500 ms wait after each, stopping at
	 * the first '@'. It returns true at once when the connection needs no wakeup and false with no
	 * connection; otherwise it ends in IDLE.
	 */
	private boolean wakeupKDC()
	{
		boolean ret = false;
		if (connection == null)
		{
			return false;
		}
		if (!connection.isWakeupNeeded())
		{
			return true;
		}

		rxBuffer.clear();
		changeAgentState(States.COMMAND_STATE);
		cmdLock.lock();
		try
		{
			int numWAck = 0;
			if(checkConnected()) {
				byte[] az = new byte[KDCConnectionDeviceAgent.NULL_CHARACTERS_LENGTH];
				Arrays.fill(az, (byte) 0x0);
				connection.writeCommand(az, 10);
			}

			// With the pre-decrement in the loop test, cnt = 6 allows at most six rounds.
			int cnt = 6;
			do
			{

				if(checkConnected()) {
					LogUtils.LOGD(DebugCategory.KDC_READER, TAG, "WakeupKDC");
					// Each successful write is counted so that the acknowledgements of extra 'W'
					// bytes can be drained after the first one arrives.
					if(connection.writeCommand("W".getBytes(), 10)) {
						numWAck++;
					}
					long start = System.currentTimeMillis();
					// await releases cmdLock while waiting, which lets the receive thread's
					// sendSignal get through.
					boolean ret2 = cmdCond.await(500, TimeUnit.MILLISECONDS); // Wait 500ms
					LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + ret2 + " " + (System.currentTimeMillis() - start) + "ms");

				}
				// Example: if three 'W' bytes went out before the first '@' was seen, numWAck is
				// 3. The inner loop then waits up to two more 500 ms windows for their late
				// acknowledgements, so a later command does not take one as its own reply.
				if (commandResponse == CommandResponse.SUCCESS) {
					ret = true;
					while (numWAck > 1) {
						if(checkConnected()) {
							numWAck--;
							changeAgentState(States.COMMAND_STATE);
							long start = System.currentTimeMillis();
							boolean ret2 = cmdCond.await(500, TimeUnit.MILLISECONDS); // Wait 500ms
							LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + ret2 + " " + (System.currentTimeMillis() - start) + "ms");
							// NONE after the wait means no further acknowledgement came, so the
							// rest are not waited for.
							if (commandResponse == CommandResponse.NONE) {
								break;
							}
						} else {
							break;
						}

					}
				}
				else if (commandResponse == CommandResponse.FAIL)
				{
					// A '!' answer sets IDLE; re-entering COMMAND_STATE resets the response to
					// NONE for the next try.
					changeAgentState(States.COMMAND_STATE);
				}

			} while (((--cnt) > 0) && !ret && checkConnected());
		}
		catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			ret = false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ret = false;
		}
		finally
		{
			cmdLock.unlock();
		}

		// Ends COMMAND_STATE so later bytes are read as wedge data.
		changeAgentState(States.IDLE_STATE);
		return ret;
	}


	/**
	 * Sends 'W' twice, 10 ms apart, without waiting for any acknowledgement. It returns true even
	 * when nothing was sent because the connection is down, and false only on an exception.
	 */
	private boolean wakeupKPOS()
	{
		boolean ret = false;

		try
		{
			int cnt = 2;
			do
			{
				if(checkConnected()) {
					connection.writeCommand("W".getBytes(), 10);
					Thread.sleep(10);
				}
			} while (--cnt > 0);

			ret = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		return ret;
	}

	/**
	 * Parses the KDC byte stream one byte at a time. Each byte is appended to rxBuffer before the
	 * state switch, so a header byte sits at index 0 and the checks below compare against
	 * rxBuffer.size().
	 */
	@Override
	public void handleReceivedKDCData(byte[] data, int dataSize)
	{
		for (int i = 0; i < dataSize; ++i) {
			byte value = data[i];

			this.rxBuffer.put(value);
			if (LogUtils.isDebugCategoryEnabled(DebugCategory.KDC_READER_READ)) {
				Log.d(TAG, String.format("Received: [" + this.agentState + "][%d][%d:0x%x]", this.rxBuffer.size(), value, value));
			}
			switch (this.agentState) {
				case IDLE_STATE:
					// A header byte starts a wedge packet; any other byte in IDLE is dropped, and
					// a '!' also tells the listener that no barcode data came.
					if (value == NFC_PACKET_DATA_INDICATOR || value == PACKET_DATA_INDICATOR || value == UHF_PACKET_LIST_INDICATOR) {
						changeAgentState(States.WEDGE_STATE);
						packetInfo.initPacketInfo(value);

					} else {
						rxBuffer.clear();
						if (value == ACK_FAILED_BYTE)
						{
							KDCConnectionAgentListener listener = wrListener.get();
							if (listener != null) {
								listener.onNoBarcodeDataReceived();
							}
							Log.w(TAG, "===== Invalid input =====");
						}
					}
					break;
				case WEDGE_STATE:
					if (packetInfo.isPacket()) {
						// Bytes 1 to 3 form a big-endian 24-bit length, read once the fourth byte
						// arrives; for example 0x00 0x01 0x02 gives 258.
						if (rxBuffer.size() == 4) {

							int len = (rxBuffer.get(1)&0xff) << 16 |
							          (rxBuffer.get(2)&0xff) << 8 |
							          (rxBuffer.get(3)&0xff);
							packetInfo.setLength(len);
						}
						if (packetInfo.getLength() > 0) {
							// The packet is decoded when the buffer holds the header plus the
							// declared length, and delivered on the following byte. Example: a
							// declared length of 18 decodes at 19 bytes and delivers at 20.
							if (rxBuffer.size() == packetInfo.getLength()+1) {
								kdcData = createKDCData();
							}
							else if (rxBuffer.size() >= packetInfo.getLength()+2) {
								if (LogUtils.isDebugCategoryEnabled(DebugCategory.KDC_READER_READ)) {
									if (rxBuffer.size()> packetInfo.getLength()+2) {
										Log.w(TAG, "===== drop extra data: " + (rxBuffer.size()- (packetInfo.getLength()+2)));
									}
								}
								rxBuffer.clear();
								KDCConnectionAgentListener listener = wrListener.get();
								if (listener != null) {
									listener.onDeviceDataReceived(kdcData);
								}
								changeAgentState(States.IDLE_STATE);
							}
						}
					}
					break;
				case COMMAND_STATE:
					// Only acknowledgement bytes can end a command; every other byte just
					// accumulates.
					if (value == ACK_FAILED_BYTE || value == ACK_SUCCESSFUL_BYTE) {
						// detect a wedge packet during response.
						if (rxBuffer.size() > 4) {
							byte hdr = rxBuffer.get(0);
							if (hdr == NFC_PACKET_DATA_INDICATOR || hdr == PACKET_DATA_INDICATOR || hdr == UHF_PACKET_LIST_INDICATOR) // it is wedge packet
							{
								int len = (rxBuffer.get(1) & 0xff) << 16 |
								          (rxBuffer.get(2) & 0xff) << 8 |
								          (rxBuffer.get(3) & 0xff);
								// A complete wedge packet occupies its declared length plus 2
								// bytes. When that many bytes precede this '@' or '!', they are
								// delivered as data and the buffer cleared, and continue keeps the
								// byte from being taken as the command's reply.
								if (len + 2 <= rxBuffer.size()) {
									Log.w(TAG, "data in command state " + rxBuffer.size() + " " + len);
									KDCConnectionAgentListener listener = wrListener.get();
									if (listener != null) {
										packetInfo.initPacketInfo(rxBuffer.get(0));
										kdcData = createKDCData();
										listener.onDeviceDataReceived(kdcData);
									}
									rxBuffer.clear();
									continue;
								}
							}
						}

						// The acknowledgement is accepted only as the last byte of this chunk and
						// only once responseLength bytes are buffered; otherwise the '@' or '!'
						// stays in the buffer as reply data.
						if (dataSize == (i+1)) {
							if (responseLength <= rxBuffer.size())
							{
								changeAgentState(States.IDLE_STATE);
								changeCommandResponse((value == ACK_SUCCESSFUL_BYTE) ? CommandResponse.SUCCESS : CommandResponse.FAIL);
								synchronized (resultBufferLock) {
									// The result is everything before the acknowledgement byte:
									// 'O','K','@' gives the two bytes 'O','K', and a lone '@'
									// gives null.
									resultBuffer = (this.rxBuffer.size() > 1) ? this.rxBuffer.get(0, this.rxBuffer.size() - 1) : null;
								}
								rxBuffer.clear();
								// Wakes the thread waiting in writeCommandToDevice or in a wakeup
								// loop.
								sendSignal();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Frames POS messages: byte 0 must be 0x02, byte 1 'E' or 'S', and bytes 2 and 3 give the
	 * total frame length. The rest is copied in bulk until the buffer holds that many bytes, then
	 * checked by CRC16. An 'S' frame answers the pending command, and an 'E' frame goes to the
	 * listener as KPOSData.
	 */
	@Override
	public void handleReceivedPOSData(byte [] data, int dataSize)
	{
		if (LogUtils.isDebugCategoryEnabled(DebugCategory.KDC_READER_READ)) {
			for (int idx = 0; idx < dataSize; ++idx) {
				Log.d(TAG, "Received: " + String.format("[%d][%d:%x]", idx, data[idx], data[idx]));
			}
			Log.d(TAG, String.format("[State: " + agentState + "][Length: %d]", dataSize));
		}

		int idx = 0;
		while (dataSize > idx) {
			// The buffer size tells which frame field the next input byte belongs to.
			switch (rxBuffer.size()) {
				case 0: {
					if (data[idx] == 0x02) {
						rxBuffer.put(data[idx]);
					} else {
						LogUtils.LOGD(DebugCategory.KDC_READER, TAG, String.format(Locale.US, "Invalid Data Received(0) [%d:0x%x]", data[idx], data[idx]));
						rxBuffer.clear();
					}
					break;
				}
				case 1: {
					if (data[idx] == 'E' || data[idx] == 'S') {
						rxBuffer.put(data[idx]);
					} else {
						Log.w(TAG, String.format(Locale.US, "Invalid Data Received(1) [%d:0x%x]", data[idx], data[idx]));
						rxBuffer.clear();
					}
					break;
				}
				case 2: {
					rxBuffer.put(data[idx]);
					break;
				}
				// This case advances idx itself and uses continue to skip the shared ++idx at the
				// bottom of the loop.
				case 3: {
					byte[] stlen = new byte[2];

					rxBuffer.put(data[idx++]);
					stlen[0] = rxBuffer.get(2);
					stlen[1] = rxBuffer.get(3);
					lengthOfMessage = KDCConverter.ToInt(stlen);
					continue;
				}
				default: {
					// Copies as much of the frame as this chunk holds. Example: lengthOfMessage 10
					// with 4 bytes buffered and 20 input bytes left copies 6; the other 14 start
					// the next frame on later passes, after the buffer is cleared.
					int cnt = Math.min(dataSize - idx, lengthOfMessage - rxBuffer.size());

					LogUtils.LOGD(DebugCategory.KDC_READER, TAG, "Index: " + idx + " lenOfMessage: " + lengthOfMessage + " rxBuffer.size(): " + rxBuffer.size() + " num: " + cnt);
					if (cnt > 0) {
						this.rxBuffer.put(data, idx, rxBuffer.size(), cnt);
						idx += cnt;
					} else {
						// When the length is not above the bytes already held nothing can be
						// copied, so the byte is skipped and the checks below either finish or
						// reset the frame.
						++idx;
					}

					if (rxBuffer.size() == lengthOfMessage) {
						if (rxBuffer.isCRC16Valid()) {
							if (agentState == States.COMMAND_STATE) {
								if (rxBuffer.get(1) == 'S') {
									changeAgentState(States.IDLE_STATE);
									changeCommandResponse(CommandResponse.SUCCESS);
									synchronized (resultBufferLock) {
										resultBuffer = rxBuffer.get(0, lengthOfMessage);
									}
									rxBuffer.clear();
									lengthOfMessage = 0;
									sendSignal();
								} else {
									byte[] buffer = rxBuffer.get(0, rxBuffer.size());
									rxBuffer.clear();
									lengthOfMessage = 0;

									KDCConnectionAgentListener listener = wrListener.get();
									if (listener != null) {
										listener.onDeviceDataReceived(new KPOSData(buffer, buffer.length));
									}
								}
							} else if (agentState == States.IDLE_STATE) {
								// An 'S' frame with no command pending is discarded.
								if (rxBuffer.get(1) == 'S') {
									Log.w(TAG, "Response message is not acceptable in the idle state.");
									rxBuffer.clear();
									lengthOfMessage = 0;
								} else {
									byte[] buffer = rxBuffer.get(0, rxBuffer.size());
									rxBuffer.clear();
									lengthOfMessage = 0;

									KDCConnectionAgentListener listener = wrListener.get();
									if (listener != null) {
										listener.onDeviceDataReceived(new KPOSData(buffer, buffer.length));
									}
								}
							} else {
								rxBuffer.clear();
								lengthOfMessage = 0;
								Log.w(TAG, "This received data cannot be processed in [" + agentState + "].");
							}
						} else {
							// A frame failing the CRC16 check is dropped without notice.
							rxBuffer.clear();
							lengthOfMessage = 0;
						}
					} else if (rxBuffer.size() > lengthOfMessage) {
						Log.e(TAG, "The size of rxBuffer can not be larger than length of message. reset.");
						rxBuffer.clear();
						lengthOfMessage = 0;
					}
					continue;
				}
			}
			++idx;
		}
	}

	/**
	 * Slices the payload and timestamp out of the buffered packet after identifyKDCDataType has
	 * set its type, then fills the text and parsed fields and builds the record. Any exception
	 * leaves the object typed UNKNOWN but still returned.
	 */
	private KDCData createKDCData()
	{
		KDCData kdcData = identifyKDCDataType();
		byte[] lengthBytes;

		try
		{
			// Index 4 is the first byte after the header and the three length bytes.
			int offsetOfLength = 4;
			int dataLength = -1;
			int lenOfLengthBytes = -1;

			if (kdcData.GetDataType() == DataType.UHF_LIST) {
				// Example: a declared length of 30 gives a 27-byte UHF list starting at index 4.
				dataLength = packetInfo.length - 3;
			} else if (deviceInfo.IsModel2D() || packetInfo.isNFCPacket() || deviceInfo.IsSamePacketFormat()) {
				// Two length bytes at indexes 4 and 5 for 2D, NFC and same-format packets;
				// otherwise one at index 4, counted one higher.
				lengthBytes = rxBuffer.get(offsetOfLength, 2);
				dataLength = KDCConverter.ToInt(lengthBytes);
				lenOfLengthBytes = lengthBytes.length;
			} else {
				lengthBytes = rxBuffer.get(offsetOfLength, 1);
				// Example: a length byte of 10 gives 11, a 5-byte payload from index 6 and a
				// timestamp at indexes 11 to 14.
				dataLength = KDCConverter.ToInt(lengthBytes) + 1;
				lenOfLengthBytes = lengthBytes.length;
			}

			if (kdcData.GetDataType() == DataType.UHF_LIST) {
				kdcData._dataLength = dataLength;
				kdcData._rawData = this.rxBuffer.get(offsetOfLength, kdcData._dataLength);
				kdcData.parseUHFList();
			}
			else {
				int nfcTypeOffset = (1);
				int offsetOfData = offsetOfLength + lenOfLengthBytes + nfcTypeOffset;
				// Example for a two-byte length of 20: the payload is 20 - (2 + 1 + 4) = 13 bytes
				// from index 7, and the timestamp fills indexes 20 to 23. With application data
				// the payload is two bytes shorter.
				kdcData._dataLength = dataLength - (lenOfLengthBytes + nfcTypeOffset + PACKET_TIMESTATMP_SIZE);
				if (kdcData.GetAppDataType() != AppDataType.UNKNOWN) {
					kdcData._dataLength -= PACKET_APP_DATA_SIZE;
				}
				kdcData._rawData = this.rxBuffer.get(offsetOfData, kdcData._dataLength);
				if (kdcData._rawData != null) {
					kdcData._data = new String(kdcData._rawData);
				}

				int stampsize = 4;
				int stampOffset = offsetOfData + (kdcData._dataLength);
				byte[] stamp = this.rxBuffer.get(stampOffset, stampsize);
				kdcData._timestamp = KDCConverter.FourBytesToDateTime(stamp);

				KDCConnectionAgentListener listener = wrListener.get();
				if (listener != null) {
					// MSR parsing gets the listener's decryption choice and key; without a
					// listener it is skipped.
					kdcData.parseMSRData(listener.isDecryptRequired(), listener.requestDecryptKey());
				}
				if (packetInfo.isNFCPacket()) {
					kdcData.parseNFCData(deviceInfo);
				}
				kdcData.parseGPSData();
				kdcData.parseKeyEvent();
			}
			// Runs for every decoded type, so each KDCData leaving here carries a record string
			// unless an exception came first.
			makeRecord(kdcData);
		}
		catch(Exception e) {
			e.printStackTrace();
			kdcData._dataType = DataType.UNKNOWN;
		}

		return kdcData;
	}

	/**
	 * Joins the fields chosen in syncOptions with the data delimiter in a fixed order: serial
	 * number, type, payload, GPS data, timestamp and application quantity, then ends with the
	 * record delimiter. Example: with serial and timestamp on, a barcode gives serial, delimiter,
	 * data, delimiter, timestamp, record delimiter.
	 */
	private void makeRecord(KDCData kdcData)
	{
		StringBuilder record = new StringBuilder();
		String dataDelimiterStr = KDCReader.GetDataDelimiter(syncOptions.dataDelimiter);
		if (syncOptions.attachSerialNumber) {
			record.append(deviceInfo.GetSerialNumber()).append(dataDelimiterStr);
		}
		if (syncOptions.attachType) {
			// Only barcode, NFC and UHF list data carry a type field; other types add nothing
			// here.
			switch (kdcData._dataType) {
				case BARCODE:
					record.append(kdcData._barcodeSymbology).append(dataDelimiterStr);
					break;
				case NFC:
				case UHF_LIST:
					record.append(kdcData._nfcTag).append(dataDelimiterStr);
					break;
			}
		}

		switch (kdcData._dataType) {
			case MSR:
				record.append(kdcData.GetMSRData());
				break;
			case NFC:
				// The reversed UID comes first, and a delimiter follows it only when NFC data will
				// be appended after it.
				if (kdcData.GetNFCUIDReversed() != null) {
					record.append(kdcData.GetNFCUIDReversed());
					if (kdcData.GetNFCData() != null)
						record.append(dataDelimiterStr);
				}
				if (kdcData.GetNFCData() != null)
					record.append(kdcData._nfcData);
				break;
			case UHF_LIST:
				ArrayList<String> uhfList = kdcData.GetUHFList();
				// With RSSI data each tag is prefixed by its RSSI as at least two uppercase hex
				// digits, so 74 becomes "4A". Entries are separated by the data delimiter, with
				// none after the last.
				if (kdcData.GetUHFListDataType() == UHFDataType.RSSI_EPC || kdcData.GetUHFListDataType() == UHFDataType.RSSI_PC_EPC) {
					ArrayList<Integer> rssiList = kdcData.GetUHFRssiList();
					for (int i = 0; i < uhfList.size(); ++i) {
						record.append(String.format(Locale.ENGLISH, "%02X", rssiList.get(i)));
						record.append(uhfList.get(i));
						if (uhfList.size() > i + 1)
							record.append(dataDelimiterStr);
					}
				}
				else {
					for (int i = 0; i < uhfList.size(); ++i) {
						record.append(uhfList.get(i));
						if (uhfList.size() > i + 1)
							record.append(dataDelimiterStr);
					}
				}
				break;
			default:
				record.append(kdcData.GetData());
				break;
		}
		if (syncOptions.attachLocation) {
			if (kdcData._gpsData != null) {
				record.append(dataDelimiterStr).append(kdcData._gpsData);
			}
		}
		if (syncOptions.attachTimestamp) {
			if (kdcData._timestamp != null)
				record.append(dataDelimiterStr).append(kdcData._timestamp);
		}
		if (kdcData.GetAppDataType() != AppDataType.UNKNOWN) {
			if (syncOptions.attachAppQuantity) {
				record.append(dataDelimiterStr).append(kdcData.GetAppQuantity());
			}
		}
		String recordDelimiterStr = KDCReader.GetRecordDelimiter(syncOptions.recordDelimiter);
		record.append(recordDelimiterStr);
		kdcData._record = record.toString();
	}

	/**
	 * Reads the type byte of the buffered packet and tests it as barcode, NFC, unencrypted MSR,
	 * encrypted MSR, GPS and key event, in that order. Without device info it returns an object
	 * with no type set.
	 */
	private KDCData identifyKDCDataType() {
		KDCData kdcData = new KDCData();
		if (deviceInfo == null) {
			return kdcData;
		}

		// UHF list packets are typed from the header alone and tagged as RFID.
		if (packetInfo.isUHFListPacket()) {
			 kdcData._dataType = DataType.UHF_LIST;
			 kdcData._nfcTag = NFCTag.RFID;
			 return kdcData;
		}

		// The type byte is at index 6 for 2D, NFC and same-format packets, which have a 2-byte
		// length field, and at index 5 for other 1D packets.
		int typeIndex = (deviceInfo.IsModel2D() || packetInfo.isNFCPacket() || deviceInfo.IsSamePacketFormat()) ? TYPE_BYTE_INDEX_2D  : TYPE_BYTE_INDEX_1D;

		int typeByte =  rxBuffer.get(typeIndex);
		if (kdcData.IsBarcodeData(deviceInfo.IsModel2D(), typeByte)) {
			kdcData._dataType = DataType.BARCODE;
			if (deviceInfo.IsModel2D()) {
				// Type bytes past the end of the symbology table map to UNDEFINED.
				kdcData._barcodeSymbology = typeByte < KDCData._cameraSymbologyMap.length ? KDCData._cameraSymbologyMap[typeByte] : Symbology.UNDEFINED;
			} else {
				kdcData._barcodeSymbology = typeByte < KDCData._laserSymbologyMap.length ? KDCData._laserSymbologyMap[typeByte] : Symbology.UNDEFINED;
			}
		}
		else if (kdcData.IsNFCData(typeByte)) {
			kdcData._dataType = DataType.NFC;
			kdcData._nfcTag = KDCData._nfcTagType[typeByte-0x70];
		}
		else if (kdcData.IsMSRNonEncrypted(typeByte)) {
			kdcData._dataType = DataType.MSR;
		}
		else if (kdcData.IsMSREncrypted(typeByte)) {
			kdcData._dataType = DataType.MSR;
			kdcData._isEncrypted = true;
		}
		else if (kdcData.IsGPSData(deviceInfo.IsModel2D(), typeByte)) {
			kdcData._dataType = DataType.GPS;
		}
		else if (kdcData.isKeyEvent(typeByte)) {
			kdcData._dataType = DataType.KEY_EVENT;
		}
		else {
			kdcData._dataType = DataType.UNKNOWN;
			// Unknown types on display devices are checked for application data. Its two bytes are
			// read at index L - 2, where L is what KDCConverter.ToInt gives for bytes 1 to 3; for
			// L = 30 that is indexes 28 and 29.
			if (this.deviceInfo.IsDisp()) {
				byte[] stlen = rxBuffer.get(1, PACKET_LENGTH_SIZE);
				int dataLength = KDCConverter.ToInt(stlen) + PACKET_HEADER_SIZE - PACKET_LENGTH_SIZE;
				byte[] AppDatalength = rxBuffer.get(dataLength, PACKET_APP_DATA_SIZE);
				kdcData.parseApplicationData(deviceInfo.IsModel2D(), typeByte, AppDatalength, PACKET_APP_DATA_SIZE);
			}
		}
		return kdcData;
	}

	@Override
	public void setContext(Context context)
	{
		wrContext = new WeakReference<Context>(context);
	}

	/**
	 * Wakes every thread waiting on cmdCond; taking cmdLock first means it blocks until a writer
	 * holding the lock has entered await.
	 */
	@Override
	public void sendSignal()
	{
		LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, KDCConnectionDeviceAgent.TAG, "cmdLock cnt:" + cmdLock.getHoldCount());
		cmdLock.lock();
		try {
			cmdCond.signalAll();
		} finally {
			cmdLock.unlock();
		}
	}

	@Override
	public void setAgentListener(KDCConnectionAgentListener listener)
	{
		wrListener = new WeakReference<KDCConnectionAgentListener>(listener);

	}

	@Override
	public void setConnection(KDCConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Supplies the device info and sync options that packet decoding and record building read.
	 */
	@Override
	public void initialize(KDCDeviceInfo deviceInfo, KDCSyncOptions syncOptions)
	{
		this.deviceInfo = deviceInfo;
		this.syncOptions = syncOptions;
	}

	/**
	 * With the connection gone checkConnected fails, so later commands return without writing and
	 * wakeupKDC returns false.
	 */
	@Override
	public void dispose()
	{
		connection = null;
	}

	/**
	 * True during wedge packet collection as well as while a command is pending.
	 */
	@Override
	public boolean isBusy()
	{
		return (agentState != States.IDLE_STATE);
	}

	@Override
	public void clearBuffer() {
		this.rxBuffer.clear();
	}

	/**
	 * Runs the wakeupKDC sequence with the zero-byte count, per-wait timeout and retry count given
	 * by the caller. It records a timestamp in the returned WakeResult for each 'W' written and
	 * each acknowledgement received.
	 */
	WakeResult doWakeupTest(int nPreamble, int timeout, int nRetry)
	{
		boolean ret = false;

		WakeResult wake = new WakeResult();
		rxBuffer.clear();
		changeAgentState(States.COMMAND_STATE);
		cmdLock.lock();
		wake.start();
		try
		{
			int numWAck = 0;
			// A preamble count of zero or less sends no zero bytes.
			if(checkConnected() && nPreamble > 0) {
				byte[] az = new byte[nPreamble];
				Arrays.fill(az, (byte) 0x0);
				connection.writeCommand(az, 10);
			}

			// The body runs once before nRetry is tested, so a count of one or less still makes a
			// single attempt.
			do
			{
				if(checkConnected()) {
					LogUtils.LOGD(DebugCategory.KDC_READER, TAG, "WakeupKDC");
					if(connection.writeCommand("W".getBytes(), 10)) {
						numWAck++;
						wake.addTryTimestamp();
					}
					long start = System.currentTimeMillis();
					boolean ret2 = cmdCond.await((long)timeout, TimeUnit.MILLISECONDS);
					LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + ret2 + " " + (System.currentTimeMillis() - start) + "ms");
				}
				if (commandResponse == CommandResponse.SUCCESS) {
					ret = true;
					wake.addAckTimestamp();
					while (numWAck > 1) {
						if(checkConnected()) {
							numWAck--;
							changeAgentState(States.COMMAND_STATE);
							long start = System.currentTimeMillis();
							boolean ret2 = cmdCond.await((long)timeout, TimeUnit.MILLISECONDS);
							LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "cmdCond ret:" + ret2 + " " + (System.currentTimeMillis() - start) + "ms");
							if (commandResponse == CommandResponse.NONE) {
								break;
							} else if (commandResponse == CommandResponse.SUCCESS) {
								wake.addAckTimestamp();
							}
						} else {
							break;
						}

					}
				}
				else if (commandResponse == CommandResponse.FAIL)
				{
					changeAgentState(States.COMMAND_STATE);
				}

			} while (((--nRetry) > 0) && !ret && checkConnected());
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		finally
		{
			cmdLock.unlock();
		}

		changeAgentState(States.IDLE_STATE);
		// The WakeResult is returned even after an exception, holding whatever timestamps were
		// recorded.
		return wake;
	}

	private boolean checkConnected()
	{
		return (connection != null && connection.isConnected());
	}

	/**
	 * Describes the wedge packet in progress: which header started it and its declared length,
	 * which stays 0 until the fourth byte of the packet is read.
	 */
	private class PacketInfo {
		private boolean isPacket = false;
		private boolean isNFCPacket = false;
		private boolean isUHFListPacket = false;
		private int length = 0;

		boolean isPacket() {
			return isPacket;
		}

		boolean isNFCPacket() {
			return isNFCPacket;
		}

		boolean isUHFListPacket() {
			return isUHFListPacket;
		}

		int getLength() {
			return length;
		}

		void setLength(int length) {
			this.length = length;
		}

		/**
		 * Called here only with one of the three header values; each call sets the flags for that
		 * header and clears the length.
		 */
		void initPacketInfo(byte value) {
			switch (value) {
				case PACKET_DATA_INDICATOR:
					isPacket = true;
					isNFCPacket = false;
					isUHFListPacket = false;
					break;

				case NFC_PACKET_DATA_INDICATOR:
					isPacket = true;
					isNFCPacket = true;
					isUHFListPacket = false;
					break;

				case UHF_PACKET_LIST_INDICATOR:
					isPacket = true;
					isNFCPacket = false;
					isUHFListPacket = true;
					break;
			}
			length = 0;
		}
	}
}
