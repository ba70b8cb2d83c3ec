/*
 * Callback that a panel's lookup button invokes on click with its table definition, row and chosen
 * index.
 */
package com.belsaro.mdc.android.gui.panel.callback;

import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

public interface PanelLookupButtonCallback {
	public void onClick(TabGenDef tabGenDef, TabGen tabgen, int which);
}
