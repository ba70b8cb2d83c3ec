/*
 * Binds one lookup button spec, its TabGen row, the TabGenDef and a callback into a click
 * listener. Each click passes all of them, plus the clicked view, to
 * PanelQuestion.onLookupRowButtonClick, so the panel's single handler knows which row and button
 * fired.
 */
package com.belsaro.mdc.android.gui.panel;

import android.view.View;

import com.belsaro.mdc.android.gui.panel.callback.PanelLookupButtonCallback;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.specs.QLookupListButton;

public final class LookupRowButtonClickListener implements View.OnClickListener {

    public final PanelQuestion panel;
    public final QLookupListButton button;
    public final TabGen gen;
    public final TabGenDef def;
    public final PanelLookupButtonCallback callback;

    public LookupRowButtonClickListener(final PanelQuestion panel, final QLookupListButton button, final TabGen gen, final TabGenDef def, final PanelLookupButtonCallback callback) {
        this.panel = panel;
        this.button = button;
        this.gen = gen;
        this.def = def;
        this.callback = callback;
    }

    @Override
    public void onClick(final View view) {
        panel.onLookupRowButtonClick(button, gen, def, callback, view);
    }
}
