package com.belsaro.mdc.android.gui.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.BluetoothKDCPickerDialogCallback;
import com.belsaro.mdc.android.log.Logger;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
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

/**
 * Modal picker that lists KDC scanners, either paired classic Bluetooth devices or BLE devices
 * found by a live scan, and reports the chosen name through the callback. The class is its own
 * listener for every KDC event so it can hand itself to the reader.
 */
public class BluetoothKDCPickerDialog implements View.OnClickListener, KDCErrorListener, KDCBarcodeDataReceivedListener, KDCDataReceivedListener,
        KDCGPSDataReceivedListener, KDCMSRDataReceivedListener, KDCConnectionListener, KDCNFCDataReceivedListener {


    private LinearLayout mainLayout = null;
    private LayoutInflater mInflater = null;
    private ArrayList<RadioButton> mListOfRb = null;
    private BluetoothKDCPickerDialogCallback mBppdl = null;
    /**
     * Stored but never read here, so no row is pre-checked in this dialog.
     */
    private String mCurrentDevice;
    private Context mContext;
    private boolean mUseBLE;

    private KDCReader mKdcReader;
    private static final String TAG = "KDC";

    // =============================================================================================

    /**
     * @param context context used to build the dialog
     * @param currentDevice Current device
     * @param useBLE true if you want to use the BLE for connection, otherwise false
     * @param bppdl callback notified with the selected device
     */
    public BluetoothKDCPickerDialog(Context context, String currentDevice, boolean useBLE, BluetoothKDCPickerDialogCallback bppdl) {
        mContext = context;
        mBppdl = bppdl;
        mCurrentDevice = currentDevice;
        mUseBLE = useBLE;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListOfRb = new ArrayList<RadioButton>();

        // Passes this object for each listener slot in the constructor; the reader must exist
        // before configureKDCReader and configureSyncOptions run, because both call into it.
        mKdcReader = new KDCReader(this, this, this, this, this, this, false);
        configureKDCReader();
        configureSyncOptions();
    }

    // =============================================================================================

    /**
     * Open a dialog to let the user select a bluetooth device paired
     */
    public void show() {
        //
        // Inflate the dialog
        View view = mInflater.inflate(R.layout.dialog_bt_picker, null);
        // Rows are added to this layout later, possibly from scan callbacks after the dialog is
        // shown, so it must be assigned before addBtDevice runs.
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);

        //
        // Get dialog title and show it
        String dialogTitle = "";
        // A missing title is tolerated: the dialog still opens with an empty title.
        try {
            dialogTitle = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception e) {
        }

        try {

            //
            // Create and show the dialog
            CustomDialogBuilder dialog = new CustomDialogBuilder(mContext);
            dialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            dialog.setTitle(dialogTitle);
            dialog.setView(view);
            // Not cancelable, so the only ways out are OK or Cancel, and both stop a running BLE
            // scan before reporting.
            dialog.setCancelable(false);
            // The callback runs before the dialog closes, so the selection is read while the radio
            // buttons still exist.
            dialog.setPositiveButton(mContext.getString(R.string.ok), (d, which) -> {
                onBtnOkClick();
                d.cancel();
                d.dismiss();
            });
            dialog.setNegativeButton(mContext.getString(R.string.cancel), (d, which) -> {
                onBtnAbortClick();
                d.cancel();
                d.dismiss();
            });
            dialog.show();


            //
            // Add BT Devices
            addBtDevice();


        } catch (Exception e) {
            Logger.e(e);
        }


    }

    // =============================================================================================

    /**
     * Set all configuration for KDCReader
     */
    private void configureKDCReader(){
        //
        // Set context
        mKdcReader.SetContext(mContext);

        //
        // Set KDCError Listener
        mKdcReader.SetKDCErrorListener(this);
    }

    // =============================================================================================

    private void configureSyncOptions(){
        //
        // Enabling this option inserts data type information into data string sent to the PC.
        mKdcReader.EnableAttachType(true);

        //
        // Enabling this option inserts the reader's serial number information into data string sent to the PC
        mKdcReader.EnableAttachSerialNumber(true);

        //
        // Enabling this option inserts the current date time information into the output string sent to the PC.
        mKdcReader.EnableAttachTimestamp(true);

        //
        // Enabling this option inserts the current location information into data string sent to the PC
        mKdcReader.EnableAttachLocation(true);

        //
        // Parameter for setting string inserted between data columns (barcode=Code128;barcode=Code128)
        mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);

        //
        // Parameter for setting string inserted after the last data column (\r\n or \t or; etc. (\r\n barcode=Code128\r\n barcode=Code128\r\n))
        mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);

    }

    // =============================================================================================

    /**
     * Add in the dialog all available BT devices to connect
     */
    @SuppressWarnings("deprecation")
    private boolean addBtDevice() {




        // BLE mode returns the result of StartScan; classic mode always falls through to return
        // false, so the return value does not tell whether any device was listed.
        if(mUseBLE){

            //
            // Scan BLE
            if(mKdcReader != null) {
                return mKdcReader.StartScan(new KDCScanResultListener() {
                    @Override
                    public void onDeviceScanned(KDCDevice device) {

                        // Scan callbacks touch mainLayout and mListOfRb directly; rows are
                        // appended in scan order with no check for duplicates, so a device
                        // reported twice shows up twice.
                        Logger.d(TAG, "onDeviceScanned : " + device.GetDeviceName());
                        //
                        // Format new device: device name marked as BLE
                        String btDevice = device.GetDeviceName() + " [BLE]";

                        //
                        // Create a new item with the formatted device as value
                        View view = mInflater.inflate(R.layout.row_dialog_bt, null);
                        RadioButton radioButton = (RadioButton) view.findViewById(R.id.itemValue);
                        // The tag holds the same text as the label, including the " [BLE]" suffix,
                        // and that text is what onBtnOkClick returns.
                        radioButton.setText(btDevice);
                        radioButton.setTag(btDevice);
                        radioButton.setOnClickListener(BluetoothKDCPickerDialog.this);


                        //
                        // Add the current radio button to the "list"
                        mListOfRb.add(radioButton);

                        //
                        // Add the item to the main layout
                        mainLayout.addView(view);

                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // Only a toast is shown; the dialog stays open, possibly with an empty
                        // list.
                        Toast.makeText(mContext, "Scanning device is failed [" + errorCode + "].", Toast.LENGTH_LONG).show();
                    }
                });

            }

        }
        else {

            //
            // Scan BT
            if (mKdcReader != null) {
                //
                // Return the available device list that has been searched.
                for (KDCDevice device : mKdcReader.GetAvailableDeviceListEx("BondedBluetooth")) {

                    //
                    // Format new device: the device name
                    String btDevice = device.GetDeviceName();

                    //
                    // Create a new item with the device name as value
                    View view = mInflater.inflate(R.layout.row_dialog_bt, null);
                    // Classic rows use the bare device name with no suffix, so callers can tell
                    // the two modes apart by the " [BLE]" marker.
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.itemValue);
                    radioButton.setText(btDevice);
                    radioButton.setTag(btDevice);
                    radioButton.setOnClickListener(this);

                    //
                    // Add the current radio button to the "list"
                    mListOfRb.add(radioButton);

                    //
                    // Add the item to the main layout
                    mainLayout.addView(view);

                }
            }
        }
        return false;
    }

    // =============================================================================================

    /**
     * On button ok click
     */
    private void onBtnOkClick() {

        if(mKdcReader != null) {
            // Stops the BLE scan so no rows are added after the selection is made.
            mKdcReader.StopScan();
        }

        //
        // Search on the list of radio button if exist a selected one
        String selectedDevice = "";
        // Returns the first checked row; when nothing is checked the callback gets an empty
        // string, the same value Cancel sends.
        for (RadioButton rb : mListOfRb) {
            //
            // The current radio button is checked
            if (rb.isChecked()) {
                //
                // Get current device as string
                selectedDevice = (String) rb.getTag();

                //
                // Stop searching
                break;
            }
        }

        //
        // Call the callback
        mBppdl.onDeviceSelected(selectedDevice);

    }

    // =============================================================================================

    /**
     * On button abort select click
     */
    private void onBtnAbortClick() {

        // Cancel is reported as an empty device name, so callers cannot tell it apart from OK with
        // nothing selected.
        if(mKdcReader != null) {
            mKdcReader.StopScan();
        }
        //
        // Call the callback
        mBppdl.onDeviceSelected("");
    }

    // =============================================================================================

    @Override
    public void onClick(View v) {
        // Rows sit in separate inflated layouts rather than one RadioGroup, so exclusivity is
        // enforced by hand. Only one other row can be checked at a time, so stopping at the first
        // hit is enough.
        if (v instanceof RadioButton) {
            RadioButton selectedRb = (RadioButton) v;
            for (RadioButton rb : mListOfRb) {
                if (rb == selectedRb)
                    continue;

                if(rb.isChecked()){
                    rb.setChecked(false);
                    break;
                }
            }
        }
    }

    // =============================================================================================

    @Override
    public void ErrorReceived(KDCDevice<?> kdcDevice, int i) {
        // Reader events are only logged; this dialog uses the reader just to list and scan for
        // devices.
        Log.d(TAG, "ErrorReceived: " + kdcDevice);
    }

    @Override
    public void BarcodeDataReceived(KDCData kdcData) {
        Log.d(TAG, "BarcodeDataReceived: " + kdcData);
    }

    @Override
    public void DataReceived(KDCData kdcData) {
        Log.d(TAG, "DataReceived: " + kdcData);
    }

    @Override
    public void GPSDataReceived(KDCData kdcData) {
        Log.d(TAG, "GPSDataReceived: " + kdcData);
    }

    @Override
    public void MSRDataReceived(KDCData kdcData) {
        Log.d(TAG, "MSRDataReceived: " + kdcData);
    }

    @Override
    public void ConnectionChanged(BluetoothDevice bluetoothDevice, int i) {
        Log.d(TAG, "ConnectionChanged: " + bluetoothDevice);
    }

    @Override
    public void NFCDataReceived(KDCData kdcData) {
        Log.d(TAG, "NFCDataReceived: " + kdcData);
    }
}
