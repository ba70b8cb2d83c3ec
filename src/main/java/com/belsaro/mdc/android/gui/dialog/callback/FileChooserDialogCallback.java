/*
 * Callback receiving either a single chosen File or a list of them.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

import java.io.File;
import java.util.ArrayList;

public interface FileChooserDialogCallback
{
	void onFileSelected(File file);
	void onFilesSelected(ArrayList<File> file);
}
