package com.belsaro.android.lib.gui.dialog;

/**
 * Receives the text typed in an input dialog when its positive button is pressed.
 */
public interface OnDialogInput {
    void onInput(CustomDialog dialog, CharSequence input);
}
