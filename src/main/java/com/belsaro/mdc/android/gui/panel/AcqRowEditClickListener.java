/*
 * Holds a text view, a TabGenAcq row and that row's up and down buttons from construction. Each
 * click passes them, with the clicked view, to the panel's onAcqRowEditClick, so one handler on
 * the panel can serve every row.
 */
package com.belsaro.mdc.android.gui.panel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsaro.mdc.android.model.TabGenAcq;

public final class AcqRowEditClickListener implements View.OnClickListener {

    public final APanelQuestionAnswerAcq panel;
    public final TextView textView;
    public final TabGenAcq tabGen;
    public final ImageButton upButton;
    public final ImageButton downButton;

    public AcqRowEditClickListener(final APanelQuestionAnswerAcq panel, final TextView textView, final TabGenAcq tabGen, final ImageButton upButton, final ImageButton downButton) {
        this.panel = panel;
        this.textView = textView;
        this.tabGen = tabGen;
        this.upButton = upButton;
        this.downButton = downButton;
    }

    @Override
    public void onClick(final View view) {
        panel.onAcqRowEditClick(textView, tabGen, upButton, downButton, view);
    }
}
