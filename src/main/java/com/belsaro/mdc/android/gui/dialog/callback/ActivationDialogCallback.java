/*
 * Callback reporting that activation completed or was cancelled.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

public interface ActivationDialogCallback
{
	void onActivated();
	void onCancel();
}
