/*
 * Connects the app to KDC barcode readers through the KDC SDK. A single instance, built on the
 * application context, registers itself for the USB permission broadcast and implements the SDK
 * listener interfaces. It forwards scanned data and connection changes through three main-looper
 * handlers to one KdcBarcodeManagerListener and to toast messages. The chosen connection mode
 * (USB, Bluetooth, software decoder or none) is stored as AppConfig booleans, and connect() reads
 * that mode and opens the link on a background thread. setKdcReader(activity) replaces the
 * constructor's bare reader with one that sends SDK callbacks to this object. When an attached USB
 * reader lacks permission, ErrorReceived requests it, and a granted result in onReceive switches
 * to USB mode and reconnects.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.component.KdcComponentActivationCallBack;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.component.KdcComponentBarcodeDataReceivedListener;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConnectionListenerEx;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCDevice;
import pelvatia.kdc.sdk.KDCErrorListener;
import pelvatia.kdc.sdk.KDCGPSDataReceivedListener;
import pelvatia.kdc.sdk.KDCMSRDataReceivedListener;
import pelvatia.kdc.sdk.KDCNFCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.sdk.KDCScanResultListener;
import pelvatia.kdc.sdk.SoftwareDevice;

/**
 * The same object is both the USB-permission BroadcastReceiver and every SDK listener, so all SDK
 * callbacks end up on the one shared INSTANCE and its shared fields.
 */
public class KdcBarcodeManager extends BroadcastReceiver implements AppConfig.ParamsKeys, KDCBarcodeDataReceivedListener, KDCConnectionListener, KDCConnectionListenerEx, KDCDataReceivedListener, KDCGPSDataReceivedListener, KDCMSRDataReceivedListener, KDCNFCDataReceivedListener, KDCErrorListener {

    private static final String TAG = "KDC_BARCODE_MANAGER";
    // Gestione mode KDC
    private enum KdcMode {NONE, SW, BT, USB};

    /**
     * Action carried by the PendingIntent that ErrorReceived builds for the USB permission
     * request; the constructor registers for this same action so the grant result comes back to
     * onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "com.pelvatia.ktsimpleusbdemo.USB_PERMISSION";

    /**
     * Passed to SetSoftwareDecoderActivationPeriod before each activation attempt; its unit is
     * whatever the SDK defines.
     */
    private static final int SOFTWARE_DECODER_CHECK_ACTIVATION_PERIOD = 30;
    /**
     * Eagerly created singleton: building it runs the constructor at class load, so
     * App.getInstance() must already return a usable context by then.
     */
    public static final KdcBarcodeManager INSTANCE = new KdcBarcodeManager(App.getInstance());

    /**
     * Application context, used for the receiver registration, the USB service, string resources
     * and toasts.
     */
    private Context mContext = null;
    /**
     * Set only by setKdcReader; the software-decoder activation check and activation call use it.
     */
    private AppCompatActivity mActivity = null;
    /**
     * Single receiver of data and connection events; while it is null the handlers drop what they
     * receive.
     */
    private KdcBarcodeManagerListener mKdcManagerListener = null;
    /**
     * When set, barcode reads from the software decoder go here instead of to mDataHandler.
     */
    private KdcComponentBarcodeDataReceivedListener componentCallBacks = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Loaded from kdcbtaddress by hasSupportedBtDevices; connect() strips a " [BLE]" suffix from
     * it before matching reader names.
     */
    private String mConnectedDeviceName = "";

    /**
     * Delivers data strings to the listener; the message's obj has to be a String because
     * handleMessage casts it.
     */
    private MHandler mDataHandler = null;
    private MHandler mMessageHandler = null;
    private MHandler mStatusHandler = null;
    /**
     * Replaced by setKdcReader, so any reference obtained earlier through getKDCReader keeps
     * pointing to the old reader.
     */
    private KDCReader mKdcReader;

    /**
     * Creates a reader with no listeners attached, which setKdcReader later replaces, then builds
     * the handlers.
     */
    private KdcBarcodeManager(Context context) {
        mContext = context.getApplicationContext();
        mKdcReader = new KDCReader();
        mContext.registerReceiver(this, new IntentFilter(ACTION_USB_PERMISSION));
        setHandlers();
    }
    // BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
            synchronized (this) {
                // The device is only logged; the connection itself is found again later through
                // getAttachedUsbDevice.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                Logger.d(TAG,"on USB device connected: " + usbDevice);

                // Se il barcode decoder software e' abilitato e attivato, non devo usare la connessione
                // via USB
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        && !BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
                    // Any current link is dropped before the mode switches to USB. connect() is
                    // posted one second later because it returns early while isConnected() still
                    // reports true, and disconnect works on its own thread.
                    disconnect("KdcBarcodeManage.swEnabled");
                    setKdcMode(KdcMode.USB);
                    MHandler.uPostDelayed(() -> {
                        // Se disponibile, connette al dispositivo USB
                        connect();
                    }, 1000);
                }
            }
        }
    }

    // Gestione tipo di connessione KDC
    private void setKdcMode(KdcMode kdcMode) {
        // Each mode sets exactly one of the three flags true; NONE sets all three false. The USB
        // key name is used as it stands and must match getKdcMode.
        AppConfig.getInstance().setValue("kdcuseuysb", kdcMode.equals(KdcMode.USB));
        AppConfig.getInstance().setValue("kdcusebt", kdcMode.equals(KdcMode.BT));
        AppConfig.getInstance().setValue("kdcuseswdecoder", kdcMode.equals(KdcMode.SW));
        Logger.d(TAG,"set KDC Mode: " + kdcMode);
    }
    /**
     * Checks USB first, then BT, then SW, so if more than one flag is true the first in that order
     * wins; for example kdcuseuysb=false and kdcusebt=true gives BT.
     */
    private KdcMode getKdcMode() {
        AppConfig config = AppConfig.getInstance();
        if (config.getBooleanValue("kdcuseuysb")) return KdcMode.USB;
        if (config.getBooleanValue("kdcusebt")) return KdcMode.BT;
        if (config.getBooleanValue("kdcuseswdecoder")) return KdcMode.SW;
        return KdcMode.NONE;
    }

    /**
     * The reader chosen in BluetoothKDCPickerDialog (its BluetoothKDCPickerDialogCallback) becomes the Bluetooth
     * KDC reader: its name is saved (kdcbtaddress) and the mode is Bluetooth; the link opens on the next connect().
     * An empty name (the picker cancelled) changes nothing.
     */
    public void selectBtDevice(String deviceName) {
        // A null name is treated like the empty one, and neither the saved address nor the mode is
        // touched.
        if (deviceName == null || deviceName.isEmpty()) return;
        Logger.d(TAG, "> selectBtDevice: " + deviceName);
        AppConfig.getInstance().setValue("kdcbtaddress", deviceName);
        setKdcMode(KdcMode.BT);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void setKdcReader(AppCompatActivity activity) {
        mActivity = activity;
        // Every listener slot receives this object, so data, connection and error callbacks all
        // land in the methods below.
        mKdcReader = new KDCReader(this, this,
                this, this, this,
                this,
                false
        );
        mKdcReader.SetContext(activity);

        // Set context to work with SOFTWARE DECODER
        mKdcReader.SetSoftwareDecoderContext(activity);

        //enable auto reconnection via USB
        mKdcReader.EnableUsbAutoReconnect(mContext, true);

        //used to get all error code and error message from SDK
        mKdcReader.SetKDCErrorListener(this);

        mKdcReader.SetKDCConnectionListenerEx(this);

        mKdcReader.SoftwareTrigger();
    }

    /**
     * All three handlers are bound to the main looper, so listener calls and toasts run on the UI
     * thread whichever thread the SDK callback came from. Old handlers are cleared only when all
     * three exist, because removeHandlers dereferences each of them.
     */
    private void setHandlers() {
        if (mDataHandler != null && mStatusHandler != null && mMessageHandler != null) removeHandlers();
        mDataHandler = new MHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mKdcManagerListener != null) {
                    String data = (String)msg.obj;
                    // Whitespace around the read is trimmed before the listener sees it.
                    data = StringUtils.trim(data);
                    mKdcManagerListener.onKdcData(data);
                }
            }
        };
        mMessageHandler = new MHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = (String)msg.obj;
                text = StringUtils.trim(text);
                // Empty text after trimming shows no toast.
                if (!text.isEmpty()) {
                    String msg1 = "";
                    try {
                        // API 24 and later use the FROM_HTML_MODE_LEGACY overload and older
                        // releases use the flag-less one; either way the markup is turned into
                        // plain text for the toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            msg1 = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
                        } else {
                            msg1 = Html.fromHtml(text).toString();
                        }
                        Toast.makeText(mContext, msg1, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Skipp exception
                    }
                }
            }
        };
        // Only CONNECTED and LOST reach the listener; the failed status and status 2, which
        // ConnectionChangedEx also sends here, are consumed without effect.
        mStatusHandler = new MHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mKdcManagerListener != null) {
                    switch (msg.what) {
                        case KDCConstants.CONNECTION_STATE_CONNECTED:
                            // Connection opened with the device
                            Logger.d(TAG,"> call event onKdcConnected");
                            mKdcManagerListener.onKdcConnected();
                            break;
                        case KDCConstants.CONNECTION_STATE_LOST:
                            // Connection lost
                            Logger.d(TAG,"> Call event onKdcDisconnected");
                            mKdcManagerListener.onKdcDisconnected();
                            break;
                    }
                }
            }
        };
    }
    /**
     * Cancels queued messages and runnables on all three handlers before releasing them;
     * afterwards any send through a handler field would hit null.
     */
    public void removeHandlers() {
        mDataHandler.removeCallbacksAndMessages(null);
        mDataHandler = null;
        mMessageHandler.removeCallbacksAndMessages(null);
        mMessageHandler = null;
        mStatusHandler.removeCallbacksAndMessages(null);
        mStatusHandler = null;
    }

    /**
     * Static, so it reports the SDK version without going through the shared reader.
     */
    public static String getSdkVersion() {
        return KDCReader.GetKDCReaderVersion();
    }

    public void setKdcManagerListener(KdcBarcodeManagerListener kdcManagerListener) {
        Logger.d(TAG,"> setKdcManagerListener");
        mKdcManagerListener = kdcManagerListener;
    }

    /**
     * While set, software-decoder barcodes are handed to these callbacks together with a prepared
     * Message instead of being sent to mDataHandler.
     */
    public void setKdcComponentCallBacks(KdcComponentBarcodeDataReceivedListener callbacks) {
        componentCallBacks = callbacks;
    }
    public void removeKdcComponentCallBacks() {
        componentCallBacks = null;
    }

    /**
     * Queries the SDK on each call, so the answer follows devices being plugged in or removed.
     */
    public boolean hasAttachedUsbDevice() {
        return (getAttachedUsbDevice() != null);
    }
    /**
     * Only the first entry of the SDK's "AttachedUsbDevice" list is used; a null or empty list
     * gives null.
     */
    private KDCDevice<?> getAttachedUsbDevice() {
        ArrayList<? extends KDCDevice<?>> listXDevices = mKdcReader.GetAvailableDeviceListEx("AttachedUsbDevice");
        if (listXDevices != null && listXDevices.size() > 0) {
            return listXDevices.get(0);
        }
        return null;
    }
    /**
     * Same lookup as for USB, using the SDK's "SoftwareDecoder" list.
     */
    private KDCDevice<?> getAvailableSwDecoder() {
        ArrayList<? extends KDCDevice<?>> listXDevices = mKdcReader.GetAvailableDeviceListEx("SoftwareDecoder");
        if (listXDevices != null && listXDevices.size() > 0) {
            return listXDevices.get(0);
        }
        return null;
    }

    /**
     * Paired devices are not inspected. The result is true only when an adapter exists, it is
     * enabled and kdcbtaddress holds a non-empty name. As a side effect it refreshes
     * mBluetoothAdapter and mConnectedDeviceName, which connect() then relies on.
     */
    @SuppressLint("MissingPermission")
    public boolean hasSupportedBtDevices() {
        boolean found = false;
        // Get the bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBluetoothAdapter) {
            // Bluetooth is not available on the device.
            return false;
        }
        // When BT is disabled, we do not consider paired BT devices
        if (!mBluetoothAdapter.isEnabled()) return false;

        // Get last KDC Bt connected device
        mConnectedDeviceName = AppConfig.getInstance().getStringValue("kdcbtaddress");
        if (mConnectedDeviceName != null && mConnectedDeviceName.length() > 0) {
            found = true;
        }

        return found;
    }


    /**
     * Connette al dispositivo KDC
     * NB: Connette al dispositivo, solo se disconnesso
     */
    @SuppressLint("MissingPermission")
    public void connect() {
        Logger.d(TAG,"> connect");
        // Skip if already connected
        if (this.isConnected()) {
            Logger.d(TAG,"> skip connect already connected");
            return;
        }
        try {
            // A mode whose precondition fails leaves connect() doing nothing beyond logging;
            // examples are USB mode with no attached reader, or SW mode without the software
            // decoder enabled and activated.
            KdcMode kdcMode = getKdcMode();
            final boolean isKdcSWActive = (BarcodeManager.isKdcBarcodeSwEnabledAndActivated());

            // Se e' attivo il barcode decoder software, non mi connetto a dispositivi esterni
            if (kdcMode == KdcMode.SW && isKdcSWActive) {
                // Runs on a worker thread. Passing a null key makes activation use the saved
                // kdcswlicensekey, and no callback is given. The connection is made only if the
                // SDK lists a software decoder.
                new Thread() {
                    @Override
                    public void run() {
                        // Configura software decoder
                        activateKdcComponentSwLicense(null, null);
                        KDCDevice<?> swDevice = getAvailableSwDecoder();
                        if (swDevice != null) mKdcReader.ConnectEx(swDevice);
                    }
                }.start();
                Logger.d(TAG,"> connect SW");

            } else {
                // Looked up before the mode test, so the SDK is queried on every non-SW path,
                // Bluetooth included.
                final KDCDevice<?> kdcUsbDevice = getAttachedUsbDevice();
                if (kdcMode == KdcMode.USB && kdcUsbDevice != null) {
                    // Se connesso, disconnette da eventuali altri dispositivi usb / bt
                    if (this.isConnected()) disconnect("KdcBarcodeManager.usbConnect");
                    new Thread() {
                        @Override
                        public void run() {
                            // Record formatting is applied on the worker thread immediately before
                            // ConnectEx, so it is in place for the new link.
                            setKdcPreferences();
                            mKdcReader.ConnectEx(kdcUsbDevice);
                        }
                    }.start();
                    Logger.d(TAG,"> connect USB");

                } else
                    if (kdcMode == KdcMode.BT && hasSupportedBtDevices()) {
                        if (mConnectedDeviceName != null && mConnectedDeviceName.length() > 0) {
                            // Rimuove il suffisso [BLE] dal nome del dispositivo
                            if (mConnectedDeviceName.indexOf("[BLE]") > 0) {
                                mConnectedDeviceName = StringUtils.replace(mConnectedDeviceName, "[BLE]", "").trim();
                            }

                            // Configura bluetooth device
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Connection state is checked again on the worker thread
                                    // because it may have changed since connect() began.
                                    boolean isAlreadyConnected = mKdcReader.IsConnected();
                                    if (!isAlreadyConnected) {
                                        setKdcPreferences();
                                        final ArrayList<? extends KDCDevice<?>> listXDevices = mKdcReader.GetAvailableDeviceListEx("BondedBluetooth");
                                        // With no bonded readers, the code scans for a matching
                                        // name. With bonded readers it matches only among them,
                                        // and if none matches it does not scan at all.
                                        if (listXDevices.size() == 0) {
                                            mKdcReader.StartScan(new KDCScanResultListener() {
                                                @Override
                                                public void onDeviceScanned(KDCDevice kdc) {
                                                    // Names are compared case-insensitively; the first
                                                    // match stops the scan and connects, and scan
                                                    // failures are ignored.
                                                    if (kdc.GetDeviceName().equalsIgnoreCase(mConnectedDeviceName)) {
                                                        mKdcReader.StopScan();
                                                        mKdcReader.ConnectEx(kdc);
                                                    }
                                                }

                                                @Override
                                                public void onScanFailed(int i) {
                                                }
                                            });
                                        }
                                        else {
                                            for (final KDCDevice<?> xDev : listXDevices) {
                                                // The first bonded reader whose name matches wins.
                                                if (xDev.GetDeviceName().equalsIgnoreCase(mConnectedDeviceName)) {
                                                    Logger.d(TAG,"> connect BT 1");
                                                    mKdcReader.ConnectEx(xDev);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.e(ex);
                                }
                            }
                        }.start();
                        Logger.d(TAG,"> connect BT");
                        }
                    }
            }
        }
        catch (Throwable ex) {
            Logger.e(ex);
        }
        // Logged on every path, whether or not any branch started a connection.
        Logger.d("KdcBarcodeManager open connection.");
    }
    // Il campo "reason" traccia da dove viene chiamata la disconnect
    public void disconnect(final String reason) {
        Logger.d(TAG,"> disconnect: " + reason);
        try {
            if (mKdcReader != null) {
                new Thread() {
                    @Override
                    public void run() {
                        mKdcReader.Disconnect();
                    }
                }.start();
            }
        }
        catch (Throwable ex) {
            Logger.e(ex);
        }
    }
    /**
     * Gives false when there is no reader or the SDK throws, and logs each call, including the
     * repeated checks inside connect().
     */
    public boolean isConnected() {
        boolean result = false;
        try {
            if (mKdcReader != null) {
                result = mKdcReader.IsConnected();

            }
        }catch (Exception ex) {
            Logger.e(ex);
        }
        Logger.d(TAG,"> isConnected: " + result);
        return result;
    }
    /**
     * True only when a connected device reports a non-empty KDC name; any failure inside
     * getConnectedDeviceName already gives "".
     */
    public boolean isInitialized() {
        boolean result = false;
        try {
            result = org.apache.commons.lang3.StringUtils.isNotEmpty(getConnectedDeviceName());
        }catch (Exception ex) {
            Logger.e(ex);
        }
        return result;
    }

    /**
     * Maps SDK type strings to short labels: "BLUETOOTH" gives "BT", "USB" gives "USB", "SOFTWARE"
     * gives "SW", and null or anything else gives "". The "SW" label decides how barcodes are
     * routed in BarcodeDataReceived.
     */
    private String getShortDeviceType(KDCDevice<?> kdcDev) {
        if (kdcDev != null) {
            if ("BLUETOOTH".equals(kdcDev.GetType())) return "BT";
            if ("USB".equals(kdcDev.GetType())) return "USB";
            if ("SOFTWARE".equals(kdcDev.GetType())) return "SW";
        }
        return "";
    }

    public String getConnectedDeviceType() {
        String result = "";
        try {
            if (mKdcReader != null) {
                // A null connected device passes through getShortDeviceType and yields "".
                result = getShortDeviceType(mKdcReader.GetConnectedDeviceEx());
            }
        }catch (Throwable ex) {
            Logger.e(ex);
        }
        return result;
    }
    public String getConnectedDeviceName() {
        String result = "";
        try {
            if (mKdcReader != null) {
                // If no device is returned, the resulting NullPointerException is caught below and
                // "" is returned.
                result = mKdcReader.GetConnectedDeviceEx().GetKdcName();
            }
        }catch (Throwable ex) {
            Logger.e(ex);
        }
        return result;
    }
    /**
     * Returns false when there is no reader or the call throws; otherwise it returns the SDK's own
     * result. The two display setters below follow the same pattern.
     */
    public boolean clearDisplay() {
        boolean result = false;
        try {
            if (mKdcReader != null) {
                result = mKdcReader.ClearDisplay();
            }
        }catch (Throwable ex) {
            Logger.e(ex);
        }
        return result;
    }
    public boolean setDisplayMessage(String message) {
        boolean result = false;
        try {
            if (mKdcReader != null) {
                // Il messaggio viene terminato da \r
                result = mKdcReader.SetDisplayMessage(message + "\r");
            }
        }catch (Throwable ex) {
            Logger.e(ex);
        }
        return result;
    }
    /**
     * The coordinates are passed to the SDK unchanged.
     */
    public boolean setDisplayPosition(int left, int top) {
        boolean result = false;
        try {
            if (mKdcReader != null) {
                result = mKdcReader.SetDisplayPosition(left,top);
            }
        }catch (Throwable ex) {
            Logger.e(ex);
        }
        return result;
    }

    /**
     * Sets how the SDK formats each record: the four attach flags, a semicolon between data
     * fields, CR LF after each record and UHF power LEVEL0. A failure is only logged, and the
     * caller still goes on to connect.
     */
    private void setKdcPreferences() {
        try {
            mKdcReader.EnableAttachType(true); 						    // To attach the type of the connected device to the barcode
            mKdcReader.EnableAttachSerialNumber(true); 				    // To attach the serial number of the connected device to the barcode
            mKdcReader.EnableAttachTimestamp(true); 					// To attach the timestamp to the barcode
            mKdcReader.EnableAttachLocation(true);						// To attach the location to the barcode
            mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON); // To set the data delimiter
            mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
            mKdcReader.SetUHFPowerLevel(KDCConstants.UHFPowerLevel.LEVEL0);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Posts the text to mMessageHandler so the toast is shown on the main thread even when called
     * from SDK callback threads.
     */
    private void showToastMessage(String message) {
        try {
            Message msg = mMessageHandler.obtainMessage();
            msg.obj = message;
            mMessageHandler.sendMessage(msg);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    // Getter kdcReader
    public KDCReader getKDCReader() {
        return mKdcReader;
    }

    // Simulazione lettura nella form
    public void sendDataMessage(Message message) {
        mDataHandler.sendMessage(message);
    }

    /**
     * Attiva licenza software decoder
     * Se activationKeyUser = null, viene usata la chiave salvata in configurazione
     *
     * @param activationKeyUser
     */
    public void activateKdcComponentSwLicense(String activationKeyUser, KdcComponentActivationCallBack activationCallBack) {

        if (!mKdcReader.IsSoftwareDecoderActivated(mActivity)) {
            try {
                // Imposta periodo di controllo attivazione
                mKdcReader.SetSoftwareDecoderActivationPeriod(mContext, SOFTWARE_DECODER_CHECK_ACTIVATION_PERIOD);
                // Recupera chiave di attivazione
                String activationKey = (activationKeyUser != null? activationKeyUser : AppConfig.getInstance().getStringValue("kdcswlicensekey"));
                // Prova attivazione licenza
                // Se activationResult = 0 --> ok, altrimenti --> ko
                if (KdcBarcodeManager.INSTANCE.getKDCReader().ActivateSoftwareDecoder(mActivity, activationKey).GetResultCode() == 0) {
                    AppConfig.getInstance().setValue("kdchasactiveswlicense", true);
                    // Salva la chiave di attivazione se fornita dall'utente
                    if (activationKeyUser != null) AppConfig.getInstance().setValue("kdcswlicensekey", activationKeyUser);
                    if (activationCallBack != null) {
                        activationCallBack.onActivationResult(true);
                    }
                } else {
                    AppConfig.getInstance().setValue("kdchasactiveswlicense", false);
                    AppConfig.getInstance().setValue("kdcswlicensekey", "");
                    AppConfig.getInstance().setValue("kdcuseswdecoder", false);
                    if (activationCallBack != null) activationCallBack.onActivationResult(false);
                }
            } catch (Throwable ex) {
                if (activationCallBack != null) activationCallBack.onActivationResult(false);
            }
        } else {
            if (activationCallBack != null) activationCallBack.onActivationResult(true);
        }
    }


    /**
     * Barcode manager
     */
    @Override
    public void BarcodeDataReceived(KDCData kdcData) {
        try {
            // Recupera dati letti
            String data = kdcData.GetData();
            if (data != null && !data.isEmpty()) {
                // Prepare data message
                Message message = mDataHandler.obtainMessage();
                message.obj = data;

                // Gestione callback kdc component
                // se callback disponibile ed e' un lettura da SW, chiama callback kdc component
                if (componentCallBacks != null && getShortDeviceType(mKdcReader.GetConnectedDeviceEx()).equals("SW")) {
                    componentCallBacks.onBarcodeDataReceived(kdcData, message);
                }
                else if (!getShortDeviceType(mKdcReader.GetConnectedDeviceEx()).equals("SW")) {
                    mDataHandler.sendMessage(message);
                }
            }
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * DataReceivedListener
     */
    @Override
    public void DataReceived(KDCData kdcData) {
        try {
            // Recupera dati letti
            String data = kdcData.GetData();
            Logger.d(TAG,"DataReceived: " + data);

            // Notifica a mDataHandler l'arrivo dei dati
            Message message = mDataHandler.obtainMessage();
            message.obj = data;
            mDataHandler.sendMessage(message);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * GPSDataReceivedListener
     */
    @Override
    public void GPSDataReceived(KDCData kdcData) {
        try {
            String data = kdcData.GetData();
            Logger.d(TAG,"GPSDataReceived: " + data);
            Message message = mDataHandler.obtainMessage();
            message.obj = data;
            mDataHandler.sendMessage(message);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * MSRDataReceivedListener
     */
    @Override
    public void MSRDataReceived(KDCData kdcData) {
        try {
            String data = kdcData.GetData();
            Logger.d(TAG,"MSRDataReceived: " + data);
            Message message = mDataHandler.obtainMessage();
            message.obj = data;
            mDataHandler.sendMessage(message);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * NFCDataReceivedListener
     */
    @Override
    public void NFCDataReceived(KDCData kdcData) {
        try {
            String data = kdcData.GetNFCData();
            Logger.d(TAG,"NFCDataReceived: " + data);
            Message message = mDataHandler.obtainMessage();
            message.obj = data;
            mDataHandler.sendMessage(message);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * KDCErrorListener
     */
    @Override
    public void ErrorReceived(KDCDevice<?> kdcDevice, int errorCode) {
        Log.d(TAG,"ErrorReceived: " + errorCode);

        // Permesso USB mancante per il dispositivo
        if (errorCode == 62464) {
            // You can get USB permission for each USB device like this

            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

            PendingIntent usbPermissionIntent = null;
            // The system adds the grant result to this intent, so it must stay mutable; from API 31
            // that is asked for explicitly, with the intent bound to this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            else {
                usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            }

            try {
                // The SDK device wraps the platform UsbDevice that requestPermission needs; a
                // SecurityException is only printed.
                UsbDevice device = (UsbDevice) kdcDevice.GetDevice();
                Log.d(TAG,"Request USB permission for device: " + device);
                usbManager.requestPermission(device, usbPermissionIntent);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * KDCConnectionListener
     */
    @Override
    public void ConnectionChanged(BluetoothDevice connectedBTDevice, int status) {
    }
    /**
     * CONNECTED, LOST and FAILED each notify mStatusHandler and show a toast; status 2 only
     * notifies the handler; NONE and status 7 do nothing. Any other code only produces a log line.
     */
    @Override
    public void ConnectionChangedEx(KDCDevice<?> connectedDevice, int status) {

        // Notifica a mStatusHandler il cambiamento di stato.
        // L'operazione e' effettuata sull'handler per far si che sia eseguita nel thread corretto (pena il blocco dell'applicazione)
        String deviceName = connectedDevice == null ? "" :  String.format("%s [%s]", connectedDevice.GetKdcName(), getShortDeviceType(connectedDevice));
        String message = "";
        switch (status) {
            case KDCConstants.CONNECTION_STATE_CONNECTED:
                message = deviceName + " " + mContext.getString(R.string.msgKdcConnected);
                // Se connesso tramite SW e' necessario abilitare i decoder
                if (connectedDevice != null && connectedDevice.GetDevice() instanceof SoftwareDevice) {
                    mKdcReader.EnableAllSymbologies();

                    // Intercetta evento per fare azioni successive
                    if (mKdcManagerListener != null) {
                        mKdcManagerListener.onKdcSwDecoderReady();
                    }
                }
                // Gestione messaggi e toast message
                mStatusHandler.sendEmptyMessage(status);
                showToastMessage(message);
                break;
            case KDCConstants.CONNECTION_STATE_LOST:
                message = deviceName + " " + mContext.getString(R.string.msgKdcConnectionLost);
                mStatusHandler.sendEmptyMessage(status);
                showToastMessage(message);
                break;
            case 2:
                mStatusHandler.sendEmptyMessage(status);
                break;
            case KDCConstants.CONNECTION_STATE_FAILED:
                message = deviceName + " " + mContext.getString(R.string.msgKdcConnectionFailed);
                mStatusHandler.sendEmptyMessage(status);
                showToastMessage(message);
                break;
            case KDCConstants.CONNECTION_STATE_NONE:
            case 7:
                break;
            default:
                message = deviceName + " Unknown State with code: " + status;
                break;
        }
        // For status 2, NONE and status 7 the logged message is empty.
        Logger.d(TAG,"> ConnectionChangedEx status: " + message);

    }
}
