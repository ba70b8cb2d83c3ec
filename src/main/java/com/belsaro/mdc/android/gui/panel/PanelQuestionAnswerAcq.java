/*
 * An acquisition panel that keeps all inherited behaviour and only switches lookup off, right
 * after the base constructor has run.
 */
package com.belsaro.mdc.android.gui.panel;

import android.view.LayoutInflater;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.Question;

public class PanelQuestionAnswerAcq extends APanelQuestionAnswerAcq {

    public PanelQuestionAnswerAcq(FrmMdcApp frmMdcApp, LayoutInflater layoutInflater, Question question) {
        super(frmMdcApp, layoutInflater, question);

        // NO LOOKUP
        setLookup(false);
    }
}
