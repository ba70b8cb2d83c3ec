package com.belsaro.mdc.android.gui.panel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsaro.mdc.android.model.TabGenAcq;

/**
 * Click listener that forwards the click, with the text view, row data and both buttons captured
 * at creation, to the panel's row edit handler.
 */
public final class AcqRowEditClickListener implements View.OnClickListener {

    public final APanelQuestionAnswerAcq panel;
    public final TextView textView;
    public final TabGenAcq tabGen;
    public final ImageButton buttonFirst;
    public final ImageButton buttonSecond;

    public AcqRowEditClickListener(final APanelQuestionAnswerAcq panel, final TextView textView, final TabGenAcq tabGen, final ImageButton buttonFirst, final ImageButton buttonSecond) {
        this.panel = panel;
        this.textView = textView;
        this.tabGen = tabGen;
        this.buttonFirst = buttonFirst;
        this.buttonSecond = buttonSecond;
    }

    @Override
    public void onClick(final View view) {
        // The clicked view is passed last so the panel can tell which control fired.
        panel.onAcqRowEditClick(textView, tabGen, buttonFirst, buttonSecond, view);
    }
}
