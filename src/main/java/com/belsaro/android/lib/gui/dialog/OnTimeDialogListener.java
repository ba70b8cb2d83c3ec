package com.belsaro.android.lib.gui.dialog;

import java.util.Calendar;

/**
 * Listener of TimeDialog: called with the chosen hour (0-23), minute and the resulting time of
 * today when OK is pressed.
 */
public interface OnTimeDialogListener {
    void onTimeChanged(int hour, int minute, Calendar calendar);
}
