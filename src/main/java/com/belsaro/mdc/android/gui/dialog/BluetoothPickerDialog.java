package com.belsaro.mdc.android.gui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.BluetoothPickerDialogCallback;
import com.belsaro.mdc.android.log.Logger;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picker over the adapter's bonded devices; the chosen entry comes back as "name [address]", or as
 * an empty string on cancel or when nothing is selected.
 */
public class BluetoothPickerDialog implements View.OnClickListener {


    private LinearLayout mainLayout = null;
    private LayoutInflater inflater = null;
    private ArrayList<RadioButton> listOfRb = null;
    private BluetoothPickerDialogCallback bppdl = null;
    private String currentDevice;
    private Context context;

    // =============================================================================================

    public BluetoothPickerDialog(Context ctx, BluetoothPickerDialogCallback bppdl, String currentDevice) {
        this.context = ctx;
        this.bppdl = bppdl;
        this.currentDevice = currentDevice;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listOfRb = new ArrayList<RadioButton>();
    }

    // =============================================================================================

    /**
     * Open a dialog to let the user select a bluetooth device paired
     */
    public void show() {

        //
        // Inflate the dialog
        View view = inflater.inflate(R.layout.dialog_bt_picker, null);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);

        //
        // Add BT Devices
        boolean hasPairedDevice = addBtDevice();

        //
        // Get dialog title and show it
        String dialogTitle = "";
        try {
            dialogTitle = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception e) {
        }

        try {

            //
            // Create and show the dialog
            CustomDialogBuilder dialog = new CustomDialogBuilder(context);
            dialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());

            //
            // If the device have not any paired device
            if(!hasPairedDevice)
                dialog.setContent(context.getResources().getString(R.string.msgBTNoPaired));

            dialog.setTitle(dialogTitle);
            dialog.setView(view);
            // Dismissing by back or outside touch calls neither button handler, so the callback is
            // not notified in that case.
            dialog.setCancelable(true);
            dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onBtnOkClick();
                    d.cancel();
                    d.dismiss();
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onBtnAbortClick();
                    d.cancel();
                    d.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger.e(e);
        }


    }

    // =============================================================================================

    /**
     * Add in the dialog all pairing BT devices
     */
    private boolean addBtDevice() {


        //
        // Get paired bluetooth devices
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; that case is treated as
        // having no paired device.
        if (bta == null)
            return false;
        Set<BluetoothDevice> pairedDevices = bta.getBondedDevices();


        //
        // If there are any paired devices
        if (pairedDevices.size() > 0) {
            //
            // Generate a layout for each element
            for (BluetoothDevice device : pairedDevices) {
                //
                // Format new device as "name [address]", with square brackets in the name replaced by round ones
                String btDevice = StringUtils.replace(StringUtils.replace(device.getName(), "[", "("), "]", ")") + " [" + device.getAddress() + "]";

                //
                // Create a new item with the formatted device as value
                View view = inflater.inflate(R.layout.row_dialog_bt, null);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.itemValue);
                radioButton.setText(btDevice);
                radioButton.setTag(btDevice);
                radioButton.setOnClickListener(this);

                //
                // Current selected device
                if (btDevice.equalsIgnoreCase(currentDevice))
                    radioButton.setChecked(true);

                //
                // Add the current radio button to the "list"
                listOfRb.add(radioButton);

                //
                // Add the item to the main layout
                mainLayout.addView(view);


            }

            // True means at least one row was added.
            return true;
        }

        return false;
    }

    // =============================================================================================

    /**
     * On button ok click
     */
    private void onBtnOkClick() {

        //
        // Search on the list of radio button if exist a selected one
        String selectedDevice = "";
        // Returns the first checked row's tag, or an empty string when none is checked.
        for (RadioButton rb : listOfRb) {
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
        bppdl.onDeviceSelected(selectedDevice);

    }

    // =============================================================================================

    /**
     * On button abort select click
     */
    private void onBtnAbortClick() {
        //
        // Call the callback
        bppdl.onDeviceSelected("");
    }

    // =============================================================================================

    @Override
    public void onClick(View v) {
        // Rows are not in a RadioGroup, so unchecking the other row here keeps at most one
        // selected.
        if (v instanceof RadioButton) {
            RadioButton selectedRb = (RadioButton) v;
            for (RadioButton rb : listOfRb) {
                if (rb == selectedRb)
                    continue;

                if(rb.isChecked()){
                    rb.setChecked(false);
                    break;
                }
            }
        }
    }
}
