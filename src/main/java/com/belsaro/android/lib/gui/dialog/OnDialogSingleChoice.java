package com.belsaro.android.lib.gui.dialog;

/**
 * Receives the item chosen in a single-choice list dialog when its positive button is pressed.
 */
public interface OnDialogSingleChoice {
    void onSelection(CustomDialog dialog, int position, CharSequence itemValue);
}
