package com.belsaro.android.lib.gui.dialog;

import java.util.Calendar;

/**
 * Listener of DateDialog: called with the chosen date when OK is pressed.
 */
public interface OnDateDialogListener {
    void onDateChanged(Calendar calendar);
}
