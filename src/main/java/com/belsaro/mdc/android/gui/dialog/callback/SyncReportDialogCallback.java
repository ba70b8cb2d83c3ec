/*
 * Receives the OK click from SyncReportDialog, which calls it before the dialog closes.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

public interface SyncReportDialogCallback
{
    public void onOkClick();
}
