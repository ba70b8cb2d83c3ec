package com.belsaro.mdc.android.script.js;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.iot.IOTClient;
import com.belsaro.mdc.android.advancedfeatures.iot.IOTMdcBoard;
import com.belsaro.mdc.android.advancedfeatures.iot.IOTMessage;
import com.belsaro.mdc.android.advancedfeatures.iot.SendMessageCallback;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSIoTMessage;

/**
 * JavaScript bridge for IoT features: sends messages to the server sync and drives pulse commands
 * on an MDC board over bluetooth.
 */
public class JSMIoT extends AJSM {

	/** Request code  */
	public final static int ACTIVITY_REQUEST_CODE_JSMIOT_ENABLE_BLUETOOTH = 43296;

	// last parameters
	private static final int COMMAND_PULSE = 1;
	/**
	 * Zero means no command recorded; runLastCommand only replays when this equals COMMAND_PULSE.
	 */
	private int mLastCommand = 0;

	/**
	 * These fields hold the arguments of the last mdcBoardPulseCommand call so runLastCommand can
	 * replay it with the same values.
	 */
	private int mLastRelayId = 0;
	private int mLastPulseMillis = 0;
	private int mLastMaxRssi = 0;
	private String mLastFilterDeviceAddress = "";
	private int mLastTimeout = 0;
	private int mLastMsgShowType = 0;
	private String mLastMsgDone = "";
	private String mLastMsgDeviceFoundButSoFar = "";
	private String mLastMsgDeviceNotFound = "";
	private String mLastMsgTimeout = "";

	// delay for run last command
	private static final int RUN_LAST_COMMAND_DELAY = 1000;

	public JSMIoT(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * jssm message - send message to server sync
	 * @param jsonJSIoTMessage JSIoTMessage in json format
	 */
	@JavascriptInterface
	public boolean sendMessage(String jsonJSIoTMessage) {
		// Gson returns null for a null or empty input string; any null or parse failure here is
		// thrown outside the try block below and reaches the JavaScript caller.
		JSIoTMessage jsIotMessage = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSIoTMessage, JSIoTMessage.class);

		// Errors while building or sending are logged and reported to the script, but the method
		// still returns true.
		try {
			String destinationClientId = jsIotMessage.destinationClientId;

			// payload
			IOTMessage.IOTPayload iotPayload = new IOTMessage.IOTPayload(
				jsIotMessage.command,
				jsIotMessage.pin,
				jsIotMessage.value,
				jsIotMessage.interval
			);

			// request
			IOTMessage iotMessage = new IOTMessage(destinationClientId, iotPayload);

			// http client
			IOTClient iotClient = new IOTClient(getContext());

			// retrive server param
			AppLogin appLogin = AppLogin.getInstance();
			AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
			AppLogin.UserParams userParams = appLogin.getUserParams();

			// send
			iotClient.sendMessage(
				connectionParams.getServerBaseUrl(),
				connectionParams.getServerArea(),
				userParams.getServerUser(),
				iotMessage,
				new SendMessageCallback() {
					// Both callbacks are empty, so the script never learns whether delivery
					// succeeded; the return value only means the send was started.
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(String errorMsg) {
					}
				}
			);
		}
		catch (Exception e) {
			this.printJsException(getName(), "sendMessage(String jsonJSIoTMessage)", e);
			Logger.e(e);
		}
		// Always true, even when the try block caught an exception.
		return true;
	}

	/** Hide waiting dialog */
	private void hideWaitingDialog() {
		ProgressDialog.dismissWaitingDialog();
	}

	/** Show waiting dialog */
	private void showWaitingDialog() {
		ProgressDialog.showWaitingDialog(getFrmMdcApp());
	}

	/**
	 * Show message
	 * @param showType 1 - message dialog, 2 - toast
	 * @param message message to show
	 */
	private void showMessage(int showType, String message) {
		// Any showType other than 1 or 2, including 0, shows nothing.
		if (showType == 1) {
			// Show Message Dialog
			MessageDialog.showDialog(getFrmMdcApp(), "", message, getResources().getString(R.string.ok), "", "", 0, 0, null);
		}
		else if (showType == 2) {
			// Show Toast
			try {
				// Toast failures are swallowed so a message error cannot break the command
				// callbacks.
				getFrmMdcApp().showToast(message);
			}
			catch (Exception e) {
				// do nothing
			}
		}
	}

	/** Run last command */
	public void runLastCommand() {
		// Replays the pulse with the stored arguments; does nothing if no pulse was requested yet.
		if(mLastCommand == COMMAND_PULSE) {
			// show waiting dialog
			showWaitingDialog();

			// send after timeout
			MHandler handler = new MHandler();
			// The lambda reads the fields when it runs, after the delay, so a pulse started in
			// that second changes what is replayed.
			Runnable runnable = () -> mdcBoardPulseCommand(
				mLastRelayId,
				mLastPulseMillis,
				mLastMaxRssi,
				mLastFilterDeviceAddress,
				mLastTimeout,
				mLastMsgShowType,
				mLastMsgDone,
				mLastMsgDeviceFoundButSoFar,
				mLastMsgDeviceNotFound,
				mLastMsgTimeout
			);
			// The replay goes through mdcBoardPulseCommand again, so the permission and bluetooth
			// checks repeat and the stored arguments are overwritten with the same values.
			handler.postDelayed(runnable, RUN_LAST_COMMAND_DELAY);
		}
	}

	/** Return if bluetooth is enable */
	private boolean isBluetoothEnable() {
		// Returns false when the device has no bluetooth adapter or the check throws.
		boolean isEnable = false;

		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				isEnable = mBluetoothAdapter.isEnabled();
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}

		return isEnable;
	}
	/**
	 * Request bluetooth enable<br>
	 */
	private void requestEnableBluetooth() {
		try {
			// Request enable bluetooth
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result arrives with this request code; the pulse is not sent here, since
			// mdcBoardPulseCommand returns right after this call.
			getFrmMdcApp().startActivityForResult(enableBtIntent, ACTIVITY_REQUEST_CODE_JSMIOT_ENABLE_BLUETOOTH);
		}
		catch (Exception e) {
			Logger.e(e);
		}
	}

	/** Return if bluetooth is supported */
	@JavascriptInterface
	public boolean isBluetoothAvailable() {
		boolean isAvailable = false;
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// Reports only that an adapter exists; the adapter may still be switched off.
				isAvailable = true;
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}
		return isAvailable;
	}

	/** Return if bluetooth low energy is supported */
	@JavascriptInterface
	public boolean isBLEAvailable() {
		boolean isAvailable = false;
		try {
			IOTMdcBoard mdcBoard = new IOTMdcBoard(getFrmMdcApp());

			// Any exception while creating the board or querying it yields false.
			isAvailable = mdcBoard.isBLEAvailable();
		}
		catch (Exception e) {
			Logger.e(e);
		}
		return isAvailable;
	}

	/**
	 * Send command PULSE to a MDC Board<br>
	 * If bluetooth is not enabled request bluetooth enable<br>
	 * Show waiting dialog<br>
	 * Send pulse command<br>
	 * Hide waiting dialog<br>
	 * Show message<br>
	 *
	 * @param relayId MDC board relay to enable: 1 or 2
	 * @param pulseMillis milliseconds the relay keeps enabled
	 * @param maxRssi Device with a rssi greater than maxRssi will be search
	 * @param filterDeviceAddress Only device with this address are valid
	 * @param timeout pulse command timeout in seconds
	 * @param msgShowType type to use to show message: 0 - nothing, 1 - message dialog, 2 - toast
	 * @param msgDone message to show when pulse command is done
	 * @param msgDeviceFoundButSoFar message to show when pulse command is done but device found with a rssi so far
	 * @param msgDeviceNotFound message to show when device was not found
	 * @param msgTimeout message to show when timeout
	 */
	@JavascriptInterface
	public void mdcBoardPulseCommand(
		int relayId,
		int pulseMillis,
		int maxRssi,
		String filterDeviceAddress,
		int timeout,
		final int msgShowType,
		final String msgDone,
		final String msgDeviceFoundButSoFar,
		final String msgDeviceNotFound,
		final String msgTimeout
	) {
		// last command
		mLastCommand = COMMAND_PULSE;
		// Stored before the permission request, so the last arguments are kept even if permission
		// is denied or bluetooth is off.
		mLastRelayId = relayId;
		mLastPulseMillis = pulseMillis;
		mLastMaxRssi = maxRssi;
		mLastFilterDeviceAddress = filterDeviceAddress;
		mLastTimeout = timeout;
		mLastMsgShowType = msgShowType;
		mLastMsgDone = msgDone;
		mLastMsgDeviceFoundButSoFar = msgDeviceFoundButSoFar;
		mLastMsgDeviceNotFound = msgDeviceNotFound;
		mLastMsgTimeout = msgTimeout;

		// request location permission
		getFrmMdcApp().getPermission(Manifest.permission.ACCESS_FINE_LOCATION, new FrmModelRequestPermissionCallback() {
			@Override
			public void onPermissionGranted(int requestCode) {
				// if bluetooth is not enable request enable
				if(!isBluetoothEnable()) {
					// The pulse is abandoned here; after bluetooth is enabled it can be sent with
					// runLastCommand.
					hideWaitingDialog();
					requestEnableBluetooth();
					return;
				}

				// show waiting dialog
				showWaitingDialog();

				try {
					// bluetooth enable: send pulse command
					IOTMdcBoard mdcBoard = new IOTMdcBoard(getFrmMdcApp());

					// relay
					IOTMdcBoard.RelayId relay = IOTMdcBoard.RelayId.RELAY_1;
					// Any relayId other than 2 selects relay 1.
					if(relayId == 2) {
						relay = IOTMdcBoard.RelayId.RELAY_2;
					}

					// send pulse command to relay 1 or 2, timeout in milliseconds
					mdcBoard.pulseRelay(relay, pulseMillis, maxRssi, filterDeviceAddress, timeout * 1000, new IOTMdcBoard.PulseRelayCallback() {
						@Override
						public void onDeviceFoundSoFar() {
							// hide dialog
							hideWaitingDialog();

							// show message
							if(!msgDeviceFoundButSoFar.isEmpty()) {
								// Every callback hides the dialog first, and an empty message
								// shows nothing.
								showMessage(msgShowType, msgDeviceFoundButSoFar);
							}
						}

						@Override
						public void onDeviceNotFound() {
							// hide dialog
							hideWaitingDialog();

							// show message
							if(!msgDeviceNotFound.isEmpty()) {
								showMessage(msgShowType, msgDeviceNotFound);
							}
						}

						@Override
						public void onTimeout() {
							// hide dialog
							hideWaitingDialog();

							// show message
							if(!msgTimeout.isEmpty()) {
								showMessage(msgShowType, msgTimeout);
							}
						}

						@Override
						public void onDone() {
							// hide dialog
							hideWaitingDialog();

							// show message
							if(!msgDone.isEmpty()) {
								showMessage(msgShowType, msgDone);
							}
						}
					});
				}
				catch (Exception e) {
					// hide dialog
					ProgressDialog.dismissWaitingDialog();

					// show error
					JSMIoT.this.printJsException(
						JSMIoT.getName(),
						"sendPulseCommandToMdcBoard(int relayId, int pulseMillis, int maxRssi, String filterDeviceAddress, int timeout, final int msgShowType, final String msgDone, final String msgDeviceFoundButSoFar, final String msgDeviceNotFound, final String msgTimeout)",
						e
					);
					Logger.e(e);
				}
			}

			@Override
			public void onPermissionDenied(int requestCode) {
				// hide dialog
				hideWaitingDialog();
			}
		});
	}

	/**
	 * Name under which this module is known; also used in reported exceptions.
	 */
	public final static String getName() {
		return "JSMIoT";
	}

}
