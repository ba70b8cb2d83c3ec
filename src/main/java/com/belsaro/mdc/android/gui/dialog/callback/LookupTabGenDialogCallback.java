/*
 * Callback reporting a picked TabGen with its TabGenDef, a cancel, or a detail-button click on
 * that pair.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

public interface LookupTabGenDialogCallback
{
	public void onSelected(TabGenDef selectedTabGenDef, TabGen selectedTabGen);
	public void onCancel();
	public void onButtonDetailClick(TabGenDef selectedTabGenDef, TabGen selectedTabGen);
}
