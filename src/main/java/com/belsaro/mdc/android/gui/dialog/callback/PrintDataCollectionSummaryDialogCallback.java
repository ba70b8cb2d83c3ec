/*
 * Single-method callback for the OK button of a summary dialog.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

public interface PrintDataCollectionSummaryDialogCallback
{
    public void onOkClick();
}
