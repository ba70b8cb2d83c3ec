/*
 * Callback for a photo lookup dialog's edit and delete actions.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

public interface LoockupAcqPhotoDialogCallback
{
	public void onEdit();
	public void onDelete();
}
