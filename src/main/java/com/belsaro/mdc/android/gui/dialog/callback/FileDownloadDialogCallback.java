/*
 * Callback for a download dialog: error, abort, completion, folder-creation failure, and a boolean
 * answer when the destination already exists.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

import java.io.File;

public interface FileDownloadDialogCallback
{
	public void onFileDownloadError(String url, File destination);
	public void onFileDownloadAbort();
	public void onFileDownloadCompleted(File destination);
	public boolean onFileDownloadAlreadyExist(File destination);
	public void onFileDownloadCreateFolderError(File folder);
}
